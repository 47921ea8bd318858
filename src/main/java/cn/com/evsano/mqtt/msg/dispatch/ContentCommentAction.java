/*
 * Opens the content detail screen for a comment on content, reusing the same screen and launch
 * routine as plain content notifications.
 */
package cn.com.evsano.mqtt.msg.dispatch;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import cn.com.evsano.ui.activity.ContentDetailActivity;

import java.util.HashMap;

public class ContentCommentAction extends BaseNotificationAction {
    public ContentCommentAction(@NonNull Context context, HashMap<String, String> params) {
        super(context, params);
    }

    //remind_type:"ls_comment"
//    resource_type:"content"
//    resource_id:"$content_id"
//    content_type：“$content_type”
    @Override
    public void execute() {
        Intent intent = new Intent(context, ContentDetailActivity.class);
        // The id comes from resource_id rather than content_id. For example, resource_id "42"
        // becomes the "id" extra "42", and content_type is passed through unchanged.
        intent.putExtra("id", params.get("resource_id"));
        intent.putExtra("content_type", params.get("content_type"));
        launchActivity(ContentDetailActivity.class, intent);
    }
}
