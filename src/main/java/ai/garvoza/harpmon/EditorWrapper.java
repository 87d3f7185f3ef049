package ai.garvoza.harpmon;

import android.content.SharedPreferences;

/**
 * Base of the typed editors such as ServerSP.Editor. Nothing is written until commit.
 */
public class EditorWrapper {
    protected final SharedPreferences.Editor mEditor;

    public EditorWrapper(SharedPreferences.Editor editor) {
        mEditor = editor;
    }

    public boolean commit() {
        return mEditor.commit();
    }
}
