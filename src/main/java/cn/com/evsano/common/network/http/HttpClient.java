package cn.com.evsano.common.network.http;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.com.evsano.common.util.DeviceUtils;
import cn.com.evsano.common.util.FileUtils;
import cn.com.evsano.common.network.http.exception.EmptyUrlException;
import cn.com.evsano.common.network.http.exception.InvalidSchemeException;
import cn.com.evsano.common.network.http.exception.NoNetworkException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * OKhttp网络引擎请求类
 */
public class HttpClient {

    /**
     * Set only inside the synchronized block of init, after client has been built.
     */
    private boolean initialized = false;
    private OkHttpClient client;

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Only the first call builds the client; later calls return at once, whatever context they
     * pass.
     */
    public void init(Context context) {
        if (!initialized) {
            synchronized (HttpClient.class) {
                if (!initialized) {
                    context = context.getApplicationContext();
                    OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

                    // Connecting times out after 10 s, reading and writing after 30 s each.
                    builder.connectTimeout(10, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS);
                    // 设置缓存路径
                    try {
                        // If the cache directory cannot be obtained, the client is still built,
                        // just without a disk cache.
                        File cacheFile = FileUtils.getDiskCacheDir(context, "OKHttp");
                        // 100 * 1024 * 1024 = 104,857,600 bytes.
                        builder.cache(new Cache(cacheFile, 100 * 1024 * 1024));// 100mb
                    } catch (IOException | IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    client = builder.build();

                    initialized = true;
                }
            }
        }
    }

    /**
     * Every public entry point that uses client calls this first, so use before init fails with
     * IllegalStateException instead of a NullPointerException.
     */
    private void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("AcmeOKHttp->使用前必须初始化OKHttpclient");
        }
    }

    /**
     * host must be a full http or https URL, because HttpUrl.parse returns null otherwise. The
     * first cookie with a matching name wins, and "" is returned when none matches.
     */
    public String getCookie(String host, String cookieName) {
        checkInitialized();
        List<Cookie> cookies = client.cookieJar().loadForRequest(HttpUrl.parse(host));
        for (Cookie cookie : cookies) {
            if (TextUtils.equals(cookieName, cookie.name())) {
                return cookie.value();
            }
        }
        return "";
    }

    /**
     * 校验url的有效性
     */
    private boolean checkUrl(String url, @NonNull Callback callback) {
        if (TextUtils.isEmpty(url)) {
            callback.onFailure(null, new EmptyUrlException());
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        if (!TextUtils.equals(scheme, UrlUtils.SCHEME_HTTP) && !TextUtils.equals(scheme, UrlUtils.SCHEME_HTTPS)) {
            callback.onFailure(null, new InvalidSchemeException());
            return false;
        }
        return true;
    }

    /**
     * 检查网络连接状态
     */
    private boolean checkNetwork(Context context, @NonNull Callback callback) {
        // Every build method runs this before checkUrl, so with no network even a bad URL is
        // reported as NoNetworkException.
        if (!DeviceUtils.isNetworkAvailable(context)) {
            callback.onFailure(null, new NoNetworkException());
            return false;
        }

        return true;
    }

    /**
     * 取消当前的请求
     *
     * @param tag 标识
     */
    public void cancel(Object tag) {
        // Every queued or running call with the tag is cancelled.
        checkInitialized();
        if (tag != null) {
            synchronized (client.dispatcher().getClass()) {
                for (Call call : client.dispatcher().queuedCalls()) {
                    if (tag.equals(call.request().tag())) {
                        call.cancel();
                    }
                }
                for (Call call : client.dispatcher().runningCalls()) {
                    if (tag.equals(call.request().tag())) {
                        call.cancel();
                    }
                }
            }
        }
    }

    /**
     * tag是否存在
     *
     * @param tag 标识
     * @return <code>true</code> 表示还有request执行中
     */
    public boolean hasTag(Object tag) {
        // Unlike cancel, this also looks at running calls.
        checkInitialized();
        if (tag != null) {
            synchronized (client.dispatcher().getClass()) {
                for (Call call : client.dispatcher().queuedCalls()) {
                    if (tag.equals(call.request().tag())) {
                        return true;
                    }
                }
                for (Call call : client.dispatcher().runningCalls()) {
                    if (tag.equals(call.request().tag())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * get 网络请求
     *
     * @param url      请求地址
     * @param tag      标记
     * @param headers  包头参数
     * @param callback 回调
     * @return 返回当前 Call 若需要取消，可以使用 call.cancel();
     */
    @Nullable
    private Call buildGetCall(@NonNull Context context, String url, Object tag, HashMap<String, String> headers, @NonNull Callback callback) {
        // Returns null after the failure has already been sent to callback, so callers only return
        // and must not report it again.
        checkInitialized();
        if (!checkNetwork(context, callback) || !checkUrl(url, callback)) {
            return null;
        }
        Request.Builder builder = new Request.Builder();

        // Each map key becomes one header; a null or empty map leaves the request without extra
        // headers.
        if (headers != null && headers.size() > 0) {
            Headers.Builder headersBuilder = new Headers.Builder();
            Set<String> set = headers.keySet();
            for (String key : set) {
                headersBuilder.add(key, headers.get(key));
            }
            builder.headers(headersBuilder.build());
        }
        builder.url(url);
        // Falling back to the url lets cancel and hasTag match requests by their url string.
        builder.tag(tag != null ? tag : url);
        Request request = builder.build();
        return client.newCall(request);
    }

    /**
     * get 网络请求
     *
     * @param url      请求地址
     * @param tag      标记
     * @param headers  包头参数
     * @param callback 回调
     */
    public void get(@NonNull Context context, String url, Object tag, HashMap<String, String> headers, @NonNull Callback callback) {
        Call call = buildGetCall(context, url, tag != null ? tag : url, headers, callback);
        if (call != null) {
            try {
                // execute blocks the calling thread until the response or an error arrives, and
                // the callback then runs on that same thread.
                callback.onResponse(call, call.execute());
            } catch (IOException e) {
                callback.onFailure(call, e);
            }
        }
    }

    /**
     * enqueue get 网络请求
     *
     * @param url      请求地址
     * @param tag      标记
     * @param headers  包头参数
     * @param callback 回调
     */
    public void enqueueGet(@NonNull Context context, String url, Object tag, HashMap<String, String> headers, @NonNull Callback callback) {
        Call call = buildGetCall(context, url, tag, headers, callback);
        if (call != null) {
            // OkHttp calls back on its own dispatcher thread, not on the caller's thread.
            call.enqueue(callback);
        }
    }

    /**
     * POST 网络请求
     *
     * @param url      请求地址
     * @param body     请求body
     * @param tag      标记
     * @param headers  包头参数
     * @param callback 回调
     * @return 返回当前 Call 若需要取消，可以使用 call.cancel();
     */
    @Nullable
    private Call buildPostCall(@NonNull Context context, String url, RequestBody body, Object tag, HashMap<String, String> headers, @NonNull Callback callback) {
        checkInitialized();
        if (!checkNetwork(context, callback) || !checkUrl(url, callback)) {
            return null;
        }

        Request.Builder builder = new Request.Builder();
        if (headers != null && headers.size() > 0) {
            Headers.Builder headersBuilder = new Headers.Builder();
            Set<String> set = headers.keySet();
            for (String key : set) {
                headersBuilder.add(key, headers.get(key));
            }
            builder.headers(headersBuilder.build());
        }
        // POST needs a non-null body, because OkHttp's Request.Builder rejects a null one.
        builder.url(url).post(body).tag(tag != null ? tag : url);//若tag 为空 ；则默认使用url 做为 tag
        Request request = builder.build();
        return client.newCall(request);
    }

    /**
     * POST 网络请求
     *
     * @param url      请求地址
     * @param body     请求body
     * @param tag      标记
     * @param headers  包头参数
     * @param callback 回调
     */
    public void post(@NonNull Context context, String url, RequestBody body, Object tag, HashMap<String, String> headers, @NonNull Callback callback) {
        Call call = buildPostCall(context, url, body, tag, headers, callback);
        if (call != null) {
            try {
                callback.onResponse(call, call.execute());
            } catch (IOException e) {
                callback.onFailure(call, e);
            }
        }
    }

    /**
     * enqueue POST 网络请求
     *
     * @param url      请求地址
     * @param body     请求body
     * @param tag      标记
     * @param headers  包头参数
     * @param callback 回调
     */
    public void enqueuePost(@NonNull Context context, String url, RequestBody body, Object tag, HashMap<String, String> headers, @NonNull Callback callback) {
        Call call = buildPostCall(context, url, body, tag, headers, callback);
        if (call != null) {
            call.enqueue(callback);
        }
    }

    /**
     * put 网络请求
     *
     * @param url      请求地址
     * @param body     请求body
     * @param tag      标记
     * @param headers  包头参数
     * @param callback 回调
     * @return 当前Call，可用来cancel()
     */
    @Nullable
    private Call buildPutCall(@NonNull Context context, String url, RequestBody body, Object tag, HashMap<String, String> headers, @NonNull Callback callback) {
        checkInitialized();
        if (!checkNetwork(context, callback) || !checkUrl(url, callback)) {
            return null;
        }

        Request.Builder builder = new Request.Builder();
        if (headers != null && headers.size() > 0) {
            Headers.Builder headersBuilder = new Headers.Builder();
            Set<String> set = headers.keySet();
            for (String key : set) {
                headersBuilder.add(key, headers.get(key));
            }
            builder.headers(headersBuilder.build());
        }
        // As with POST, PUT needs a non-null body.
        builder.url(url).put(body).tag(tag != null ? tag : url);//若tag 为空 ；则默认使用url 做为 tag
        Request request = builder.build();
        return client.newCall(request);
    }

    /**
     * put 网络请求
     *
     * @param url      请求地址
     * @param body     请求body
     * @param tag      标记
     * @param headers  包头参数
     * @param callback 回调
     */
    public void put(@NonNull Context context, String url, RequestBody body, Object tag, HashMap<String, String> headers, @NonNull Callback callback) {
        Call call = buildPutCall(context, url, body, tag, headers, callback);
        if (call != null) {
            try {
                callback.onResponse(call, call.execute());
            } catch (IOException e) {
                callback.onFailure(call, e);
            }
        }
    }

    /**
     * enqueue put 网络请求
     *
     * @param url      请求地址
     * @param body     请求body
     * @param tag      标记
     * @param headers  包头参数
     * @param callback 回调
     */
    public void enqueuePut(@NonNull Context context, String url, RequestBody body, Object tag, HashMap<String, String> headers, @NonNull Callback callback) {
        Call call = buildPutCall(context, url, body, tag, headers, callback);
        if (call != null) {
            call.enqueue(callback);
        }
    }

    /**
     * delete 网络请求
     *
     * @param url      请求地址
     * @param body     请求body
     * @param tag      标记
     * @param headers  包头参数
     * @param callback 回调
     * @return 为当前Call，可用来cancel()
     */
    @Nullable
    private Call buildDeleteCall(@NonNull Context context, String url, RequestBody body, Object tag, HashMap<String, String> headers, @NonNull Callback callback) {
        checkInitialized();
        if (!checkNetwork(context, callback) || !checkUrl(url, callback)) {
            return null;
        }

        Request.Builder builder = new Request.Builder();
        if (headers != null && headers.size() > 0) {
            Headers.Builder headersBuilder = new Headers.Builder();
            Set<String> set = headers.keySet();
            for (String key : set) {
                headersBuilder.add(key, headers.get(key));
            }
            builder.headers(headersBuilder.build());
        }
        builder.url(url);
        // With no body, a plain DELETE without content is sent.
        if (body == null) {
            builder.delete();
        } else {
            builder.delete(body);
        }
        builder.tag(tag != null ? tag : url);//若tag 为空 ；则默认使用url 做为 tag
        Request request = builder.build();
        return client.newCall(request);
    }

    /**
     * delete 网络请求
     *
     * @param url      请求地址
     * @param body     请求body
     * @param tag      标记
     * @param headers  包头参数
     * @param callback 回调
     */
    public void delete(@NonNull Context context, String url, RequestBody body, Object tag, HashMap<String, String> headers, @NonNull Callback callback) {
        Call call = buildDeleteCall(context, url, body, tag, headers, callback);
        if (call != null) {
            try {
                callback.onResponse(call, call.execute());
            } catch (IOException e) {
                callback.onFailure(call, e);
            }
        }
    }

    /**
     * enqueueDelete 网络请求
     *
     * @param url      请求地址
     * @param body     请求body
     * @param tag      标记
     * @param headers  包头参数
     * @param callback 回调
     */
    public void enqueueDelete(@NonNull Context context, String url, RequestBody body, Object tag, HashMap<String, String> headers, @NonNull Callback callback) {
        Call call = buildDeleteCall(context, url, body, tag, headers, callback);
        if (call != null) {
            call.enqueue(callback);
        }
    }

    /**
     * 使用静态内部类实现单例模式
     */
    private static class SingletonHolder {
        /**
         * The holder class is loaded on the first getInstance call, and class initialization makes
         * creating INSTANCE thread-safe without locking.
         */
        private static final HttpClient INSTANCE = new HttpClient();
    }

}
