/*
 * Turns incoming intents into screen launches, handling them one at a time on the IntentService
 * worker thread. A push action first cancels the shown notification named by its tag and id
 * extras. It then asks NotificationActionFactory for an action built from the type and data
 * extras. A business action reads the same two extras and goes straight to MessageActionFactory.
 * Both paths expect the data extra to be a serialized HashMap of strings, and an empty or unknown
 * action is ignored.
 */
package cn.com.evsano.mqtt.msg;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.evsano.mqtt.connection.NotificationHelper;
import cn.com.evsano.mqtt.msg.dispatch.NotificationAction;
import cn.com.evsano.mqtt.msg.dispatch.NotificationActionFactory;
import cn.com.evsano.mqtt.msg.route.MessageAction;
import cn.com.evsano.mqtt.msg.route.MessageActionFactory;

import java.util.HashMap;

public class MessagePushService extends IntentService {

    public static final String ACTION_MESSAGE_PUSH = "cn.com.evsano.message_push";
    public static final String ACTION_MESSAGE_BUSINESS = "cn.com.evsano.message_business";
    public static final String EXTRA_MESSAGE_TYPE = "param_message_type";
    public static final String EXTRA_MESSAGE_DATA = "param_message_date";
    public static final String EXTRA_NOTIFICATION_TAG = "notification_tag";
    public static final String EXTRA_NOTIFICATION_ID = "notification_id";

    public MessagePushService() {
        super(MessagePushService.class.getSimpleName());
        // With redelivery off, an intent that was still being handled when the process died is not
        // delivered again.
        setIntentRedelivery(false);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();

        if (!TextUtils.isEmpty(action)) {
            switch (action) {
                case ACTION_MESSAGE_PUSH:
                    String notificationTag = intent.getStringExtra(EXTRA_NOTIFICATION_TAG);
                    // Falls back to -1 when the extra is missing, and that value is passed to the
                    // cancel call unchanged.
                    int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);
                    String messageType = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
                    //noinspection unchecked
                    HashMap<String, String> data = (HashMap<String, String>) intent.getSerializableExtra(EXTRA_MESSAGE_DATA);

                    // Cancelling before the factory call removes the notification even when the
                    // type is unknown and no action is built.
                    NotificationHelper.cancel(getApplicationContext(), notificationTag, notificationId);

                    NotificationAction notificationAction =
                        NotificationActionFactory.createAction(getApplicationContext(), messageType, data);

                    // The factory returns null for an empty or unlisted type, so nothing is
                    // launched in that case.
                    if (notificationAction != null) {
                        notificationAction.execute();
                    }
                    break;
                // This path cancels no notification, so it needs only the type and data extras and
                // no tag or id.
                case ACTION_MESSAGE_BUSINESS:
                    String businessType = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
                    //noinspection unchecked
                    HashMap<String, String> businessData = (HashMap<String, String>) intent.getSerializableExtra(EXTRA_MESSAGE_DATA);
                    MessageAction messageAction = MessageActionFactory.createAction(getApplicationContext(), businessType, businessData);
                    if (messageAction != null) {
                        messageAction.execute();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
