/*
 * Static entry point that hands out the single UserPrefs instance, and declares the interface
 * UserPrefs implements to resolve its SharedPreferences from a Context.
 */
package cn.com.evsano.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsProvider {

    private static final int DEFAULT_VERSION = 1;

    interface PreferenceSource {

        SharedPreferences getPreferences(Context context);

    }

    public static UserPrefs getPrefs() {
        return UserPrefs.getInstance();
    }

}
