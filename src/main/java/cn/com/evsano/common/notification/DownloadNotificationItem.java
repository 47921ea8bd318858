/*
 * Renders a file download as an ongoing notification on channel "download". One builder is reused,
 * and each show updates the same notification id.
 */
package cn.com.evsano.common.notification;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

import cn.com.evsano.R;

import com.liulishuo.filedownloader.notification.BaseNotificationItem;

/**
 * The download's notification: title, text and progress.
 */
public class DownloadNotificationItem extends BaseNotificationItem {

    private final NotificationCompat.Builder builder;

    public DownloadNotificationItem(int id, String title, String desc, Context context) {
        super(id, title, desc);
        builder = new NotificationCompat.Builder(context, "download")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setOngoing(true);
    }

    @Override
    public void show(boolean statusChanged, int status, boolean isShowProgress) {
        builder.setContentText(getDesc());
        if (isShowProgress) {
            // A total of 0 or less shows an indeterminate bar; with a total of 200 and 50 done,
            // the bar stands at a quarter.
            builder.setProgress(getTotal(), getSofar(), getTotal() <= 0);
        }
        getManager().notify(getId(), builder.build());
    }
}
