/*
 * Opens the watch screen for a livestream notification and passes both the content id and the
 * livestream id.
 */
package cn.com.evsano.mqtt.msg.dispatch;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import cn.com.evsano.ui.activity.WatchActivity;

import java.util.HashMap;

public class LiveStreamAction extends BaseNotificationAction {
    public LiveStreamAction(@NonNull Context context, HashMap<String, String> params) {
        super(context, params);
    }

    @Override
    public void execute() {
        Intent intent = new Intent(context, WatchActivity.class);
        // The content_id value goes under "id", while live_stream_id keeps its own key name.
        intent.putExtra("id", params.get("content_id"));
        intent.putExtra("live_stream_id", params.get("live_stream_id"));
        launchActivity(WatchActivity.class, intent);
    }
}
