/*
 * Base for actions that open a screen after a notification is tapped. It keeps the context and
 * string params for subclasses and gives them one shared launch routine to call from execute.
 */
package cn.com.evsano.mqtt.msg.dispatch;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.TaskStackBuilder;

import cn.com.evsano.ui.activity.MainActivity;

import java.util.HashMap;

public abstract class BaseNotificationAction implements NotificationAction {
    protected Context context;
    protected HashMap<String, String> params;

    public BaseNotificationAction(@NonNull Context context, HashMap<String, String> params) {
        this.context = context;
        this.params = params;
    }

    /**
     * If MainActivity is active, the target starts directly in a new task with clear-top.
     * Otherwise a back stack is built from the target's parent chain plus this intent and fired,
     * so Back returns through the parents.
     */
    protected void launchActivity(Class<? extends Activity> clazz, Intent intent) {
        if (MainActivity.isActive()) {
            intent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            taskStackBuilder.addParentStack(clazz);
            taskStackBuilder.addNextIntent(intent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and
            // replaces its extras with this one's.
            PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }
}
