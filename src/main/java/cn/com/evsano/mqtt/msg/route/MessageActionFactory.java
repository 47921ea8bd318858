/*
 * Chooses the screen-opening action for a business message by its type. ls_event, ls_content and
 * ls_livestream map directly to one action each. Unlike the notification factory, ls_system opens
 * the web page screen through SystemAction. Comment messages are split by resource_type, and the
 * content comment action is the fallback.
 */
package cn.com.evsano.mqtt.msg.route;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class MessageActionFactory {
    public static MessageAction createAction(@NonNull Context context, String message_type, @NonNull HashMap<String, String> data) {
        BaseMessageAction action = null;
        // A null, empty or unlisted message type leaves action null, so nothing is created.
        if (!StringUtils.isEmpty(message_type)) {
            switch (message_type) {
                case "ls_event":
                    action = new EventAction(context, data);
                    break;
                case "ls_content":
                    action = new ContentAction(context, data);
                    break;
                case "ls_livestream":
                    action = new LiveStreamAction(context, data);
                    break;
                case "ls_system":
                    action = new SystemAction(context, data);
                    break;
                case "ls_comment":
                    String resource_type = data.get("resource_type");
                    // Example: "event" gives EventCommentAction, while "content", any other value,
                    // an empty string or an absent key all give ContentCommentAction.
                    if (StringUtils.isNotEmpty(resource_type)) {
                        switch (resource_type) {
                            case "content":
                                action = new ContentCommentAction(context, data);
                                break;
                            case "event":
                                action = new EventCommentAction(context, data);
                                break;
                            default:
                                action = new ContentCommentAction(context, data);
                                break;
                        }
                    } else {
                        action = new ContentCommentAction(context, data);
                    }
                    break;
            }
        }

        // Returned as the interface, and this can be null, so callers must check before calling
        // execute.
        return action;
    }
}
