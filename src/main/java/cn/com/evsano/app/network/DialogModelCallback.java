package cn.com.evsano.app.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import cn.com.evsano.common.callback.StateListener;
import cn.com.evsano.model.NextEVModel;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Tells the listener (a loading dialog) when the request starts, and stops it when the request
 * ends, whatever the outcome.
 */
public abstract class DialogModelCallback<T> extends ModelCallback<T> {

    private final StateListener listener;

    public DialogModelCallback(@NonNull Context context, StateListener listener, TypeToken<NextEVModel<T>> typeToken) {
        super(context, typeToken);
        this.listener = listener;
        listener.onStart();
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        super.onResponse(call, response);
        stop();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        super.onFailure(call, e);
        stop();
    }

    private void stop() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStop();
            }
        });
    }
}
