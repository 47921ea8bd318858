/*
 * Opens the event detail screen for an event notification through the shared launch routine.
 */
package cn.com.evsano.mqtt.msg.dispatch;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import cn.com.evsano.ui.activity.EventDetailActivity;

import java.util.HashMap;

public class EventAction extends BaseNotificationAction {
    public EventAction(@NonNull Context context, HashMap<String, String> params) {
        super(context, params);
    }

    @Override
    public void execute() {
        Intent intent = new Intent(context, EventDetailActivity.class);

        // The event_id value is sent under the generic "id" key, which is the same key the comment
        // actions fill from resource_id.
        intent.putExtra("id", params.get("event_id"));

        launchActivity(EventDetailActivity.class, intent);
    }
}
