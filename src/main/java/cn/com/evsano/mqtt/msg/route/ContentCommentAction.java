/*
 * Opens the content detail screen for a comment on content that arrives as a business message.
 */
package cn.com.evsano.mqtt.msg.route;

import android.content.Context;
import android.content.Intent;

import cn.com.evsano.ui.activity.ContentDetailActivity;

import java.util.HashMap;

public class ContentCommentAction extends BaseMessageAction {
    public ContentCommentAction(Context context, HashMap<String, String> params) {
        super(context, params);
    }

    @Override
    public void execute() {
        Intent intent = new Intent(context, ContentDetailActivity.class);
        // The id is read from resource_id, not content_id. For example, resource_id "7" becomes
        // "id" = "7".
        intent.putExtra("id", params.get("resource_id"));
        intent.putExtra("content_type", params.get("content_type"));
        launchActivity(ContentDetailActivity.class, intent);
    }
}
