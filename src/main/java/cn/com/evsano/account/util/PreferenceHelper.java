/*
 * Lazily created singleton that reads and writes string, int and long values in the private
 * account shared-preferences file. Each accessor looks the file up again through the last context
 * passed to getInstance, and each put commits synchronously.
 */
package cn.com.evsano.account.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    private static PreferenceHelper instance = null;

    private static Context appContext;


    public static PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PreferenceHelper.class) {
                if (instance == null) {
                    instance = new PreferenceHelper();
                }
            }
        }
        // The context is replaced on every getInstance call, even when the instance already
        // exists, so later calls change which context serves all the lookups.
        appContext = context;
        return instance;
    }

    public SharedPreferences getPreferences() {
        return appContext.getSharedPreferences("account",
                Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        SharedPreferences pre = getPreferences();
        SharedPreferences.Editor editor = pre.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getString(String key) {
        SharedPreferences pre = getPreferences();
        // A missing key reads as the string error; the int and long getters return 0 instead.
        return pre.getString(key, "error");
    }

    public void putInt(String key, int value) {
        SharedPreferences pre = getPreferences();
        SharedPreferences.Editor editor = pre.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getInt(String key) {
        SharedPreferences pre = getPreferences();
        return pre.getInt(key, 0);
    }

    public void putLong(String key, long value) {
        SharedPreferences pre = getPreferences();
        SharedPreferences.Editor editor = pre.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public long getLong(String key) {
        SharedPreferences pre = getPreferences();
        return pre.getLong(key, 0);
    }

}
