/*
 * Reports the network as unavailable when the connectivity service has no active network; having
 * an active network does not prove the internet can be reached.
 */
package cn.com.evsano.account.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtils {

    public static boolean isNetworkUnavailable(Activity activity) {
        if (((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() == null)
            return true;
        return false;
    }
}
