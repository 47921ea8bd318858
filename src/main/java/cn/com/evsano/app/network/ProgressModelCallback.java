package cn.com.evsano.app.network;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import cn.com.evsano.model.NextEVModel;
import cn.com.evsano.ui.callback.PageCallback;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Ends the page's refresh (view.onFailure) once the request is over, whatever the outcome.
 * It never calls view.onSuccess, which would start another load.
 */
public abstract class ProgressModelCallback<T> extends ModelCallback<T> {

    private final PageCallback view;

    public ProgressModelCallback(@NonNull Activity activity, PageCallback view, TypeToken<NextEVModel<T>> typeToken) {
        super(activity, typeToken);
        this.view = view;
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        super.onResponse(call, response);
        end();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        super.onFailure(call, e);
        end();
    }

    private void end() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                view.onProgress(100);
                view.onFailure();
            }
        });
    }
}
