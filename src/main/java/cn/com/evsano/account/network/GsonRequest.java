package cn.com.evsano.account.network;

import com.android.volley.Response;

import java.util.Map;

/**
 * A GET whose reply is parsed with Gson.
 */
public class GsonRequest<T> extends GsonParamsRequest<T> {

    public GsonRequest(String url, Class<T> clazz, Map<String, String> headers, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(Method.GET, url, clazz, headers, null, listener, errorListener);
    }
}
