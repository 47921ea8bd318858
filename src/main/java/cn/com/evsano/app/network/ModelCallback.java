/*
 * Turns an HTTP reply into a typed NextEVModel and routes it on the main thread: a success code
 * goes to the subclass, an auth-failure code to the re-login step, and anything else to showError.
 * Parsing happens on the thread that delivered the response; only the dispatch is posted through a
 * main-looper handler. After every response or failure, onFinish is posted to the same handler, so
 * it runs after any outcome that was posted before it.
 */
package cn.com.evsano.app.network;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import cn.com.evsano.common.json.GsonUtils;
import cn.com.evsano.common.network.callback.ResponseCallback;
import cn.com.evsano.common.util.ToastUtils;
import cn.com.evsano.helper.LoginHelper;
import cn.com.evsano.model.NextEVModel;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Parses the reply into NextEVModel and hands it on by result_code, on the main thread.
 */
public abstract class ModelCallback<T> extends ResponseCallback {

    private final TypeToken<NextEVModel<T>> typeToken;
    /**
     * One handler on the main looper serves both the outcome and onFinish, so they run in the
     * order they were posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ModelCallback(@NonNull Context context, TypeToken<NextEVModel<T>> typeToken) {
        super(context);
        this.typeToken = typeToken;
    }

    @Override
    public void onSuccess(@NonNull final Context context, @NonNull final Call call, @NonNull Response response) throws IOException {
        final NextEVModel<T> model = GsonUtils.fromResponseModel(response, typeToken);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The constant comes first in equals, so a null result_code falls through to
                // showError instead of throwing.
                if (model != null && NextEVModel.SUCCESS.equals(model.result_code)) {
                    onSuccess(context, call, model);
                } else if (model != null && NextEVModel.AUTH_FAILED.equals(model.result_code)) {
                    onAuthFailed(context);
                } else {
                    // This branch is also reached with a null model when parsing gave nothing;
                    // showError then shows no toast.
                    showError(context, call, model);
                }
            }
        });
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        super.onResponse(call, response);
        // Posted after super.onResponse returns, so it queues behind anything that call posted to
        // the main looper.
        finish();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        super.onFailure(call, e);
        finish();
    }

    private void finish() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFinish();
            }
        });
    }

    /**
     * Runs on the main thread once the request is over, after the outcome was handed on.
     */
    protected void onFinish() {
    }

    public abstract void onSuccess(@NonNull Context context, @NonNull Call call, @NonNull NextEVModel<T> model);

    public void showError(@NonNull Context context, @NonNull Call call, NextEVModel<T> model) {
        if (model != null) {
            ToastUtils.showToast(context, model.message);
        }
    }

    /**
     * The stored login no longer holds; on a screen the user is asked to log in again.
     */
    public void onAuthFailed(@NonNull Context context) {
        if (context instanceof Activity) {
            LoginHelper.showRebaseLoginDialog(context);
        }
    }
}
