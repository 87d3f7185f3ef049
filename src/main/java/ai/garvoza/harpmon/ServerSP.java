/*
 * Keeps server settings in a private preferences file: the current address, a list of saved
 * servers stored as one JSON array, a log switch, a function id and a uuid. getInstance hands out
 * one shared object; getters read with defaults, and the nested Editor chains changes onto one
 * preferences editor. The list methods decode the stored array through the shared instance, change
 * it and write the whole array back.
 */
package ai.garvoza.harpmon;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;

public class ServerSP extends SharedPreferencesWrapper {
    private static final String NAME = "server";
    private static final String SERVER_ADDRESS = "server_address";
    private static final String IS_SHOW_LOG = "is_show_log";
    private static final String SERVER_LIST_JSON = "server_list_json";
    private static final String FUNC_ID = "func_id";
    private static final String UUID = "uuid";

    private static ServerSP instance;

    public ServerSP(SharedPreferences preferences) {
        super(preferences);
    }

    /**
     * The context is used only on the first call; later calls return the object built then,
     * whatever context they pass.
     */
    public static ServerSP getInstance(Context context) {
        if (instance == null) {
            synchronized (ServerSP.class) {
                if (instance == null) {
                    SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
                    instance = new ServerSP(preferences);
                }
            }
        }
        return instance;
    }

    public String getServerAddress() {
        return mPreferences.getString(SERVER_ADDRESS, "");
    }
    public ArrayList<String> getServerList() {
        Gson gson = new Gson();
        // Defaults to an encoded empty list, so before anything is saved this returns an empty
        // list rather than null.
        String json = mPreferences.getString(SERVER_LIST_JSON, gson.toJson(new ArrayList<String>()));
        ArrayList<String> list = gson.fromJson(json, new TypeToken<ArrayList<String>>(){}.getType());
        return list;
    }
    public boolean getIsShowLog() {
        return mPreferences.getBoolean(IS_SHOW_LOG, false);
    }
    public String getFuncId() {
        // Returns "1" when no function id has been saved.
        return mPreferences.getString(FUNC_ID, "1");
    }

    public String getUuid() {
        return mPreferences.getString(UUID, "");
    }

    @Override
    public Editor edit() {
        // Each call wraps a new preferences editor, so changes made through separate edit() calls
        // are kept on separate editors.
        return new Editor(mPreferences.edit());
    }

    public static class Editor extends EditorWrapper {
        private Editor(SharedPreferences.Editor editor) {
            super(editor);
        }

        public Editor putServerAddress(String text) {
            mEditor.putString(SERVER_ADDRESS, text);
            return this;
        }
        public Editor clearServerAddress() {
            mEditor.remove(SERVER_ADDRESS);
            return this;
        }

        public Editor putServerList(String text) {
            String key = SERVER_LIST_JSON;
            Gson gson = new Gson();
            // Reads the list as last saved through the shared instance, so getInstance must have
            // run first, and list changes still pending on this editor are not seen. Duplicates
            // are kept; the new entry goes at the end.
            String json = instance.getString(key, gson.toJson(new ArrayList<String>()));
            ArrayList<String> list = gson.fromJson(json, new TypeToken<ArrayList<String>>(){}.getType());
            list.add(text);
            String newJson = gson.toJson(list);
            mEditor.putString(key, newJson);
            return this;
        }

        public Editor removeServerAddress(String url) {
            String key = SERVER_LIST_JSON;
            Gson gson = new Gson();
            String json = instance.getString(key, gson.toJson(new ArrayList<String>()));
            ArrayList<String> list = gson.fromJson(json, new TypeToken<ArrayList<String>>(){}.getType());
            // Removing through the iterator is allowed mid-loop and drops every entry equal to the
            // url, not just the first; with no match the list is written back unchanged.
            for(Iterator<String> iterator = list.iterator(); iterator.hasNext(); ) {
                String text =  iterator.next();
                if (text.equals(url)) {
                    iterator.remove();
                }
            }
            String newJson = gson.toJson(list);
            mEditor.putString(key, newJson);
            return this;
        }

        public Editor setIsShowLog(boolean isShowLog) {
            mEditor.putBoolean(IS_SHOW_LOG, isShowLog);
            return this;
        }

        public Editor setFuncId(String id) {
            mEditor.putString(FUNC_ID, id);
            return this;
        }

        public Editor setUuid(String uuid) {
            mEditor.putString(UUID, uuid);
            return this;
        }
    }

    /**
     * Shifts each character by key; decodeString subtracts it back, so "ab" with key 1 becomes
     * "bc" and returns to "ab". Char arithmetic wraps, so the reversal still holds at the ends of
     * the range.
     */
    private String encryptionString(String text, int key) {
        char[] array = text.toCharArray();
        for(int i=0; i < array.length; i++) {
            array[i] = (char)(array[i]+key);
        }
        return String.valueOf(array);
    }

    private String decodeString(String text, int key) {
        char[] array = text.toCharArray();
        for(int i=0; i < array.length; i++) {
            array[i] = (char)(array[i]-key);
        }
        return String.valueOf(array);
    }
}
