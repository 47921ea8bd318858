/*
 * Opens the user's message list screen for a system notification and hands it the full payload.
 */
package cn.com.evsano.mqtt.msg.dispatch;

import android.content.Context;
import android.content.Intent;

import cn.com.evsano.ui.activity.MyMessageActivity;

import java.util.HashMap;

public class MyMessageAction extends BaseNotificationAction {
    public MyMessageAction(Context context, HashMap<String, String> params) {
        super(context, params);
    }

    @Override
    public void execute() {
        Intent intent = new Intent(context, MyMessageActivity.class);
        // The entire params map goes in as one serializable extra rather than as separate keys.
        intent.putExtra("param_push_data", params);
        launchActivity(MyMessageActivity.class, intent);
    }
}
