/*
 * Opens private SharedPreferences files by name through the application context, so the prefs
 * never hold a reference to the caller's Activity.
 */
package cn.com.evsano.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public class SharedPrefsHelper {


    public static SharedPreferences getPrefs(@NonNull Context context, String prefName) {
        return context.getApplicationContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * Each call makes a new Editor, so changes need commit or apply on that same editor.
     */
    public static SharedPreferences.Editor getPrefsEditor(Context context, String prefName) {
        return getPrefs(context, prefName).edit();
    }
}
