/*
 * Drives the More, Settings and My Messages screens under Robolectric against the backend server
 * PointedApp starts, checking what each screen shows and which requests, dialogs, toasts and
 * service starts follow from its taps. Helper methods make and log in a user, read every text in a
 * window and wait, through Driver, until the server's answer is on screen. The tests then act on
 * views and compare the result with the backend's records of users, requests and files. The
 * backend is one object for the whole run, so a test that changes one of its settings puts it back
 * in a finally block.
 */
package cn.com.evsano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import backend.AccountApi;

import cn.com.evsano.app.api.HostConfig;
import cn.com.evsano.common.prefs.UserPrefs;
import cn.com.evsano.common.util.FileUtils;
import cn.com.evsano.helper.LoginHelper;
import cn.com.evsano.mqtt.msg.MessagePushService;
import cn.com.evsano.ui.activity.FeedBackActivity;
import cn.com.evsano.ui.activity.MoreActivity;
import cn.com.evsano.ui.activity.MyMessageActivity;
import cn.com.evsano.ui.activity.MyNextEvActivity;
import cn.com.evsano.ui.activity.SettingsActivity;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadMonitor;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    /** A new user with the given credit, logged in; the More screen they then open. */
    static MoreActivity openMoreAs(String mobile, int credit) throws Exception {
        // Users are keyed by country code plus mobile, which is why the tests later look this one
        // up as "86" + mobile; name and credit are set on the server's record before logging in,
        // so the profile the screen loads carries them.
        AccountApi.User user = PointedApp.backend.accounts.newUser("86", mobile);
        user.name = "小刚";
        user.credit = credit;
        AccountTest.logIn(mobile);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // The screen fetches the profile after setup, so without this wait callers would read the
        // views before the profile reaches them.
        Driver.waitFor("the profile", () -> texts(more).contains("积分:" + credit));
        return more;
    }

    static List<String> texts(Activity activity) {
        // Starting from the decor view covers the whole activity window and not only its content
        // view; dialogs have windows of their own and are read separately, as findUpdate does.
        return Driver.texts(activity.getWindow().getDecorView());
    }

    static Button checkIn(MoreActivity more) {
        return (Button) more.findViewById(R.id.more_check_in);
    }

    static void waitForToast(String text) throws Exception {
        // Only the latest toast is compared, so once another toast has been shown an older one
        // with the same text no longer satisfies the wait.
        Driver.waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next MessagePushService intent the app started, other services skipped. */
    static Intent startedPushService() {
        // Each getNextStartedService call takes an intent off Robolectric's record, so the
        // services skipped here are consumed and a later call will not see them; the loop stops
        // when the record is empty.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (MessagePushService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        throw new AssertionError("no MessagePushService started");
    }

    /** The update dialog Settings shows once the server answers. */
    static AlertDialog findUpdate(SettingsActivity settings) throws Exception {
        // The click starts the version check; the dialog counts only once it is showing and holds
        // the update text the backend serves, so an older dialog left on the activity is not taken
        // for it.
        settings.findViewById(R.id.layout_check_update).performClick();
        Driver.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Driver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("1. 直播间支持弹幕\n2. 修复已知问题"));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void moreShowsTheProfileAndChecksInOnce() throws Exception {
        String mobile = AccountTest.newNumber();
        List<String> requests = PointedApp.backend.requests;
        // The request count before the screen opens, so the later search looks only at requests
        // made from here on and not at those of earlier tests on the shared backend.
        int sent = requests.size();
        MoreActivity more = openMoreAs(mobile, 120);
        // The profile texts checked here follow from the name and the credit of 120 set on the
        // server record.
        assertTrue(texts(more).containsAll(Arrays.asList("小刚", "等级：2", "距下一等级还差80积分")));
        Driver.waitFor("the check-in status", () -> {
            // The backend object is locked while the list is read, so the sublist view and its
            // stream do not interleave with a request being recorded.
            synchronized (PointedApp.backend) {
                return requests.subList(sent, requests.size()).stream().anyMatch(request -> request.startsWith("GET /api/1/credit/checkin_status"));
            }
        });
        // Gives the status reply time to reach the button before its label is checked.
        Driver.run(300);
        // The status call carried the user's token, so the visit kept the user logged in.
        assertTrue(LoginHelper.isLoggedIn(more));
        assertEquals("签到", checkIn(more).getText().toString());

        checkIn(more).performClick();
        // A check-in adds 5, taking the credit from 120 to the 125 that both the profile and the
        // server's record must then show.
        waitForToast("签到成功   +5积分");
        Driver.waitFor("the new credit", () -> texts(more).contains("积分:125"));
        assertEquals("已签到", checkIn(more).getText().toString());
        assertEquals(125, PointedApp.backend.accounts.users.get("86" + mobile).credit);
    }

    @Test
    public void checkingInTwiceInADayAddsTheCreditOnce() throws Exception {
        String mobile = AccountTest.newNumber();
        MoreActivity first = openMoreAs(mobile, 0);
        // A second More screen, opened before the first checks in, still offers the check-in.
        MoreActivity second = Robolectric.buildActivity(MoreActivity.class).setup().get();
        Driver.waitFor("the second profile", () -> texts(second).contains("积分:0"));

        checkIn(first).performClick();
        waitForToast("签到成功   +5积分");
        // The second screen still holds the status it loaded before the first check-in, so its tap
        // reaches the server, which refuses it; the credit stays at 5, up from 0 only once.
        checkIn(second).performClick();
        waitForToast("今日已签到");
        assertEquals(5, PointedApp.backend.accounts.users.get("86" + mobile).credit);

        // The first screen now knows it has checked in, so its tap shows a toast without sending
        // anything, which the unchanged request count proves.
        int requests = PointedApp.backend.requests.size();
        checkIn(first).performClick();
        waitForToast("今天已经签到过了");
        assertEquals(requests, PointedApp.backend.requests.size());
    }

    @Test
    public void aCheckInWithATokenTheServerRejectsAsksToLogInAgain() throws Exception {
        String mobile = AccountTest.newNumber();
        MoreActivity more = openMoreAs(mobile, 0);
        // The session ends while the screen is open.
        HashMap<String, String> user = UserPrefs.getInstance().getMessage(more);
        // Only the stored token changes; the device still counts the user as logged in until the
        // server refuses the check-in.
        user.put("access_token", "expired");
        UserPrefs.getInstance().saveMessage(more, user);

        checkIn(more).performClick();
        Driver.waitFor("the log-in-again dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Driver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("登录已失效，请重新登录"));
        // The refusal logs the user out and the check-in adds nothing, so the credit stays at the
        // 0 set when the user was made.
        assertFalse(LoginHelper.isLoggedIn(more));
        assertEquals(0, PointedApp.backend.accounts.users.get("86" + mobile).credit);
    }

    @Test
    public void settingsFindsAnUpdateAndTheDownloadNotThisAppIsDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android's part: FileDownloader's download service (its own process on a device) is bound as the app asks.
        FileDownloadService.SeparateProcessService service = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // Any bindService for this intent now gets the binder of the service built just above, so
        // the downloader talks to it in this process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, bind.getComponent().getClassName()), service.onBind(bind));
        // A one-element array lets the anonymous monitor hand the finished task back to the test;
        // it is set back to null before each wait for a new task.
        final BaseDownloadTask[] over = new BaseDownloadTask[1];
        FileDownloadMonitor.setGlobalMonitor(new FileDownloadMonitor.IMonitor() {
            public void onRequestStart(int count, boolean serial, FileDownloadListener listener) { }
            public void onRequestStart(BaseDownloadTask task) { }
            public void onTaskBegin(BaseDownloadTask task) { }
            public void onTaskStarted(BaseDownloadTask task) { }
            // Called when a task ends, whether it completed or failed; the test tells which from
            // the task's status.
            public void onTaskOver(BaseDownloadTask task) {
                over[0] = task;
            }
        });
        try {
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            assertEquals("1.0.1", ((TextView) settings.findViewById(R.id.txt_version)).getText().toString());
            // The backend offers 1.0.2 against the installed 1.0.1, so the check finds an update,
            // and with the supported minimum at 1 the cancel button stays visible.
            AlertDialog update = findUpdate(settings);
            assertEquals(View.VISIBLE, update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            // A download that fails can be confirmed again.
            byte[] served = PointedApp.backend.files.remove("evsano-1.0.2.apk");
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // With the file gone from the backend the task ends in error, and the same dialog's
            // confirm button is then pressed again.
            Driver.waitFor("the download to fail", () -> over[0] != null);
            assertEquals(FileDownloadStatus.error, over[0].getStatus());
            // The file goes back and the slot is cleared, so the next wait sees only the second
            // task's end.
            PointedApp.backend.files.put("evsano-1.0.2.apk", served);
            over[0] = null;
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // The download is saved as lifestyle.apk in the app's download folder, whatever name
            // the served file has.
            File apk = new File(FileUtils.getStorageDir(settings, "download"), "lifestyle.apk");
            // Waiting until the file is gone, not only until the task ends, covers the step after
            // the download that removes it.
            Driver.waitFor("the download to end", () -> over[0] != null && !apk.exists());
            assertEquals(FileDownloadStatus.completed, over[0].getStatus());
            assertTrue(PointedApp.backend.requests.contains("GET /files/evsano-1.0.2.apk"));
            // Not this app's package: deleted rather than handed to the installer.
            assertNull(shadowOf(settings).getNextStartedActivity());
        } finally {
            // The global monitor would otherwise outlive this test and keep writing into its
            // array.
            FileDownloadMonitor.releaseGlobalMonitor();
        }
    }

    @Test
    public void aForcedUpdateHasNoCancelButton() throws Exception {
        // The app (version code 2) is below the oldest version still supported.
        PointedApp.backend.more.minVersionCode = 3;
        try {
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            AlertDialog update = findUpdate(settings);
            // The forced update hides the negative button, leaving confirm as the only way out of
            // the dialog.
            assertEquals(View.GONE, update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            assertEquals(View.VISIBLE, update.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        } finally {
            // The backend is shared by every test in the run, so the minimum goes back to 1 even
            // when an assertion above fails.
            PointedApp.backend.more.minVersionCode = 1;
        }
    }

    @Test
    public void myMessagesListsPagesAndShowsTheEmptyViewForAUserWithNone() throws Exception {
        String mobile = AccountTest.newNumber();
        // This user only has to exist; messages are keyed like users, by country code plus mobile.
        PointedApp.backend.accounts.newUser("86", mobile);
        List<Map<String, String>> seeded = new ArrayList<>();
        // Seeds 25 messages numbered from 25 down to 1, so seeded.get(0) is message 25 and the
        // first row is expected to show it; message i was published i minutes ago, e.g. message 25
        // at 25 * 60000 ms before now.
        for (int i = 25; i >= 1; i--) {
            Map<String, String> message = new HashMap<>();
            message.put("scenario", "ls_system");
            message.put("title", "通知" + i);
            message.put("description", "第" + i + "条通知");
            message.put("url", PointedApp.backend.url() + "/share/n" + i);
            message.put("publish_time", String.valueOf(System.currentTimeMillis() - i * 60000L));
            seeded.add(message);
        }
        PointedApp.backend.more.messages.put("86" + mobile, seeded);
        AccountTest.logIn(mobile);

        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        RecyclerView list = (RecyclerView) messages.findViewById(R.id.my_message_list);
        // The first page holds 20 of the 25 messages; scrolling to its last row, position 19,
        // loads the other 5.
        Driver.waitFor("the first page", () -> list.getAdapter().getItemCount() == 20);
        // Lets the rows bind before their texts are read.
        Driver.run(200);
        assertTrue(texts(messages).containsAll(Arrays.asList("通知25", "第25条通知")));
        list.scrollToPosition(19);
        Driver.waitFor("the second page", () -> list.getAdapter().getItemCount() == 25);

        // Back at the top so that position 0 has a view holder to click; its tap starts
        // MessagePushService with that message's own map.
        list.scrollToPosition(0);
        Driver.run(200);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = startedPushService();
        assertEquals(MessagePushService.ACTION_MESSAGE_BUSINESS, open.getAction());
        assertEquals(seeded.get(0), open.getSerializableExtra(MessagePushService.EXTRA_MESSAGE_DATA));

        // A second user with no seeded messages gets an empty list, and the screen shows its empty
        // view instead of rows.
        LoginHelper.logout(messages);
        String other = AccountTest.newNumber();
        PointedApp.backend.accounts.newUser("86", other);
        AccountTest.logIn(other);
        MyMessageActivity none = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        Driver.waitFor("the empty view", () -> texts(none).contains("暂无消息"));
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.my_message_list)).getAdapter().getItemCount());
    }

    @Test
    public void aPushedSystemMessageOpensAsItsRowWould() throws Exception {
        // The pushed data names its type under remind_type, as MQTT messages do, while the listed
        // rows use scenario.
        HashMap<String, String> pushed = new HashMap<>();
        pushed.put("remind_type", "ls_system");
        pushed.put("url", PointedApp.backend.url() + "/share/welcome");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyMessageActivity.class).putExtra(MyMessageActivity.PARAM_PUSH_DATA, pushed);
        // Setting up the activity with push data is enough: it starts the push service itself,
        // passing on the type and the same map.
        Robolectric.buildActivity(MyMessageActivity.class, intent).setup();
        Intent open = startedPushService();
        assertEquals(MessagePushService.ACTION_MESSAGE_BUSINESS, open.getAction());
        assertEquals("ls_system", open.getStringExtra(MessagePushService.EXTRA_MESSAGE_TYPE));
        assertEquals(pushed, open.getSerializableExtra(MessagePushService.EXTRA_MESSAGE_DATA));
    }

    @Test
    public void theFeedbackAndMyNextEvPagesOpen() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.layout_feedback).performClick();
        assertTrue(texts(Screens.open(settings, FeedBackActivity.class)).contains("意见反馈"));
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.more_my_nextev_contain).performClick();
        MyNextEvActivity page = Screens.open(more, MyNextEvActivity.class);
        assertTrue(texts(page).contains("我的Next EV"));
        // The back arrow, after the title
        ((Toolbar) page.findViewById(R.id.toolbar)).getChildAt(1).performClick();
        // The arrow finishes the page rather than starting another screen.
        assertTrue(page.isFinishing());
    }

    @Test
    public void theDebugMenuOnTheVersionTextSavesAHostThatHostConfigReturns() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View version = settings.findViewById(R.id.txt_version);
        // Five taps come before the long click, which then opens the debug menu as a bottom sheet.
        for (int i = 0; i < 5; i++) {
            version.performClick();
        }
        version.performLongClick();
        BottomSheetDialog menu = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());

        // Each environment switch fills its own field.
        ((Spinner) menu.findViewById(R.id.debug_mqtt_switch)).setSelection(2, false);
        Driver.run(100);
        assertEquals(HostConfig.getAppHostForEnv("test"), ((EditText) menu.findViewById(R.id.debug_mqtt)).getText().toString());

        ((EditText) menu.findViewById(R.id.debug_http)).setText("http://10.0.2.2:8080");
        // Saving the HTTP field sets the message host, the same setting PointedApp writes with
        // setMsgEnv, so HostConfig returns the new value at once.
        menu.findViewById(R.id.debug_http_save).performClick();
        assertEquals("http://10.0.2.2:8080", HostConfig.getMsgHost(RuntimeEnvironment.getApplication()));
    }
}
