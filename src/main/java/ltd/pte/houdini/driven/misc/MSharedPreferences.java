/*
 * Wraps the private preferences file MSharedPref in a lazily created singleton. Its int and string
 * helpers write immediately and return -1 or null for missing keys.
 */
package ltd.pte.houdini.driven.misc;

import android.content.Context;
import android.content.SharedPreferences;

public class MSharedPreferences {
    private static MSharedPreferences instance;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private static final String SPNAME = "MSharedPref";

    public static MSharedPreferences getInstance(Context context) {
        // Only the first context is used; later calls return the existing instance whatever
        // context they pass.
        if (instance == null)
            instance = new MSharedPreferences(context);
        return instance;
    }

    private MSharedPreferences(Context context) {
        sp = context.getSharedPreferences(SPNAME,
                context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public SharedPreferences getSp() {
        return sp;
    }

    public void setSp(SharedPreferences sp) {
        // Replacing sp or editor changes which store the get and put helpers use.
        this.sp = sp;
    }

    public SharedPreferences.Editor getEditor() {
        return editor;
    }

    public void setEditor(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        // commit writes synchronously on the calling thread, once per put.
        editor.commit();
    }

    public int getInt(String key) {
        return sp.getInt(key, -1);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public String getString(String key) {
        return sp.getString(key, null);
    }


}
