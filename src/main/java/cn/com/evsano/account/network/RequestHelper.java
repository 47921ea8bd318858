package cn.com.evsano.account.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The account screens' Volley queue, one per process.
 */
public class RequestHelper {

    private static RequestHelper instance;

    private final RequestQueue queue;

    private RequestHelper(Context appContext) {
        queue = Volley.newRequestQueue(appContext);
    }

    /**
     * mode names the transport; "http" is the only one.
     */
    public static synchronized RequestHelper getInstance(Context appContext, String mode) {
        if (instance == null) {
            instance = new RequestHelper(appContext.getApplicationContext());
        }
        return instance;
    }

    public RequestQueue getQueue() {
        return queue;
    }
}
