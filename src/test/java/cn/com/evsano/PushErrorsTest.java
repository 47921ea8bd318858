/*
 * Starts the app with no broker on its port, waits for the retry alarm it sets after the failed
 * connect, then puts a broker there and fires that alarm through Robolectric's AlarmManager
 * shadow. Three cases follow: a broker that takes the new connect and delivers one message, one
 * that rejects the client id, and one that refuses the connection. RejectingBroker reads just
 * enough of an MQTT CONNECT packet to keep the client id, then answers with a fixed CONNACK.
 */
package cn.com.evsano;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;

import cn.com.evsano.mqtt.NextEvMqtt;
import cn.com.evsano.mqtt.RestartConnectReceiver;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The connect failures the app handles. Nothing listens on the broker port when the app starts, so
 * its first connect fails and it sets its retry alarm; each test then puts a broker there and lets
 * the alarm go off.
 */
@RunWith(RobolectricTestRunner.class)
public class PushErrorsTest {

    /**
     * A broker that answers every CONNECT with "identifier rejected" (return code 2) and keeps the
     * client ids it was sent. It uses the broker certificate of stubs/mqtt/.
     */
    static class RejectingBroker implements Closeable {
        /**
         * Written from the broker's thread and read by the test, hence a copy-on-write list.
         */
        final List<String> clientIds = new CopyOnWriteArrayList<>();
        private final ServerSocket server;

        RejectingBroker(int port) throws Exception {
            // Strips the PEM header and footer lines and all whitespace, leaving the Base64 of a
            // PKCS#8 key.
            String pem = new String(Files.readAllBytes(Paths.get("stubs/mqtt/broker.key")), UTF_8).replaceAll("-----[A-Z ]+-----|\\s", "");
            // An in-memory keystore holds the key and its certificate under the password broker,
            // and the key managers of the TLS context are built from it.
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(null, null);
            try (FileInputStream certificate = new FileInputStream("stubs/mqtt/broker.crt")) {
                keys.setKeyEntry("broker", KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem))),
                        "broker".toCharArray(), new Certificate[]{CertificateFactory.getInstance("X.509").generateCertificate(certificate)});
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, "broker".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            // No trust managers or random source are given, so the defaults apply; the broker only
            // has to present its own certificate.
            tls.init(keyManagers.getKeyManagers(), null, null);
            // Listens on loopback only, with a backlog of 5, on the port the app is pointed at.
            server = tls.getServerSocketFactory().createServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
            new Thread(this::serve).start();
        }

        private void serve() {
            // Serves one connection at a time until close() shuts the server socket; accept then
            // throws, the exception is caught and the loop test ends it.
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    // The fixed header's first byte, the packet type, is skipped; the remaining
                    // length follows in one to four bytes, each with its high bit set while
                    // another byte follows.
                    in.readByte();
                    while ((in.readByte() & 0x80) != 0) {
                        // the remaining length
                    }
                    // The protocol name carries a two-byte length, so for MQTT the short reads 4
                    // and 4 + 4 bytes are skipped.
                    in.skipBytes(in.readUnsignedShort() + 4); // protocol name, level, flags, keep alive
                    // The payload starts with the client id, also prefixed by a two-byte length.
                    byte[] clientId = new byte[in.readUnsignedShort()];
                    in.readFully(clientId);
                    clientIds.add(new String(clientId, UTF_8));
                    // CONNACK type byte 0x20, remaining length 2, then the flags byte 0 and the
                    // return code.
                    socket.getOutputStream().write(new byte[]{0x20, 2, 0, 2});
                    // Reads until the client closes, giving up after 5 s of silence so that a
                    // client which stays connected does not hold up the next one.
                    socket.setSoTimeout(5000);
                    while (in.read() != -1) {
                        // until the client closes
                    }
                } catch (IOException e) {
                    // closed, or the client went away
                }
            }
        }

        @Override
        public void close() throws IOException {
            server.close();
        }
    }

    static String clientId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The client id exists only once the app's MQTT start-up has made it, so it is waited for
        // before being read.
        Driver.waitFor("a client id", () -> NextEvMqtt.getInstance().getClientId(app) != null);
        return NextEvMqtt.getInstance().getClientId(app);
    }

    static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /** The alarm the app sets to connect again after the broker could not be reached. */
    static ScheduledAlarm retryAlarm() throws Exception {
        Driver.waitFor("the retry alarm", () -> restartAlarm() != null);
        return restartAlarm();
    }

    /** Paho's keep-alive alarm of a connected app stands beside it. */
    private static ScheduledAlarm restartAlarm() {
        // Picks the alarm by the action of its saved PendingIntent; alarms without a PendingIntent
        // are skipped because they have no intent to read.
        return shadowOf(alarms()).getScheduledAlarms().stream().filter(alarm -> alarm.operation != null
                && "cn.com.evsano.restart.connect".equals(shadowOf(alarm.operation).getSavedIntent().getAction())).findFirst().orElse(null);
    }

    @Test
    public void anUnreachableBrokerIsTriedAgainTenMinutesLater() throws Exception {
        String clientId = clientId();
        ScheduledAlarm alarm = retryAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(RestartConnectReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The alarm is set 10 minutes ahead when it is made, and some time passes before this
        // read, so anything above 9 minutes and up to 10 (540000 to 600000 ms) counts.
        long delay = alarm.triggerAtTime - SystemClock.elapsedRealtime();
        assertTrue(delay + " ms", delay > 9 * 60 * 1000 && delay <= 10 * 60 * 1000);

        // With true this broker takes the app's connect without a user name and password, unlike
        // the refusing one made with false further down.
        PushTest.Broker broker = new PushTest.Broker(PointedApp.mqttPort, true);
        try {
            shadowOf(alarms()).fireAlarm(alarm);
            // The fired alarm goes to RestartConnectReceiver, which connects again; the wait ends
            // once the client with this id is on the broker.
            broker.waitForInbox(clientId);
            // Only the client of this connect takes the message, not the one of the failed connect.
            broker.publish(clientId, "{\"message_id\":\"m1\",\"remind_type\":\"ls_system\",\"title\":\"系统消息\"}");
            NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            Driver.waitFor("the notification", () -> shadowOf(notifications).size() > 0);
            // Leaves time for a second delivery to show up before counting; exactly one
            // notification is allowed.
            Driver.run(500);
            assertEquals(1, shadowOf(notifications).size());
        } finally {
            broker.stop();
        }
    }

    @Test
    public void aRejectedClientIdIsReplacedByANewOne() throws Exception {
        String first = clientId();
        ScheduledAlarm alarm = retryAlarm();
        try (RejectingBroker broker = new RejectingBroker(PointedApp.mqttPort)) {
            shadowOf(alarms()).fireAlarm(alarm);
            // After the rejection the app connects again with an id it made anew, while the first
            // connect must still have used the original.
            Driver.waitFor("a connect with another client id", () -> broker.clientIds.stream().anyMatch(id -> !id.equals(first)));
            assertEquals(first, broker.clientIds.get(0));
        }
        String now = NextEvMqtt.getInstance().getClientId(RuntimeEnvironment.getApplication());
        assertNotEquals(first, now);
        // The new id has also been sent to the backend, which keeps a record of client ids.
        assertTrue(PointedApp.backend.clientIds.contains(now));
    }

    @Test
    public void aClientTheBrokerRefusesConnectsAgainByTheRetryAlarm() throws Exception {
        ScheduledAlarm alarm = retryAlarm();
        // This broker takes only clients with a user name and password; the app has none.
        PushTest.Broker broker = new PushTest.Broker(PointedApp.mqttPort, false);
        try {
            shadowOf(alarms()).fireAlarm(alarm);
            // Paho tries MQTT 3.1.1 and then 3.1, so each attempt of the app is refused twice.
            Driver.waitFor("the refusal", () -> broker.log().split("disconnected, not authorised").length > 2);
            // The next retry alarm is told apart from the fired one by its different trigger time.
            Driver.waitFor("the next retry alarm", () -> restartAlarm() != null && restartAlarm().triggerAtTime != alarm.triggerAtTime);
            Driver.run(1000);
            // The count unchanged a second later shows the app makes no further attempt on its
            // own; only the next fire of the retry alarm brings more refusals.
            assertEquals(3, broker.log().split("disconnected, not authorised").length);
            shadowOf(alarms()).fireAlarm(restartAlarm());
            Driver.waitFor("a second attempt", () -> broker.log().split("disconnected, not authorised").length > 3);
        } finally {
            broker.stop();
        }
    }
}
