/*
 * Chooses the screen-opening action for a notification by its remind type. Comment reminders are
 * split further by the resource_type entry in params: "event" gives the event comment action, and
 * anything else gives the content comment action. The types ls_event, ls_content, ls_livestream
 * and ls_system each map to one fixed action, with ls_system opening the message list.
 */
package cn.com.evsano.mqtt.msg.dispatch;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class NotificationActionFactory {
    public static NotificationAction createAction(@NonNull Context context, String remind_type, @NonNull HashMap<String, String> params) {
        BaseNotificationAction action = null;
        // A null, empty or unlisted type leaves action null, and callers must check for that
        // before calling execute.
        if (!StringUtils.isEmpty(remind_type)) {
            switch (remind_type) {
                case "ls_comment":
                    String resource_type = params.get("resource_type");
                    // Example: "event" gives EventCommentAction, while "content", any other value,
                    // an empty string or a missing key all give ContentCommentAction.
                    if (StringUtils.isNotEmpty(resource_type)) {
                        switch (resource_type) {
                            case "content":
                                action = new ContentCommentAction(context, params);
                                break;
                            case "event":
                                action = new EventCommentAction(context, params);
                                break;
                            default:
                                action = new ContentCommentAction(context, params);
                                break;
                        }
                    } else {
                        action = new ContentCommentAction(context, params);
                    }
                    break;
                case "ls_event":
                    action = new EventAction(context, params);
                    break;
                case "ls_content":
                    action = new ContentAction(context, params);
                    break;
                case "ls_livestream":
                    action = new LiveStreamAction(context, params);
                    break;
                case "ls_system":
                    action = new MyMessageAction(context, params);
                    break;
            }
        }

        // The return type is widened to the interface, so callers never see which concrete action
        // was chosen.
        return action;
    }
}
