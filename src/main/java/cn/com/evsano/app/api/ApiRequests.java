package cn.com.evsano.app.api;

import android.content.Context;

import cn.com.evsano.AppConfig;
import cn.com.evsano.common.network.http.HttpClient;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;

/**
 * The app's okhttp3 API calls, all relative to HostConfig.getMsgHost. Replies go to the callback
 * (a ModelCallback parses them).
 */
public class ApiRequests {

    private static final String APP_ID = "10001";

    public static void registerMessage(Context context, Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", APP_ID);
        post(context, "/api/1/msg/register", null, params, callback);
    }

    public static void bindMessage(Context context, HashMap<String, String> params, Callback callback) {
        post(context, "/api/1/msg/bind", null, params, callback);
    }

    public static void unbindMessage(Context context, HashMap<String, String> params, Callback callback) {
        post(context, "/api/1/msg/unbind", null, params, callback);
    }

    public static void getCreditProfile(Context context, String tokenType, String accessToken, Callback callback) {
        HttpClient.getInstance().enqueueGet(context, HostConfig.getMsgHost(context) + "/api/1/credit/profile?app_id=" + APP_ID,
                null, authorization(tokenType, accessToken), callback);
    }

    public static void dailyCheckin(Context context, String tokenType, String accessToken, Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", APP_ID);
        post(context, "/api/1/credit/checkin", authorization(tokenType, accessToken), params, callback);
    }

    public static void checkUpdate(Context context, Callback callback) {
        HttpClient.getInstance().enqueueGet(context, HostConfig.getMsgHost(context) + "/api/1/app/update?app_id=" + APP_ID
                + "&version_code=" + AppConfig.VERSION_CODE, null, null, callback);
    }

    public static void listMessages(Context context, String phone, String accessToken, int offset, int limit, Callback callback) {
        HttpClient.getInstance().enqueueGet(context, HostConfig.getMsgHost(context) + "/api/1/messages?app_id=" + APP_ID
                + "&mobile=" + phone + "&offset=" + offset + "&limit=" + limit, null, authorization("Bearer", accessToken), callback);
    }

    private static HashMap<String, String> authorization(String tokenType, String accessToken) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", tokenType + " " + accessToken);
        return headers;
    }

    private static void post(Context context, String path, HashMap<String, String> headers, Map<String, String> params, Callback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        HttpClient.getInstance().enqueuePost(context, HostConfig.getMsgHost(context) + path, body.build(), null, headers, callback);
    }
}
