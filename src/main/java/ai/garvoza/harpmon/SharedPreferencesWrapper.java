/*
 * Holds a SharedPreferences instance for typed subclasses; reads pass straight through, and edit
 * returns an EditorWrapper whose writes take effect on commit.
 */
package ai.garvoza.harpmon;

import android.content.SharedPreferences;

/**
 * Base of the typed preference classes such as ServerSP.
 */
public class SharedPreferencesWrapper {
    protected final SharedPreferences mPreferences;

    public SharedPreferencesWrapper(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public EditorWrapper edit() {
        return new EditorWrapper(mPreferences.edit());
    }
}
