/*
 * Opens the event detail screen for an event business message through the shared launch routine.
 */
package cn.com.evsano.mqtt.msg.route;

import android.content.Context;
import android.content.Intent;

import cn.com.evsano.ui.activity.EventDetailActivity;

import java.util.HashMap;

public class EventAction extends BaseMessageAction {
    public EventAction(Context context, HashMap<String, String> params) {
        super(context, params);
    }

    @Override
    public void execute() {
        Intent intent = new Intent(context, EventDetailActivity.class);
        // event_id is passed under the generic "id" key that the detail screen reads.
        intent.putExtra("id", params.get("event_id"));
        launchActivity(EventDetailActivity.class, intent);
    }
}
