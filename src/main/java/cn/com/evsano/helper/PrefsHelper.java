/*
 * Wraps one private SharedPreferences file behind a lazily created singleton. It writes booleans
 * and strings synchronously through one shared editor, and reads them back with false or an empty
 * string when a key is absent.
 */
package cn.com.evsano.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    private static PrefsHelper instance;

    /**
     * Not synchronized; whichever context arrives on the first call builds the instance, and
     * contexts passed later are ignored.
     */
    public static PrefsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsHelper(context);
        }
        return instance;
    }

    private SharedPreferences prefs;
    /**
     * The editor is created once and reused by every put call.
     */
    private SharedPreferences.Editor editor;

    public PrefsHelper(Context context) {
        prefs = context.getSharedPreferences("NextEv", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        // commit writes to disk synchronously on the calling thread; its boolean result is
        // discarded.
        editor.commit();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putString(String key, String value){
        editor.putString(key, value);
        editor.commit();
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

}
