/*
 * Opens the watch screen for a livestream business message and passes both identifiers.
 */
package cn.com.evsano.mqtt.msg.route;

import android.content.Context;
import android.content.Intent;

import cn.com.evsano.ui.activity.WatchActivity;

import java.util.HashMap;

public class LiveStreamAction extends BaseMessageAction {
    public LiveStreamAction(Context context, HashMap<String, String> params) {
        super(context, params);
    }

    @Override
    public void execute() {
        Intent intent = new Intent(context, WatchActivity.class);
        // content_id goes under "id", while live_stream_id keeps its own key name.
        intent.putExtra("id", params.get("content_id"));
        intent.putExtra("live_stream_id", params.get("live_stream_id"));
        launchActivity(WatchActivity.class, intent);
    }
}
