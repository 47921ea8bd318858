/*
 * Adapts OkHttp's Callback into success, redirect and server-error hooks tied to one Context,
 * which is checked before any hook or failure toast runs. Subclasses must implement onSuccess;
 * onServerError shows a generic server alert by default and onRedirect does nothing. Failures,
 * including exceptions thrown by the hooks, go through onFailure, which stays silent, logs or
 * toasts depending on the exception.
 */
package cn.com.evsano.common.network.callback;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.com.evsano.R;
import cn.com.evsano.common.util.DeviceUtils;
import cn.com.evsano.common.util.Logger;
import cn.com.evsano.common.util.ToastUtils;
import cn.com.evsano.common.network.http.exception.EmptyUrlException;
import cn.com.evsano.common.network.http.exception.InvalidSchemeException;
import cn.com.evsano.common.network.http.exception.NoNetworkException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 网络请求回调基类
 */
public abstract class ResponseCallback implements Callback {

    private final Context context;

    public ResponseCallback(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Any exception from the context check or from a handler is printed and handed to onFailure,
     * never passed back to OkHttp. The body is closed after the handler returns, so onSuccess must
     * read it before returning.
     */
    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        try {
            // Runs before any hook; if it throws, no hook runs and onFailure gets the exception,
            // where the same check fails again and only logs.
            DeviceUtils.checkContext(context);
            // isSuccessful covers 2xx codes; other non-redirect codes such as 404 or 500 fall
            // through to onServerError.
            if (response.isSuccessful()) {
                onSuccess(context, call, response);
            } else if (response.isRedirect()) {
                onRedirect(context, call, response);
            } else {
                onServerError(context, call, response);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Non-IO exceptions are wrapped so they fit onFailure's signature, keeping the message
            // and cause; that message is what a toast would show.
            onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e.getMessage(), e));
        }
        // Sits outside the try, so it also runs after a hook has thrown and onFailure has been
        // called.
        response.body().close();

    }

    public abstract void onSuccess(@NonNull Context context, @NonNull Call call, @NonNull Response response) throws IOException;

    public void onServerError(@NonNull Context context, @NonNull Call call, @NonNull Response response) throws IOException {
        ToastUtils.showToast(context, R.string.alert_server_exception);
    }

    /**
     * Empty by default, so redirect responses are ignored unless a subclass overrides this.
     */
    public void onRedirect(@NonNull Context context, @NonNull Call call, @NonNull Response response) throws IOException {

    }

    @Override
    public void onFailure(Call call, IOException e) {
        try {
            DeviceUtils.checkContext(context);
        } catch (Exception exception) {
            Logger.info2(getClass().getSimpleName(), exception.getMessage());
            // Returning here means no toast is attempted with an unusable context.
            return;
        }

        if (call != null && call.isCanceled()) {
            //如果请求被取消了，就不用进行提示了
            return;
        }
        // A null exception or a "Socket closed" message ends silently.
        if (null == e || TextUtils.equals(e.getMessage(), "Socket closed")) {
            return;
        }
        if (e instanceof NoNetworkException) {
            showNoNetwork();
        } else {
            // HttpClient raises these from its URL checks before a Call exists and passes a null
            // call, so usually only the error message is logged and nothing is shown to the user.
            if (e instanceof EmptyUrlException || e instanceof InvalidSchemeException) {
                StringBuilder builder = new StringBuilder("");
                if (call != null) {
                    builder.append("异常request：").append(call.request().toString());
                }
                builder.append("\n异常：").append(e.getMessage());
                Logger.warn("Callback", builder.toString());
            } else {
                // Any other failure is shown as its raw exception message.
                ToastUtils.showToast(context, e.getMessage());
            }
        }
    }

    public void showNoNetwork() {
        ToastUtils.showToast(context, R.string.alert_no_network);
    }
}//end class
