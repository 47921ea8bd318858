/*
 * Runs report uploads on IntentService's worker thread. onHandleIntent opens a Realm and gathers
 * either the batch named by the intent or every stored batch. It hands them, with the user map, to
 * upload, which builds one JSON body and posts it to the stats host. Only a reply whose
 * result_code is success leads deleteBatches to remove those same ids. upload's callback also uses
 * the Realm opened in onHandleIntent, so that callback has to finish before the finally block
 * closes it.
 */
package cn.com.evsano.statistics;

import android.app.IntentService;
import android.content.Intent;

import cn.com.evsano.app.api.HostConfig;
import cn.com.evsano.common.json.GsonUtils;
import cn.com.evsano.common.network.http.HttpClient;
import cn.com.evsano.common.util.DeviceUtils;
import cn.com.evsano.model.NextEVModel;
import cn.com.evsano.statistics.model.ReportBatch;
import cn.com.evsano.statistics.model.ReportParam;

import com.google.gson.JsonParseException;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads stored report batches, one intent at a time on the worker thread: a single batch
 * (SimpleUploader) or all of them (EventReporter.startUpload). Batches are deleted only after the
 * server answers "success"; on any failure they stay for the next upload.
 */
public class StatisticsReportService extends IntentService {

    private static final String ACTION_UPLOAD_SIMPLE = "cn.com.evsano.upload.simple";
    private static final String ACTION_UPLOAD_ALL = "cn.com.evsano.upload.all";
    private static final String EXTRA_UPLOAD_ID = "param_upload_id";
    private static final String EXTRA_USER_MAP = "param_upload_user_map";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public StatisticsReportService() {
        super(StatisticsReportService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The system may pass a null intent when it restarts the service, and then there is
        // nothing to upload.
        if (intent == null) {
            return;
        }
        // A Realm instance belongs to the thread that opened it. This one is opened on the worker
        // thread and closed in finally on every path.
        Realm realm = Realm.getDefaultInstance();
        try {
            List<ReportBatch> batches = new ArrayList<>();
            //noinspection unchecked
            HashMap<String, String> user = (HashMap<String, String>) intent.getSerializableExtra(EXTRA_USER_MAP);
            if (ACTION_UPLOAD_SIMPLE.equals(intent.getAction())) {
                // Already gone when an earlier "all" upload took it.
                ReportBatch batch = realm.where(ReportBatch.class)
                        .equalTo("batchId", intent.getStringExtra(EXTRA_UPLOAD_ID)).findFirst();
                if (batch != null) {
                    batches.add(batch);
                }
            } else if (ACTION_UPLOAD_ALL.equals(intent.getAction())) {
                // findAll returns managed objects, which stay readable only while realm is open.
                batches.addAll(realm.where(ReportBatch.class).findAll());
            }
            // An intent whose action matches neither case, or a batch that is already gone, ends
            // here without any request.
            if (!batches.isEmpty()) {
                upload(realm, batches, user);
            }
        } finally {
            realm.close();
        }
    }

    /**
     * Body: {"batches":[{"batch_id":..., "params":{key:value,...}},...], "user":{...}, "device_id":...}.
     * HttpClient.post runs the call and the callback on this thread.
     */
    private void upload(final Realm realm, List<ReportBatch> batches, HashMap<String, String> user) {
        // The ids are collected before sending, so the delete after the reply removes exactly the
        // batches that were sent and not ones stored meanwhile.
        final List<String> batchIds = new ArrayList<>();
        List<Map<String, Object>> items = new ArrayList<>();
        for (ReportBatch batch : batches) {
            HashMap<String, String> params = new HashMap<>();
            // Each entry is cast to ReportParam. If a key repeats within a batch, the last value
            // wins.
            for (Object entry : batch.realmGet$entries()) {
                ReportParam param = (ReportParam) entry;
                params.put(param.realmGet$key(), param.realmGet$value());
            }
            Map<String, Object> item = new HashMap<>();
            item.put("batch_id", batch.realmGet$batchId());
            item.put("params", params);
            items.add(item);
            batchIds.add(batch.realmGet$batchId());
        }
        Map<String, Object> body = new HashMap<>();
        body.put("batches", items);
        // A missing user map is sent as {} rather than as null.
        body.put("user", user != null ? user : new HashMap<String, String>());
        body.put("device_id", DeviceUtils.getDeviceId(this));

        HttpClient.getInstance().post(this, HostConfig.getStatsHost(this) + "/api/1/stats",
                RequestBody.create(JSON, GsonUtils.toJson(body)), null, null, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // No network, bad host or I/O error: the batches stay stored.
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            // A status outside 2xx leaves the batches stored, and finally still
                            // closes the response.
                            if (!response.isSuccessful()) {
                                return;
                            }
                            NextEVModel<?> model = GsonUtils.fromResponse(response, NextEVModel.class);
                            // Example: a reply of {"result_code":"success"} deletes the batches.
                            // Any other code, or a body that parses to null, keeps them.
                            if (model != null && NextEVModel.SUCCESS.equals(model.result_code)) {
                                deleteBatches(realm, batchIds);
                            }
                        } catch (JsonParseException e) {
                            // Not JSON: treated as a failure.
                        } finally {
                            response.close();
                        }
                    }
                });
    }

    private void deleteBatches(Realm realm, final List<String> batchIds) {
        // Runs on the same Realm and thread that onHandleIntent opened, since the callback comes
        // back on the worker thread before realm.close.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (String batchId : batchIds) {
                    // Deletes by query for each id, so an id that no longer exists deletes
                    // nothing, and every stored copy of an id goes.
                    realm.where(ReportBatch.class).equalTo("batchId", batchId).findAll()
                            .deleteAllFromRealm();
                }
            }
        });
    }
}
