/*
 * Checks the statistics path: reported events become ReportBatch rows in Realm, and
 * StatisticsReportService, started by the app with the ALL or SIMPLE action, uploads them to the
 * backend and deletes what was uploaded. Each test captures the service intent the app started,
 * runs the service by hand with runService, then compares the Realm rows (stored) with what the
 * backend kept (received). The backend files batches under the device id and profile id, so the
 * @Before method pins the device id.
 */
package cn.com.evsano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import backend.BackendServer;

import cn.com.evsano.common.util.DeviceUtils;
import cn.com.evsano.statistics.StatisticsManager;
import cn.com.evsano.statistics.StatisticsReportService;
import cn.com.evsano.statistics.events.EventReporter;
import cn.com.evsano.statistics.model.ReportBatch;
import cn.com.evsano.statistics.model.ReportParam;

import com.google.gson.JsonObject;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /**
     * Actions the app starts the service with: ALL uploads every stored batch, and SIMPLE uploads
     * the batch named by the param_upload_id extra.
     */
    static final String ALL = "cn.com.evsano.upload.all";
    static final String SIMPLE = "cn.com.evsano.upload.simple";

    /** Robolectric has no IMEI or ANDROID_ID, and DeviceUtils would make up a new id on each call. */
    @Before
    public void setAndroidId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    /** The last intent the app has started the service with for this action. */
    static Intent lastUpload(String action) throws Exception {
        // A one-element array, because the lambda can only write through an effectively final
        // reference.
        Intent[] found = new Intent[1];
        Driver.waitFor("an upload intent", () -> {
            // Drains every started-service intent on each poll and keeps the last one with this
            // action; intents with other actions are dropped and no later call can find them.
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (action.equals(intent.getAction())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The host's part: runs the IntentService on the intent until it stops itself. */
    static void runService(Intent intent) throws Exception {
        // Uses flags 0 and start id 1; the IntentService handles the intent on its worker thread,
        // so the wait ends only when it calls stopSelf.
        ServiceController<StatisticsReportService> service =
                Robolectric.buildService(StatisticsReportService.class, intent).create().startCommand(0, 1);
        Driver.waitFor("the upload to end", () -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    /** Ids of the stored batches of this event type. */
    static List<String> stored(String eventType) {
        List<String> ids = new ArrayList<>();
        for (ReportBatch batch : Realm.getDefaultInstance().where(ReportBatch.class).findAll()) {
            // A batch matches through its event_type entry; a batch holding two matching entries
            // would be listed twice.
            for (Object entry : batch.entries) {
                if ("event_type".equals(((ReportParam) entry).key) && eventType.equals(((ReportParam) entry).value)) {
                    ids.add(batch.batchId);
                }
            }
        }
        return ids;
    }

    /** The new batch of this event type once it is stored. */
    static String storedNew(String eventType, List<String> before) throws Exception {
        List<String> ids = new ArrayList<>();
        Driver.waitFor("a stored " + eventType, () -> {
            // Rebuilt on every poll, so ids holds exactly the current batches not in before, and
            // the first of them is returned.
            ids.clear();
            ids.addAll(stored(eventType));
            ids.removeAll(before);
            return !ids.isEmpty();
        });
        return ids.get(0);
    }

    /** The batch with this id as the stand-in keeps it for the user, or null. */
    static JsonObject received(String profileId, String batchId) {
        // The backend's key is the device id, a slash and the profile id, so an upload without a
        // user is looked up with an empty profile id.
        String device = DeviceUtils.getDeviceId(RuntimeEnvironment.getApplication());
        for (JsonObject batch : PointedApp.backend.stats.getOrDefault(device + "/" + profileId, new ArrayList<>())) {
            if (batchId.equals(batch.get("batch_id").getAsString())) {
                return batch;
            }
        }
        return null;
    }

    @Test
    public void aLaunchIsStoredThenUploadedAndDeleted() throws Exception {
        // The ALL intent from app start is captured before the launch event exists, and is
        // replayed once the event is stored.
        Intent startUpload = lastUpload(ALL);
        List<String> before = stored("launch_app");
        FeedTest.openFeed();
        String launch = storedNew("launch_app", before);

        runService(startUpload);
        assertEquals("launch_app", received("", launch).getAsJsonObject("params").get("event_type").getAsString());
        assertFalse(stored("launch_app").contains(launch));
    }

    @Test
    public void aFailedUploadKeepsTheBatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HashMap<String, String> user = new HashMap<>();
        user.put("profile_id", "u2");
        StatisticsManager.getInstance().getReporter().reportShareContent(app, Realm.getDefaultInstance(), "wechat", "c1", user);
        Intent upload = lastUpload(SIMPLE);
        // The SIMPLE intent names the share batch that was just stored.
        String share = upload.getStringExtra("param_upload_id");

        int port = PointedApp.backend.port();
        // With the backend down the upload fails, and the batch must stay in Realm.
        PointedApp.backend.stop();
        try {
            runService(upload);
            assertTrue(stored("share_content").contains(share));
        } finally {
            // Restarted on the same port from the same data file in finally, so later tests have a
            // backend even if the assertion fails.
            PointedApp.backend = new BackendServer(port, new File("stubs/backend/data.json"));
        }
        // Running the same intent again with the backend up uploads the kept batch, files it under
        // u2 and deletes it.
        runService(upload);
        assertNotNull(received("u2", share));
        assertFalse(stored("share_content").contains(share));
    }

    @Test
    public void uploadAllSendsEveryStoredBatchWithTheUserMap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EventReporter reporter = StatisticsManager.getInstance().getReporter();
        List<String> launches = stored("launch_app");
        List<String> exits = stored("exit_app");
        reporter.reportLaunch(app, Realm.getDefaultInstance(), null);
        reporter.reportExit(app, Realm.getDefaultInstance(), null);
        String launch = storedNew("launch_app", launches);
        String exit = storedNew("exit_app", exits);

        HashMap<String, String> user = new HashMap<>();
        user.put("profile_id", "u1");
        // The user map given to startUpload goes out with every batch, so both land under profile
        // u1.
        reporter.startUpload(app, user);
        runService(lastUpload(ALL));
        for (String id : new String[]{launch, exit}) {
            assertEquals("u1", received("u1", id).getAsJsonObject("user").get("profile_id").getAsString());
        }
        // An ALL upload empties the whole store, not just the two new batches.
        assertTrue(Realm.getDefaultInstance().where(ReportBatch.class).findAll().isEmpty());
        assertNull(received("", launch));
    }
}
