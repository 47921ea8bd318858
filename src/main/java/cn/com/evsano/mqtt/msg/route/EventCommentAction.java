/*
 * Opens the event detail screen for a comment on an event that arrives as a business message.
 */
package cn.com.evsano.mqtt.msg.route;

import android.content.Context;
import android.content.Intent;

import cn.com.evsano.ui.activity.EventDetailActivity;

import java.util.HashMap;

public class EventCommentAction extends BaseMessageAction {
    public EventCommentAction(Context context, HashMap<String, String> params) {
        super(context, params);
    }

    @Override
    public void execute() {
        Intent intent = new Intent(context, EventDetailActivity.class);
        // The id comes from resource_id, and no content_type extra is set here.
        intent.putExtra("id", params.get("resource_id"));
        launchActivity(EventDetailActivity.class, intent);
    }
}
