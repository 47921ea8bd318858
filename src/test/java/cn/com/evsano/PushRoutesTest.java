/*
 * Runs one broker for the whole class that accepts the app's connect, publishes a message of each
 * type to the app's inbox and follows it to the screen it opens. tap holds the common path:
 * publish, wait for the notification, send its PendingIntent, run MessagePushService on the
 * started intent and check the stack beneath. Each test then checks the screen class and the
 * extras it was given.
 */
package cn.com.evsano;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.com.evsano.mqtt.msg.MessagePushService;
import cn.com.evsano.ui.activity.ContentDetailActivity;
import cn.com.evsano.ui.activity.EventDetailActivity;
import cn.com.evsano.ui.activity.MainActivity;
import cn.com.evsano.ui.activity.MyMessageActivity;
import cn.com.evsano.ui.activity.WatchActivity;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A message on the inbox shows a notification; its tap opens the screen the message names, on top
 * of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRoutesTest {

    /**
     * Started once for the class and stopped after its last test; each test's app connects to it
     * on PointedApp.mqttPort.
     */
    static PushTest.Broker broker;

    @BeforeClass
    public static void startBroker() throws Exception {
        broker = new PushTest.Broker(PointedApp.mqttPort, true);
    }

    @AfterClass
    public static void stopBroker() throws Exception {
        broker.stop();
    }

    /** The user has left the app: its main screen is closed. */
    @Before
    public void leaveTheApp() {
        // Creating and then destroying the main screen leaves no main activity alive, so a tap
        // must start it again beneath the target.
        Robolectric.buildActivity(MainActivity.class).create().destroy();
    }

    /**
     * Publishes a message of the type and title, with the given field pairs, to the app's inbox and
     * taps the notification it shows; returns the screen the tap opened after checking that the
     * main screen is opened beneath it (Robolectric records the stack from its top).
     */
    static Intent tap(String type, String title, String... fields) throws Exception {
        Map<String, String> message = new HashMap<>();
        // A different id on every call, from nanoTime, so each published message is a new one.
        message.put("message_id", "m" + System.nanoTime());
        message.put("remind_type", type);
        message.put("title", title);
        // fields alternates names and values; an odd count would read past the array's end on its
        // last name.
        for (int i = 0; i < fields.length; i += 2) {
            message.put(fields[i], fields[i + 1]);
        }
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // PushTest.connected gives the client id the app connected with, so the message goes to
        // this app's inbox.
        broker.publish(PushTest.connected(broker), new Gson().toJson(message));
        // Exactly one notification: the message's own, as leaveTheApp starts each test with none
        // and every tap ends with none.
        Driver.waitFor("the notification", () -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(title, shadowOf(notification).getContentTitle());
        // Sending the content intent is what a tap on the notification does.
        notification.contentIntent.send();
        // Android's part: the tap starts MessagePushService, which handles the intent.
        Intent service;
        // Other services the app started are skipped until the MessagePushService intent is found.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!MessagePushService.class.getName().equals(service.getComponent().getClassName()));
        // Creates the IntentService and handles the intent on the test's thread, where Android
        // would use a worker thread.
        Robolectric.buildIntentService(MessagePushService.class, service).create().handleIntent();
        // Handling the tap clears the notification.
        assertEquals(0, shadowOf(notifications).size());
        // The first started activity is the top of the stack, the target screen; MainActivity
        // comes next, beneath it.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        return opened;
    }

    static void assertOpens(Class<?> screen, Intent opened) {
        assertEquals(screen.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aContentMessageOpensTheContent() throws Exception {
        // A content message's content_id reaches the screen as its id extra.
        Intent opened = tap("ls_content", "新文章", "content_id", "c1", "content_type", "article");
        assertOpens(ContentDetailActivity.class, opened);
        assertEquals("c1", opened.getStringExtra("id"));
        assertEquals("article", opened.getStringExtra("content_type"));
    }

    @Test
    public void aCommentOnContentOpensTheContent() throws Exception {
        // A comment names what it belongs to by resource_type and resource_id; for content it
        // opens the content screen with resource_id as the id.
        Intent opened = tap("ls_comment", "新回复", "resource_type", "content", "resource_id", "c2", "content_type", "video");
        assertOpens(ContentDetailActivity.class, opened);
        assertEquals("c2", opened.getStringExtra("id"));
        assertEquals("video", opened.getStringExtra("content_type"));
    }

    @Test
    public void anEventMessageOpensTheEvent() throws Exception {
        Intent opened = tap("ls_event", "新活动", "event_id", "e1");
        assertOpens(EventDetailActivity.class, opened);
        assertEquals("e1", opened.getStringExtra("id"));
    }

    @Test
    public void aCommentOnAnEventOpensTheEvent() throws Exception {
        // With resource_type event the same comment type opens the event screen instead.
        Intent opened = tap("ls_comment", "新回复", "resource_type", "event", "resource_id", "e2");
        assertOpens(EventDetailActivity.class, opened);
        assertEquals("e2", opened.getStringExtra("id"));
    }

    @Test
    public void aLiveStreamMessageOpensTheStream() throws Exception {
        // A live-stream message carries both the content id and the stream id through to
        // WatchActivity.
        Intent opened = tap("ls_livestream", "直播开始", "content_id", "c3", "live_stream_id", "ls1");
        assertOpens(WatchActivity.class, opened);
        assertEquals("c3", opened.getStringExtra("id"));
        assertEquals("ls1", opened.getStringExtra("live_stream_id"));
    }

    @Test
    public void aSystemMessageOpensMyMessages() throws Exception {
        // A system message passes its whole map on under PARAM_PUSH_DATA, so the description can
        // be read back from it.
        Intent opened = tap("ls_system", "系统消息", "description", "欢迎");
        assertOpens(MyMessageActivity.class, opened);
        assertEquals("欢迎", ((HashMap<?, ?>) opened.getSerializableExtra(MyMessageActivity.PARAM_PUSH_DATA)).get("description"));
    }
}
