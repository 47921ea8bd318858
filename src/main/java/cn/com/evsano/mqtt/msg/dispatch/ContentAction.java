/*
 * Opens the content detail screen for a content notification. It passes the content id as "id" and
 * the content type through the shared launch routine.
 */
package cn.com.evsano.mqtt.msg.dispatch;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import cn.com.evsano.ui.activity.ContentDetailActivity;

import java.util.HashMap;

public class ContentAction extends BaseNotificationAction {
    public ContentAction(@NonNull Context context, HashMap<String, String> params) {
        super(context, params);
    }

    @Override
    public void execute() {
        Intent intent = new Intent(context, ContentDetailActivity.class);
        // A key missing from params yields null, and that null is put into the intent as is.
        intent.putExtra("id", params.get("content_id"));
        intent.putExtra("content_type", params.get("content_type"));
        launchActivity(ContentDetailActivity.class, intent);
    }
}
