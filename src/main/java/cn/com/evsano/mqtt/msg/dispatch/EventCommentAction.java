/*
 * Opens the event detail screen for a comment on an event. It uses the same screen as plain event
 * notifications, but takes its id from another key.
 */
package cn.com.evsano.mqtt.msg.dispatch;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import cn.com.evsano.ui.activity.EventDetailActivity;

import java.util.HashMap;

public class EventCommentAction extends BaseNotificationAction {
    public EventCommentAction(@NonNull Context context, HashMap<String, String> params) {
        super(context, params);
    }

    //remind_type:"ls_comment"
//    resource_type:"event"
//    resource_id:"$event_id"
    @Override
    public void execute() {
        Intent intent = new Intent(context, EventDetailActivity.class);
        // The id is taken from resource_id. No content_type is sent, unlike the content comment
        // action.
        intent.putExtra("id", params.get("resource_id"));
        launchActivity(EventDetailActivity.class, intent);
    }
}
