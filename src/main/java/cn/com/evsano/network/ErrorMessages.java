/*
 * Turns a failed Volley request into the text a screen shows in a toast.
 */
package cn.com.evsano.network;

import android.content.Context;

import cn.com.evsano.R;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class ErrorMessages {

    /**
     * The text to show for a failed Volley request; "" for an error of another kind.
     */
    public static String getErrorMessage(VolleyError error, Context context) {
        // NoConnectionError is tested first because in Volley it extends NetworkError. In the
        // other order it would get the NetworkError text instead.
        if (error instanceof NoConnectionError) {
            return context.getString(R.string.alert_no_network);
        } else if (error instanceof NetworkError) {
            // A fixed string rather than a string resource, unlike the two branches that read
            // resources.
            return "连接服务器出错";
        } else if (error instanceof ServerError) {
            return context.getString(R.string.alert_server_exception);
        } else if (error instanceof TimeoutError) {
            return "网络请求超时";
        }
        return "";
    }
}
