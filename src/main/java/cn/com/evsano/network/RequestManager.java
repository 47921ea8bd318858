/*
 * Funnels the screens' HTTP calls into one Volley queue taken from RequestHelper. Every call first
 * passes its headers through authorize. authorize adds a bearer token only when the caller gave no
 * headers, a token is stored and the URL is on the message host. The request types then parse the
 * reply with Gson into the given class, or into a JSONObject.
 */
package cn.com.evsano.network;

import android.content.Context;

import cn.com.evsano.account.network.GsonParamsRequest;
import cn.com.evsano.account.network.JsonObjectRequest;
import cn.com.evsano.account.network.RequestHelper;
import cn.com.evsano.app.api.HostConfig;
import cn.com.evsano.common.prefs.UserPrefs;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * The screens' Volley requests, on the account queue; replies come on the main thread.
 */
public class RequestManager {

    /**
     * Created by the first getInstance call and kept for the life of the process. Contexts passed
     * to later calls are not used.
     */
    private static RequestManager instance;

    private final Context context;
    private final RequestQueue queue;

    private RequestManager(Context context) {
        // Only the application context is kept, so the singleton never holds on to the activity
        // that first asked for it.
        this.context = context.getApplicationContext();
        this.queue = RequestHelper.getInstance(this.context, "http").getQueue();
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public <T> void request(String url, Map<String, String> headers, Class<T> type, Response.Listener<T> listener,
                            Response.ErrorListener errorListener) {
        // Passes null params, so this overload always sends a GET.
        request(url, headers, null, type, listener, errorListener);
    }

    /**
     * A GET when params is empty, a form POST otherwise.
     */
    public <T> void request(String url, Map<String, String> headers, Map<String, String> params, Class<T> type,
                            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Example: null or {} gives a GET, while {"options":"a,c"} gives a POST with that form
        // body.
        int method = params == null || params.isEmpty() ? Request.Method.GET : Request.Method.POST;
        queue.add(new GsonParamsRequest<>(method, url, type, authorize(url, headers), params, listener, errorListener));
    }

    public void jsonRequest(String url, Map<String, String> headers, String body, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {
        // Always a GET, with the reply handed over as a JSONObject.
        queue.add(new JsonObjectRequest(Request.Method.GET, url, authorize(url, headers), null, listener, errorListener));
    }

    public <T> void executePost(String url, Map<String, String> headers, Map<String, String> params, Class<T> type,
                                Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Always a POST, even when params is empty, unlike request.
        queue.add(new GsonParamsRequest<>(Request.Method.POST, url, type, authorize(url, headers), params, listener, errorListener));
    }

    /**
     * Calls to the app's API that pass no headers carry the stored user's token.
     */
    private Map<String, String> authorize(String url, Map<String, String> headers) {
        HashMap<String, String> user = UserPrefs.getInstance().getMessage(context);
        // Headers given by the caller come back unchanged, so such calls carry no token. The host
        // check keeps the token off URLs of any other host.
        if (headers == null && user != null && StringUtils.isNotEmpty(user.get("access_token"))
                && url.startsWith(HostConfig.getMsgHost(context))) {
            headers = new HashMap<>();
            // Example: a stored access_token "abc" gives the header Authorization: Bearer abc.
            headers.put("Authorization", "Bearer " + user.get("access_token"));
        }
        return headers;
    }
}
