/*
 * Binds a network callback to a page's refresh state and closes that state when the request ends.
 */
package cn.com.evsano.app.network;

import android.app.Activity;
import android.support.annotation.NonNull;

import cn.com.evsano.model.NextEVModel;
import cn.com.evsano.ui.callback.PageCallback;

import com.google.gson.reflect.TypeToken;


/**
 * Ends the page's refresh (view.onFailure) once the request is over, whatever the outcome.
 * It never calls view.onSuccess, which would start another load.
 */
public abstract class ProgressModelCallback<T> extends ModelCallback<T> {

    private final PageCallback view;

    public ProgressModelCallback(@NonNull Activity activity, PageCallback view, TypeToken<NextEVModel<T>> typeToken) {
        // The activity is passed as the context, so the Activity check in onAuthFailed passes and
        // the re-login dialog can appear.
        super(activity, typeToken);
        this.view = view;
    }

    @Override
    protected void onFinish() {
        view.onProgress(100);
        view.onFailure();
    }
}
