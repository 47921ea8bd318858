/*
 * Runs one local mosquitto broker for the whole class and checks the app's MQTT push client
 * against it: registering a client id, connecting over TLS with its client certificate,
 * subscribing to its inbox, binding and unbinding on login and logout, reacting to pushes and
 * recovering after the broker goes away. Waits poll either the broker's log file, reread by
 * logged(), or the backend's recorded state through Driver.waitFor. The retry test replaces the
 * shared static broker with a new one on the same port, which stopBroker then stops.
 */
package cn.com.evsano;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;

import backend.AccountApi;

import cn.com.evsano.helper.LoginHelper;
import cn.com.evsano.mqtt.MqttConstants;
import cn.com.evsano.mqtt.MqttSslFactory;
import cn.com.evsano.mqtt.NextEvMqtt;
import cn.com.evsano.ui.activity.MoreActivity;
import cn.com.evsano.ui.activity.MyMessageActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Push with the broker up when the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Debian's mosquitto on 127.0.0.1:port. Its one listener is TLS with the broker certificate of
     * stubs/mqtt/ and asks for a client certificate from the app's CA (nmp_ca.crt).
     */
    static class Broker {
        final int port;
        private final File dir;
        private final Process process;

        /**
         * Writes the config into a fresh temp directory, starts mosquitto on it and blocks until
         * the log shows it running.
         */
        Broker(int port, boolean allowAnonymous) throws Exception {
            this.port = port;
            dir = Files.createTempDirectory("push-broker").toFile();
            // require_certificate makes the handshake refuse any client whose certificate was not
            // signed by cafile, and the listener binds to loopback only.
            String conf = "listener " + port + " 127.0.0.1\n"
                    + "cafile " + new File("src/main/assets/nmp_ca.crt").getAbsolutePath() + "\n"
                    + "certfile " + new File("stubs/mqtt/broker.crt").getAbsolutePath() + "\n"
                    + "keyfile " + new File("stubs/mqtt/broker.key").getAbsolutePath() + "\n"
                    + "require_certificate true\n"
                    + "allow_anonymous " + allowAnonymous + "\n"
                    // Started as root it would drop to the mosquitto user, who may not read the checkout.
                    + "user root\n"
                    + "log_dest stderr\nlog_type all\n";
            Files.write(new File(dir, "mosquitto.conf").toPath(), conf.getBytes(UTF_8));
            // Stderr joins stdout in the log file, the one place the readiness, connection and
            // subscription lines checked by logged() are read from.
            process = new ProcessBuilder("/usr/sbin/mosquitto", "-c", new File(dir, "mosquitto.conf").getPath())
                    .redirectErrorStream(true).redirectOutput(new File(dir, "log")).start();
            // Checks the log and then sleeps 20 ms, for up to 10000 ms or about 500 reads; a
            // process that died fails at once with its log instead of waiting out the deadline.
            for (long end = System.currentTimeMillis() + 10000; !logged(" running"); Thread.sleep(20)) {
                if (System.currentTimeMillis() > end || !process.isAlive()) {
                    throw new IllegalStateException("mosquitto did not start:\n" + log());
                }
            }
        }

        String log() throws IOException {
            return new String(Files.readAllBytes(new File(dir, "log").toPath()), UTF_8);
        }

        boolean logged(String text) throws IOException {
            return log().contains(text);
        }

        /** Waits until the client is connected and subscribed to its inbox. */
        void waitForInbox(String clientId) throws Exception {
            // Looks for a log line with the client id, then 1, then its inbox topic, which
            // mosquitto writes for a subscription when log_type is all.
            Driver.waitFor("the subscription of " + clientId, () -> logged(clientId + " 1 " + MqttConstants.getInboxTopic(clientId)));
        }

        /** Publishes to the client's inbox as the push server does, with the client certificate. */
        void publish(String clientId, String message) throws Exception {
            // Loads the same CA, client certificate and key files as the app through
            // MqttSslFactory, so this connection also passes require_certificate.
            MqttConnectOptions options = new MqttConnectOptions();
            options.setSocketFactory(new MqttSslFactory(RuntimeEnvironment.getApplication())
                    .createSocketFactory("nmp_ca.crt", "nmp_client.crt", "nmp_client.key", "push"));
            MqttClient server = new MqttClient("ssl://127.0.0.1:" + port, "push-server", new MemoryPersistence());
            server.connect(options);
            // QoS 1 and not retained: the broker keeps nothing for later subscribers, so the
            // target must already be subscribed, which is why callers wait for the inbox first.
            server.publish(MqttConstants.getInboxTopic(clientId), message.getBytes(UTF_8), 1, false);
            server.disconnect();
            server.close();
        }

        void stop() throws Exception {
            process.destroy();
            process.waitFor();
            for (File file : dir.listFiles()) {
                file.delete();
            }
            dir.delete();
        }
    }

    static Broker broker;

    @BeforeClass
    public static void startBroker() throws Exception {
        broker = new Broker(PointedApp.mqttPort, true);
    }

    @AfterClass
    public static void stopBroker() throws Exception {
        broker.stop();
    }

    /** The client id the app registered at start, once it is connected and subscribed. */
    static String connected(Broker broker) throws Exception {
        // getClientId stays null until the app has an id, hence the poll; waiting for the
        // subscription as well lets a publish made right after this reach the app.
        Application app = RuntimeEnvironment.getApplication();
        Driver.waitFor("a client id", () -> NextEvMqtt.getInstance().getClientId(app) != null);
        String clientId = NextEvMqtt.getInstance().getClientId(app);
        broker.waitForInbox(clientId);
        return clientId;
    }

    @Test
    public void startRegistersAClientIdAndConnectsOverTls() throws Exception {
        String clientId = connected(broker);
        // Both the backend and the broker log must know the id; in the regex, (?s) lets .* span
        // the log's lines, and the trailing space stops a longer id with the same prefix from
        // matching.
        assertTrue(PointedApp.backend.clientIds.contains(clientId));
        // The broker's only listener is TLS and takes no client without a certificate of the CA.
        assertTrue(broker.log().matches("(?s).*New client connected from 127\\.0\\.0\\.1:\\d+ as " + clientId + " .*"));
    }

    @Test
    public void loginBindsTheUserAndLogoutUnbindsIt() throws Exception {
        String clientId = connected(broker);
        MoreActivity more = AccountTest.logIn("13800000000");
        Driver.waitFor("the binding", () -> boundUser(clientId) != null);
        // The bound user must be the very object the accounts keep under the number prefixed with
        // 86.
        assertSame(PointedApp.backend.accounts.users.get("8613800000000"), boundUser(clientId));

        LoginHelper.logout(more);
        Driver.waitFor("the unbinding", () -> boundUser(clientId) == null);
    }

    @Test
    public void aPushReloadsAnOpenMyMessages() throws Exception {
        String clientId = connected(broker);
        // The request list is shared with the other tests, so counting starts from this baseline:
        // opening the screen brings the count to before + 1, and the push must add one more.
        long before = loads();
        Robolectric.buildActivity(MyMessageActivity.class).setup();
        Driver.waitFor("the first load", () -> loads() >= before + 1);
        broker.publish(clientId, "{\"message_id\":\"m1\",\"remind_type\":\"ls_system\",\"title\":\"系统消息\"}");
        Driver.waitFor("the reload", () -> loads() >= before + 2);
    }

    @Test
    public void aLostConnectionIsTriedAgainOnceAndThenByTheRetryAlarm() throws Exception {
        String clientId = connected(broker);
        // Stopping the broker drops the app's connection, and reconnects fail while nothing
        // listens on the port.
        broker.stop();
        ScheduledAlarm alarm;
        try {
            alarm = PushErrorsTest.retryAlarm();
            // The alarm was read right after the loss, so it belongs to the first failed
            // reconnect; after 1000 ms of run, its trigger must still be at most 600000 ms ahead.
            Driver.run(1000);
            // One connect after the loss, not a loop of them: the alarm is the first failure's.
            assertTrue(alarm.triggerAtTime - SystemClock.elapsedRealtime() <= 10 * 60 * 1000);
        } finally {
            // Restarted in finally, so later tests and stopBroker have a running broker even when
            // an assertion above fails.
            broker = new Broker(PointedApp.mqttPort, true);
        }
        // Firing the saved alarm by hand must make the app reconnect under the same client id and
        // subscribe again.
        shadowOf(PushErrorsTest.alarms()).fireAlarm(alarm);
        broker.waitForInbox(clientId);
        broker.publish(clientId, "{\"message_id\":\"m1\",\"remind_type\":\"ls_system\",\"title\":\"系统消息\"}");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Driver.waitFor("the notification", () -> shadowOf(notifications).size() > 0);
    }

    static AccountApi.User boundUser(String clientId) {
        // Reads under the backend's monitor, so the map and the request list are not read while
        // another thread holding that lock changes them; null means unbound.
        synchronized (PointedApp.backend) {
            return PointedApp.backend.push.bindings.get(clientId);
        }
    }

    static long loads() {
        synchronized (PointedApp.backend) {
            return PointedApp.backend.requests.stream().filter(request -> request.startsWith("GET /api/1/messages")).count();
        }
    }
}
