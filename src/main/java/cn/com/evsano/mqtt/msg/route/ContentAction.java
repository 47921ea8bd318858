/*
 * Opens the content detail screen for a content business message, sending the content id and type
 * through the shared launch routine.
 */
package cn.com.evsano.mqtt.msg.route;

import android.content.Context;
import android.content.Intent;

import cn.com.evsano.ui.activity.ContentDetailActivity;

import java.util.HashMap;

public class ContentAction extends BaseMessageAction {
    public ContentAction(Context context, HashMap<String, String> params) {
        super(context, params);
    }

    @Override
    public void execute() {
        Intent intent = new Intent(context, ContentDetailActivity.class);
        // content_id is sent under "id". A missing key puts null into the intent.
        intent.putExtra("id", params.get("content_id"));
        intent.putExtra("content_type", params.get("content_type"));
        launchActivity(ContentDetailActivity.class, intent);
    }
}
