/*
 * Starts the backend server once for the whole run, then for each test's new application clears
 * the app's cached singletons, points the message, app and Vhall hosts at that backend and at a
 * local MQTT port, and binds Paho's MqttService by hand. All of this happens before
 * super.onCreate, so NextEVApp's own start-up already sees it. After each test it detaches the
 * push connections from Paho's callbacks and drains HTTP replies into this application, so nothing
 * from one test reaches the next.
 */
package cn.com.evsano;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;

import cn.com.evsano.app.NextEVApp;
import cn.com.evsano.app.api.HostConfig;
import cn.com.evsano.common.network.http.HttpClient;

import org.eclipse.paho.android.Connection;
import org.eclipse.paho.android.Connections;
import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;

import java.io.IOException;
import java.net.ServerSocket;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * The app as Android starts it, with its host settings pointed at the backend stand-in first,
 * as a device would have them saved.
 */
public class PointedApp extends NextEVApp implements TestLifecycleApplication {

    /**
     * Set by the first onCreate and kept for every later test, so whatever a test leaves on it
     * carries over to the next.
     */
    public static BackendServer backend;
    /** The MQTT broker's port; nothing listens there unless a test starts a broker. */
    public static int mqttPort = freePort();

    static int freePort() {
        // Port 0 lets the system pick a free port; the socket is closed right away and only its
        // number is kept.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each test gets a new application; the app's singletons must not keep the last one's.
     */
    private static void forgetSingletons() {
        // Class.forName loads and initializes each named class, and every static, non-final field
        // whose type is that class itself is set to null, emptying the holders of the last
        // application's instances. A class that cannot be found or a field that cannot be set
        // stops start-up with an IllegalStateException.
        for (String name : new String[]{"cn.com.evsano.account.network.RequestHelper", "cn.com.evsano.network.RequestManager",
                "cn.com.evsano.mqtt.MqttManager", "cn.com.evsano.mqtt.NextEvMqtt", "cn.com.evsano.statistics.StatisticsManager",
                "org.eclipse.paho.android.Connections", "cn.com.evsano.helper.UserProfileUpdater",
                "cn.com.evsano.account.util.PreferenceHelper", "cn.com.evsano.helper.PrefsHelper"}) {
            try {
                Class<?> type = Class.forName(name);
                for (Field field : type.getDeclaredFields()) {
                    // Final fields cannot be reset this way and are left alone.
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == type && !Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void onCreate() {
        try {
            // The static check keeps a single server for every test in the JVM.
            if (backend == null) {
                backend = BackendServer.start();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        forgetSingletons();
        // Set before super.onCreate so the app's start-up already uses these hosts; the MQTT host
        // is the free port, where no broker runs until a test starts one.
        HostConfig.setMsgEnv(this, backend.url());
        HostConfig.setAppEnv(this, "127.0.0.1:" + mqttPort);
        HostConfig.setVhallHost(this, backend.url());
        // Android binds the app to Paho's MqttService; here the host's part is done by hand.
        MqttService service = Robolectric.setupService(MqttService.class);
        // Registering the binder by component name answers the app's MqttService binds with this
        // service.
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, MqttService.class), service.onBind(new Intent()));
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * The test's push connections stop taking Paho's callbacks, so one that goes on failing and
     * connecting again does not call into the next test's app. Replies to the test's last requests
     * reach the main thread after it; they are handed on here, while this app is still the current
     * one, and not to the next test's half-made app.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void afterTest(Method method) {
        try {
            Field connections = Connections.class.getDeclaredField("connections");
            connections.setAccessible(true);
            // Reads Paho's private map of connections and unregisters each client's resources, so
            // callbacks from connections still retrying stop reaching this app.
            for (Connection connection : ((Map<String, Connection>) connections.get(Connections.getInstance(this))).values()) {
                connection.getClient().unregisterResources();
            }
            Field field = HttpClient.class.getDeclaredField("client");
            field.setAccessible(true);
            OkHttpClient client = (OkHttpClient) field.get(HttpClient.getInstance());
            // Polls every 20 ms for up to 10 s; a pass counts only if no call was running before
            // the main looper ran its queued replies and none is running after, because handling a
            // reply can send another request. For example, a reply that starts a new call keeps
            // the loop going for another round.
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                boolean answered = client.dispatcher().runningCallsCount() == 0;
                shadowOf(Looper.getMainLooper()).idle();
                if (answered && client.dispatcher().runningCallsCount() == 0) {
                    break;
                }
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
