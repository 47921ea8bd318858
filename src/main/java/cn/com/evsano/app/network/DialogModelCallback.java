/*
 * Ties a network callback to a start/stop listener: the listener starts when the callback is built
 * and stops once the request has ended.
 */
package cn.com.evsano.app.network;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.com.evsano.common.callback.StateListener;
import cn.com.evsano.model.NextEVModel;

import com.google.gson.reflect.TypeToken;


/**
 * Tells the listener (a loading dialog) when the request starts, and stops it when the request
 * ends, whatever the outcome.
 */
public abstract class DialogModelCallback<T> extends ModelCallback<T> {

    private final StateListener listener;

    public DialogModelCallback(@NonNull Context context, StateListener listener, TypeToken<NextEVModel<T>> typeToken) {
        super(context, typeToken);
        this.listener = listener;
        // Called in the constructor, so the indicator shows as soon as the callback is
        // constructed; a null listener throws here.
        listener.onStart();
    }

    @Override
    protected void onFinish() {
        // Pairs with the onStart call in the constructor and runs once per request, on the main
        // thread.
        listener.onStop();
    }
}
