/*
 * Records analytics events by turning each one into a string map (event type, a timestamp in epoch
 * seconds, and event-specific fields) and storing it in Realm as one ReportBatch of ReportParam
 * rows, written in an asynchronous transaction. Every report method ends in executeReport, which
 * passes the batch id to an UploadCallback once the write commits. Launch and exit use
 * NoopUploader, so their batches stay stored; the view, share and message events use
 * SimpleUploader to request an upload of that one batch. Durations come from start times kept in
 * instance fields, so the launch or mark call must happen earlier on the same instance.
 * startUpload separately asks StatisticsReportService for its upload-all action.
 */
package cn.com.evsano.statistics.events;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.com.evsano.statistics.StatisticsReportService;
import cn.com.evsano.statistics.model.ReportBatch;
import cn.com.evsano.statistics.model.ReportParam;
import cn.com.evsano.statistics.upload.NoopUploader;
import cn.com.evsano.statistics.upload.SimpleUploader;
import cn.com.evsano.statistics.upload.UploadCallback;

import io.realm.Realm;
import io.realm.RealmAsyncTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EventReporter {

    private static final String TIMESTAMP_KEY =
            "timestamp";

    public RealmAsyncTask reportLaunch(@NonNull final Context context, @NonNull final Realm userRealm,
            @Nullable final HashMap<String, String> accountInfo) {
        final HashMap<String, String> baseParams = new HashMap<>();
        // Integer division truncates to whole seconds, so 12,345,678 ms becomes 12,345. The value
        // is also kept for reportExit's duration.
        launchTimestamp = System.currentTimeMillis() / 1000;
        baseParams.put(TIMESTAMP_KEY, String.valueOf(launchTimestamp));
        baseParams.put(EVENT_TYPE_KEY, EventType.LAUNCH_APP);
        return reportWithDefaultUploader(context, userRealm, baseParams, accountInfo);
    }

    /**
     * Launch time in epoch seconds. It stays 0 until reportLaunch runs on this instance.
     */
    private long launchTimestamp = 0;

    public RealmAsyncTask reportExit(@NonNull final Context context, @NonNull final Realm userRealm,
            @Nullable final HashMap<String, String> accountInfo) {
        long timestamp = System.currentTimeMillis() / 1000;
        // Launch at 12,000 s and exit at 12,090 s give a duration of 90. This relies on
        // reportLaunch having run earlier on this same instance.
        long duration = timestamp - launchTimestamp;
        final HashMap<String, String> baseParams = new HashMap<>();
        baseParams.put(TIMESTAMP_KEY, String.valueOf(timestamp));
        baseParams.put(EVENT_TYPE_KEY, EventType.EXIT_APP);
        baseParams.put(DURATION_KEY, String.valueOf(duration));
        return reportWithDefaultUploader(context, userRealm, baseParams, accountInfo);
    }

    /**
     * Start of the current content view in epoch seconds, set by markContentStart and read by
     * reportViewContent. There is one shared slot, so a second mark before reporting replaces the
     * first.
     */
    private long contentStartTime = 0;

    public void markContentStart() {
        contentStartTime = System.currentTimeMillis() / 1000;
    }

    /**
     * Call markContentStart first, because the duration is the whole-second gap since that mark. A
     * null source or contentId is stored as the text "null" by executeReport's String.valueOf.
     */
    public RealmAsyncTask reportViewContent(@NonNull final Context context,
            @NonNull final Realm userRealm, final String source, final String contentId,
            @Nullable final HashMap<String, String> accountInfo) {
        final long endTimestamp = System.currentTimeMillis() / 1000;
        final long duration = endTimestamp - contentStartTime;
        final HashMap<String, String> baseParams = new HashMap<>();
        baseParams.put(TIMESTAMP_KEY, String.valueOf(endTimestamp));
        baseParams.put(EVENT_TYPE_KEY, EventType.VIEW_CONTENT);
        baseParams.put(DURATION_KEY, String.valueOf(duration));
        baseParams.put(SOURCE_KEY, source);
        baseParams.put(CONTENT_ID_KEY, contentId);
        return executeReport(context, userRealm, baseParams, accountInfo, new SimpleUploader());
    }

    /**
     * Works like contentStartTime but belongs to reportViewEvent, and it is independent of the
     * content timer.
     */
    private long eventStartTime = 0;

    public void markEventStart() {
        eventStartTime = System.currentTimeMillis() / 1000;
    }

    public RealmAsyncTask reportViewEvent(@NonNull final Context context,
            @NonNull final Realm userRealm, final String source, final String eventId,
            @Nullable final HashMap<String, String> accountInfo) {
        final long endTimestamp = System.currentTimeMillis() / 1000;
        final long duration = endTimestamp - eventStartTime;
        final HashMap<String, String> baseParams = new HashMap<>();
        baseParams.put(TIMESTAMP_KEY, String.valueOf(endTimestamp));
        baseParams.put(EVENT_TYPE_KEY, EventType.VIEW_EVENT);
        baseParams.put(DURATION_KEY, String.valueOf(duration));
        baseParams.put(SOURCE_KEY, source);
        baseParams.put(EVENT_ID_KEY, eventId);
        return executeReport(context, userRealm, baseParams, accountInfo, new SimpleUploader());
    }

    /**
     * Share events carry no duration, so no start mark is needed before this call.
     */
    public RealmAsyncTask reportShareContent(@NonNull final Context context,
            @NonNull final Realm userRealm, final String shareTo, final String contentId,
            @Nullable final HashMap<String, String> accountInfo) {
        final long endTimestamp = System.currentTimeMillis() / 1000;
        final HashMap<String, String> baseParams = new HashMap<>();
        baseParams.put(TIMESTAMP_KEY, String.valueOf(endTimestamp));
        baseParams.put(EVENT_TYPE_KEY, EventType.SHARE_CONTENT);
        baseParams.put(SHARE_TO_KEY, shareTo);
        baseParams.put(CONTENT_ID_KEY, contentId);
        return executeReport(context, userRealm, baseParams, accountInfo, new SimpleUploader());
    }

    public RealmAsyncTask reportShareEvent(@NonNull final Context context,
            @NonNull final Realm userRealm, final String shareTo, final String eventId,
            @Nullable final HashMap<String, String> accountInfo) {
        final long endTimestamp = System.currentTimeMillis() / 1000;
        final HashMap<String, String> baseParams = new HashMap<>();
        baseParams.put(TIMESTAMP_KEY, String.valueOf(endTimestamp));
        baseParams.put(EVENT_TYPE_KEY, EventType.SHARE_EVENT);
        baseParams.put(SHARE_TO_KEY, shareTo);
        baseParams.put(EVENT_ID_KEY, eventId);
        return executeReport(context, userRealm, baseParams, accountInfo, new SimpleUploader());
    }

    public RealmAsyncTask reportMsgArrival(@NonNull final Context context,
            @NonNull final Realm userRealm, final String messageId, final String clientId,
            final String appId, @Nullable final HashMap<String, String> accountInfo) {
        final long endTimestamp = System.currentTimeMillis() / 1000;
        final HashMap<String, String> baseParams = new HashMap<>();
        baseParams.put(TIMESTAMP_KEY, String.valueOf(endTimestamp));
        baseParams.put(EVENT_TYPE_KEY, EventType.MSG_ARRIVAL);
        baseParams.put("message_id", messageId);
        baseParams.put("client_id", clientId);
        // account_id joins country_code and mobile with no separator, so "86" and "123" give
        // "86123". A missing key adds the text "null" to the result.
        if (accountInfo != null) {
            baseParams.put("account_id",
                    accountInfo.get("country_code") + accountInfo.get("mobile"));
        }
        baseParams.put("app_id", appId);
        return executeReport(context, userRealm, baseParams, accountInfo, new SimpleUploader());
    }

    /**
     * Param keys shared by all instances.
     */
    private static String EVENT_TYPE_KEY = "event_type";
    private static String SOURCE_KEY = "source";
    private static String SHARE_TO_KEY = "share_to";
    private static String CONTENT_ID_KEY = "content_id";
    private static String EVENT_ID_KEY = "event_id";
    private static String DURATION_KEY = "duration";
    private static String RESOURCE_TYPE_KEY = "resource_type";
    private static String RESOURCE_ID_KEY = "resource_id";

    /**
     * Stores the params without starting an upload, because NoopUploader ignores the callback.
     */
    public RealmAsyncTask reportWithDefaultUploader(@NonNull Context context,
            @NonNull final Realm userRealm, @NonNull final HashMap<String, String> baseParams,
            @Nullable final HashMap<String, String> accountInfo) {
        return executeReport(context, userRealm, baseParams, accountInfo, new NoopUploader());
    }

    /**
     * Returns null, with nothing stored, when baseParams is null or empty. Otherwise it returns
     * the async task, which the caller can pass to cancelAll.
     */
    @Nullable
    public RealmAsyncTask executeReport(@NonNull final Context context,
            @NonNull final Realm userRealm, @NonNull final HashMap<String, String> baseParams,
            @Nullable final HashMap<String, String> accountInfo,
            @NonNull final UploadCallback uploadCallback) {
        if (baseParams == null || baseParams.size() == 0) {
            return null;
        }
        // The id is made before the transaction so that the same value keys the stored batch and
        // reaches the callback.
        final String reportId = UUID.randomUUID().toString();
        // Realm runs execute on a background thread with its own Realm and calls onSuccess only
        // after the write commits, so the uploader never receives an id whose batch is not yet
        // stored.
        return userRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Store the params as one batch under a fresh id
                uploadId = reportId;
                // Creates the batch with reportId as its primary key, then fills its entries list
                // one param at a time.
                ReportBatch batch = realm.createObject(ReportBatch.class, reportId);
                for (Map.Entry<String, String> entry : baseParams.entrySet()) {
                    String key = String.valueOf(entry.getKey());
                    // String.valueOf turns a null key or value into the text "null" instead of
                    // failing.
                    String value = String.valueOf(entry.getValue());
                    batch.realmGet$entries().add(new ReportParam(key, value));
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // accountInfo is passed through unchanged and may be null.
                uploadCallback.onReport(context, reportId, accountInfo);
            }
        });
    }

    private String uploadId = null;

    /**
     * Cancels each task that is not null and not already cancelled. A null or empty list does
     * nothing.
     */
    public static void cancelAll(@NonNull List<RealmAsyncTask> tasks) {
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        for (RealmAsyncTask task : tasks) {
            if (task != null) {
                if (!task.isCancelled()) {
                    task.cancel();
                }
            }
        }
    }

    public void startUpload(@NonNull Context context,
            @Nullable HashMap<String, String> accountInfo) {
        Intent intent = new Intent(context, StatisticsReportService.class);
        intent.setAction("cn.com.evsano.upload.all");
        // The account map is added as an extra only when it is present.
        if (accountInfo != null) {
            intent.putExtra("param_upload_user_map", accountInfo);
        }
        context.startService(intent);
    }

}
