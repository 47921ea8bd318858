/*
 * Shows toasts on the main thread through one shared Toast, changing its text and duration for
 * each new message, and drops a repeat of the same text shown too recently. Posting to the main
 * looper lets callers use it from any thread, and the shared toast and timestamp map are touched
 * only inside the posted runnable.
 */
package cn.com.evsano.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class ToastUtils {
    private static Toast toast = null;
    /**
     * Maps each message text to the time it was last shown; entries are never removed.
     */
    private static Map<Object, Long> lastShownTimes = new HashMap<>();
    private static final long DURATION_INTERVAL_MS = 1000;

    public static void showToast(final Context context, final String message, final int duration) {
        // A null or empty message, or a null context, is ignored without posting anything.
        if (!TextUtils.isEmpty(message) && context != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    long pendingShownTime = System.currentTimeMillis();
                    boolean isToastShown =  false;
                    // A message is shown if it was never shown before or more than 1000 ms have
                    // passed since its stored time.
                    if (lastShownTimes.isEmpty() || !lastShownTimes.containsKey(message) || (pendingShownTime - lastShownTimes.get(message)) > DURATION_INTERVAL_MS) {
                        isToastShown = true;
                    }

                    if (isToastShown) {
                        if (toast != null) {
                            toast.setText(message);
                            toast.setDuration(duration);
                        } else {
                            // Built with the application context, so the shared toast never holds
                            // the caller's Activity.
                            toast = Toast.makeText(context.getApplicationContext(), message, duration);
                        }
                        // duration is the LENGTH constant (0 or 1), not milliseconds: a toast
                        // shown at 5000 with LENGTH_LONG stores 5001, so the same text at 5900 is
                        // dropped and at 6002 is shown.
                        lastShownTimes.put(message, pendingShownTime + duration);
                        toast.show();
                    }

                }

            });

        }

    }

    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, @StringRes int messageId, int duration) {
        showToast(context, context.getString(messageId),duration);
    }

    public static void showToast(Context context, @StringRes int messageId) {
        showToast(context, context.getString(messageId));
    }


}
