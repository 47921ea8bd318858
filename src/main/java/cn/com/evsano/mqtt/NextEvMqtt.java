/*
 * Ties the MQTT link to the signed-in user. init stores a context and any saved client id. connect
 * uses that id or first asks the API to register one, then hands it to MqttManager with an
 * ActionCallback that reacts to each failure. A rejected id is replaced by a newly registered one,
 * an unreachable server schedules a retry alarm, and rejected credentials fall back to a connect
 * without a token. After each successful connect the token is bound to the client id over the API,
 * and unbind undoes that. clientId and retryCount on the singleton are shared by all these paths,
 * and init must run first.
 */
package cn.com.evsano.mqtt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.NonNull;

import cn.com.evsano.app.api.ApiRequests;
import cn.com.evsano.app.network.ModelCallback;
import cn.com.evsano.common.prefs.PrefsProvider;
import cn.com.evsano.model.NextEVModel;
import cn.com.evsano.mqtt.callback.ActionCallback;
import cn.com.evsano.mqtt.model.ClientModel;
import cn.com.evsano.mqtt.server.SslServerConfig;
import cn.com.evsano.mqtt.store.ClientIdStoreHolder;
import cn.com.evsano.statistics.StatisticsManager;

import io.realm.Realm;

import java.util.HashMap;

import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * MQTT 连接与用户绑定的入口
 */

public class NextEvMqtt {

    private String token;

    /**
     * Multiplier for the retry delay: starts at 1, grows by one per server-unavailable failure and
     * returns to 1 after a successful connect.
     */
    private int retryCount = 1;

    private Context context;

    /**
     * Null or empty until init finds a saved id or a registration returns one; it is replaced when
     * the broker rejects the id.
     */
    private String clientId;

    private volatile static NextEvMqtt sInstance;

    /**
     * getInstance shares one instance, while objects made with this public constructor keep their
     * own state.
     */
    public NextEvMqtt() {
    }

    /**
     * Double-checked lazy creation; sInstance is volatile, so this works across threads.
     */
    public static NextEvMqtt getInstance() {
        if (sInstance == null) {
            synchronized (NextEvMqtt.class) {
                if (sInstance == null) {
                    sInstance = new NextEvMqtt();
                }
            }
        }
        return sInstance;
    }

    private synchronized void setRetryCount(int count) {
        retryCount = count;
    }


    /**
     * 初始化，这个可以放在app 初始化
     */
    public NextEvMqtt init(@NonNull Context context) {
        // Stored as given, unlike MqttManager, which keeps only the application context.
        this.context = context;
        // Reads the saved id once here; connect registers a new one only when this is empty.
        this.clientId = getClientId(context);
        // Returns this object, so calls chained on it use the context just set.
        return this;
    }


    /**
     * 从prefs中读取用户信息
     */
    public void connectFromStore() {
        if (null == context) {
            throw new NullPointerException("NextEVMQTT  init  on the application");
        }
        // Uses the stored access_token when present. Otherwise it connects with null, which still
        // connects but skips binding.
        HashMap<String, String> userInfo = PrefsProvider.getPrefs().getMessage(context);
        if (null != userInfo && !userInfo.isEmpty()) {
            String accessToken = userInfo.get("access_token");
            if (StringUtils.isNotEmpty(accessToken)) {
                connect(accessToken);
                return;
            }
        }
        connect(null);
    }

    /**
     * 链接用户
     */
    public void connect(final String accessToken) {

        if (null == context) {
            throw new NullPointerException("NextEVMQTT  init  on the application");
        }

        // A known id skips registration entirely.
        if (StringUtils.isNotEmpty(clientId)) {
            doConnect(accessToken);

        } else {
            // Registration is asynchronous, and the new id is saved before connecting so the next
            // init finds it. If the response carries no client_id, no connect happens.
            ApiRequests.registerMessage(context, new ModelCallback<ClientModel>(context, new com.google.gson.reflect.TypeToken<NextEVModel<ClientModel>>() {
            }) {
                @Override
                public void onSuccess(@NonNull Context context, @NonNull Call call, @NonNull NextEVModel<ClientModel> model) {

                    ClientModel nmpRegisterInfo = model.data;
                    if (null != nmpRegisterInfo && StringUtils
                            .isNotEmpty(nmpRegisterInfo.client_id)) {
                        ClientIdStoreHolder.getClientIdStore().saveClientId(context, nmpRegisterInfo.client_id);
                        clientId = nmpRegisterInfo.client_id;
                        doConnect(accessToken);
                    }
                }

            });

        }

    }

    /**
     * Each call builds a new ActionCallback over a new SslServerConfig for the current clientId,
     * so a retry after re-registration uses the new id.
     */
    private void doConnect(final String accessToken) {
        MqttLogger.log("client_id==" + clientId);
        MqttManager.getInstance(context).connect(clientId,
                new ActionCallback(context, ActionCallback.ActionType.CONNECT, new SslServerConfig(clientId), new
                        ActionCallback.EmptyErrorHandler() {
                    @Override
                    public void onIdentifierRejected(@NonNull IMqttToken asyncToken, @Nullable Throwable cause) {
                        MqttLogger.log("clientID error");
                        // Registers a fresh id, saves it and reconnects with the same token; if
                        // registration returns no id, the chain stops.
                        ApiRequests.registerMessage(NextEvMqtt.this.context, new ModelCallback<ClientModel>(NextEvMqtt.this.context, new com.google.gson.reflect.TypeToken<NextEVModel<ClientModel>>() {
                        }) {
                            @Override
                            public void onSuccess(@NonNull Context context, @NonNull Call call, @NonNull NextEVModel<ClientModel> model) {


                                ClientModel nmpRegisterInfo = model.data;
                                if (null != nmpRegisterInfo && StringUtils
                                        .isNotEmpty(nmpRegisterInfo.client_id)) {
                                    ClientIdStoreHolder.getClientIdStore().saveClientId(context, nmpRegisterInfo.client_id);
                                    clientId = nmpRegisterInfo.client_id;
                                    doConnect(accessToken);
                                }
                            }

                        });


                    }

                    @Override
                    public void onServerUnavailable(@NonNull IMqttToken asyncToken, @Nullable Throwable cause) {
                        MqttLogger.log("message server fail");
                        // The delay is 600000 ms times retryCount: 10 minutes after the first
                        // failure and 30 minutes after the third. RestartConnectReceiver handles
                        // the restart action.
                        AlarmManager alarm = (AlarmManager) NextEvMqtt.this.context.getSystemService(Context.ALARM_SERVICE);
                        Intent intent = new Intent(NextEvMqtt.this.context, RestartConnectReceiver.class);
                        intent.setAction("cn.com.evsano.restart.connect");
                        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a
                        // later failure replaces the pending alarm instead of adding a second one.
                        PendingIntent sender = PendingIntent.getBroadcast(NextEvMqtt.this.context, 0, intent, PendingIntent
                                .FLAG_UPDATE_CURRENT);
                        // Retry later, the delay grows by ten minutes with each failed attempt
                        long triggerAtTime = SystemClock.elapsedRealtime() + 10 * 60 * 1000 * retryCount;

                        // From KitKat on, set is inexact and may be deferred, so setExact keeps
                        // the computed time; on older releases set is exact.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            alarm.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, sender);
                        } else {
                            alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, sender);
                        }
                        // Raised only after the alarm is set, so this failure used the current
                        // multiplier. For example, retryCount 2 gives a 20-minute delay and then
                        // becomes 3.
                        setRetryCount(retryCount + 1);
                    }

                    @Override
                    public void onAuthFailed(@NonNull IMqttToken asyncToken, @Nullable Throwable cause) {
                        MqttLogger.log("authorizedFail:username error or password error");
                        // Reconnects without a token. bind is then skipped, so the client stays
                        // connected but unbound. A refused attempt without a token is tried again
                        // by the retry alarm, as an unreachable server is.
                        if (StringUtils.isNotEmpty(accessToken)) {
                            connect(null);
                        } else {
                            onServerUnavailable(asyncToken, cause);
                        }
                    }

                }) {
                    @Override
                    public void onConnectSuccess(@NonNull IMqttToken asyncToken) {
                        super.onConnectSuccess(asyncToken);
                        // Success clears the backoff, so the next failure waits 10 minutes again.
                        setRetryCount(1);
                        // A null or empty token makes bind return without a request.
                        bind(accessToken);
                    }
                });
    }


    /**
     * 绑定用户
     */
    public void bind(final String accessToken) {
        if (null == context) {
            throw new NullPointerException("NextEVMQTT  init  on the application");
        }
        // Both the token and the client id are needed; otherwise nothing is sent and nothing is
        // reported.
        if (!StringUtils.isEmpty(accessToken) && !StringUtils.isEmpty(clientId)) {
            HashMap<String, String> param = buildBindParams(accessToken);
            ApiRequests.bindMessage(context, param, new ModelCallback<Object>(context, new com.google.gson.reflect.TypeToken<NextEVModel<Object>>() {
            }) {
                @Override
                public void onSuccess(@NonNull Context context, @NonNull Call call, @NonNull NextEVModel<Object> model) {

                    MqttLogger.log("bind mqtt server success");
                }

                // Replaces the inherited auth-failure handler with an empty one, so a rejected
                // token here is ignored.
                @Override
                public void onAuthFailed(@NonNull Context context) {

                }
            });
        }

    }

    /**
     * 解绑用户
     */
    public void unbind(String mobile, final String accessToken) {
        if (null == context) {
            throw new NullPointerException("NextEVMQTT  init  on the application");
        }
        // Mobile, token and client id must all be non-empty; otherwise the method returns
        // silently.
        if (!StringUtils.isEmpty(mobile) && !StringUtils.isEmpty(accessToken) && !StringUtils.isEmpty(clientId)) {
            HashMap<String, String> param = buildBindParams(accessToken);
            ApiRequests.unbindMessage(context, param, new ModelCallback<Object>(context, new com.google.gson.reflect.TypeToken<NextEVModel<Object>>() {
            }) {
                @Override
                public void onSuccess(@NonNull Context context, @NonNull Call call, @NonNull NextEVModel<Object> model) {
                    MqttLogger.log("unbind mqtt server success");
                }

                // Builds, for example, "unbind mqtt server fail:E1:bad" from result_code E1 and
                // message bad; with a null response only the prefix is logged.
                @Override
                public void showError(@NonNull Context context, @NonNull Call call, @NonNull NextEVModel<Object> errorResponse) {
                    StringBuilder result = new StringBuilder();
                    result.append("unbind mqtt server fail:");
                    if (null != errorResponse) {
                        result.append(errorResponse.result_code);
                        result.append(":" + errorResponse.message);
                    }
                    MqttLogger.log(result.toString());

                }


                @Override
                public void onAuthFailed(@NonNull Context context) {
                }
            });
        }
    }


    /**
     * 从prefs中读取用户信息并解绑
     */
    public void unbindFromStore() {
        HashMap<String, String> userInfo = PrefsProvider.getPrefs().getMessage(context);
        if (null != userInfo && !userInfo.isEmpty()) {
            String countryCode = userInfo.get("country_code");
            String mobile = userInfo.get("mobile");
            String accessToken = userInfo.get("access_token");
            if (StringUtils.isNotEmpty(countryCode)
                    && StringUtils.isNotEmpty(mobile)
                    && StringUtils.isNotEmpty(accessToken)) {
                // Prefixes the country code; for example, country_code 44 and mobile 700 give
                // 44700.
                mobile = countryCode + mobile;
                unbind(mobile, accessToken);
                return;
            }
        }
        // With any value missing, unbind(null, null) only runs the context check and sends
        // nothing.
        unbind(null, null);
    }

    @NonNull
    private HashMap<String, String> buildBindParams(String accessToken) {
        // Shared by bind and unbind: the current clientId, the fixed app id and secret, and the
        // user's token.
        HashMap<String, String> param = new HashMap<>();
        param.put("client_id", clientId);
        param.put("app_secret", "YOUR_APP_SECRET");
        param.put("app_id", "YOUR_APP_ID");
        param.put("token", accessToken);
        return param;
    }

    /**
     * 从本地读取client_id
     */
    public String getClientId(@NonNull Context context) {
        // Read from the ClientIdStore, where connect saves registered ids.
        return ClientIdStoreHolder.getClientIdStore().getClientId(context);
    }

    public void reportEvent(@NonNull Context context, String category) {
        // Realm comes from the default configuration. The prefs use the context stored by init,
        // while the reporter gets the context passed in.
        Realm realm = Realm.getDefaultInstance();
        HashMap<String, String> prefs = PrefsProvider.getPrefs().getMessage(this.context);
        StatisticsManager.getInstance().getReporter().reportMsgArrival(context, realm, category, clientId, "YOUR_APP_ID", prefs);
    }

    public String getToken() {
        return token;
    }

    public synchronized void setToken(String token) {
        this.token = token;
    }

}
