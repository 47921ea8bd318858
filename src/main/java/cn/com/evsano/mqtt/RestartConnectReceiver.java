/*
 * A broadcast receiver whose only job is to reconnect the message client with the stored user
 * whenever it fires.
 */
package cn.com.evsano.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the retry alarm that NextEvMqtt sets when the message server is unavailable, and
 * connects again with the stored user.
 */
public class RestartConnectReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NextEvMqtt.getInstance().connectFromStore();
    }
}
