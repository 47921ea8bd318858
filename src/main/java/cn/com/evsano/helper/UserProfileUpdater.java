/*
 * Pushes a changed avatar URL or nickname to the remote user-update endpoint. Each kind is sent
 * only once per device: a stored head_modify or name_modify flag blocks later sends after one
 * success. Sending repeats on a Timer every five minutes until the server answers with code 200 or
 * five failures are counted. The object is a lazily created singleton that keeps the Context it
 * was first created with.
 */
package cn.com.evsano.helper;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evsano.common.prefs.UserPrefs;
import cn.com.evsano.model.VhallRegister;
import cn.com.evsano.network.RequestManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.security.util.PasswordManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class UserProfileUpdater {

    private static final String LOG_TAG = "HeadModifyUtil";
    public Context context;
    /**
     * Set on the first getInstance call. Later calls return the same object even when they pass a
     * different Context.
     */
    public static UserProfileUpdater instance;

    private int retryCount = 0;

    public UserProfileUpdater(Context context) {
        this.context = context;
    }

    /**
     * The null check is not synchronized, so two threads calling it at once can each create an
     * instance.
     */
    public static UserProfileUpdater getInstance(Context context) {
        if (instance == null) {
            instance = new UserProfileUpdater(context);
        }
        return instance;
    }

    //更新头像
    public void updateAvatar(String headUrl) {
        // Skipped when the avatar was already updated successfully or no user is logged in. An
        // empty URL or a missing profile_id also sends nothing.
        if (!PrefsHelper.getInstance(context).getBoolean("head_modify") && LoginHelper.isLoggedIn(context)) {
            Map<String,String> messages = UserPrefs.getInstance().getMessage(context);
            String id = messages.get("profile_id");
            if (!TextUtils.isEmpty(headUrl) && !TextUtils.isEmpty(id)) {
                submitUpdate(id, headUrl, "head");
            }
        }
    }

    //更新昵称
    public void updateName(String name) {
        if (!PrefsHelper.getInstance(context).getBoolean("name_modify") && LoginHelper.isLoggedIn(context)) {
            Map<String,String> messages = UserPrefs.getInstance().getMessage(context);
            String id = messages.get("profile_id");
            // An empty name falls back to the stored name, so calling with null resends the
            // current nickname.
            if (TextUtils.isEmpty(name)){
               name = messages.get("name");
            }
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(id)) {
                submitUpdate(id, name, "name");
            }
        }
    }

    /**
     * Sends at once, then every 5 * 60 * 1000 = 300000 ms on this call's own Timer thread. Each
     * call stops its timer on a 200 code or once retryCount reaches 5. retryCount is an instance
     * field, counted from 0 again by each call.
     */
    private void submitUpdate(final String id, final String value, final String type) {
        retryCount = 0;
        final Map<String, String> params = new HashMap<>();
        params.put("third_user_id", id);
        params.put(type, value);
        params.put("auth_type", "1");
        params.put("account", "YOUR_VHALL_ACCOUNT");
        params.put("password", "YOUR_VHALL_PASSWORD");
        PasswordManager pwdManager = new PasswordManager();
        // params is passed to encrypt before the logged copy below is made. The Timer task later
        // sends this same map on every attempt.
        pwdManager.encrypt(params);
        // keep the password out of the log
        Map<String, String> loggedParams = new HashMap<>(params);
        loggedParams.remove("password");
        Logger.log(LOG_TAG, "头像yl updateUser: id=" + id + "-key-" + type + "-value-" +
                value + "-url-https://e.vhall.com/api/vhallapi/v2/user/update  -params- " + loggedParams.toString());
        // A Timer runs its tasks on a thread of its own. A second submitUpdate call makes a second
        // Timer, and both then change the shared retryCount.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                RequestManager.getInstance(context).request(cn.com.evsano.app.api.HostConfig.getVhallHost(context) + "/api/vhallapi/v2/user/update", null, params,
                                               VhallRegister.class, new Response.Listener() {
                            @Override
                            public void onResponse(Object response) {
                                handleRegister((VhallRegister) response);
                            }

                            public void handleRegister(VhallRegister registerResult) {
                                Logger.log(LOG_TAG, "头像yl " +
                                                                    "微吼头像修改成功 response=" + registerResult.code);
                                // On success, retryCount is set to 5 and the flag is stored:
                                // name_modify when type is "name", otherwise head_modify. From
                                // then on, the matching update method sends nothing.
                                if (registerResult.code == 200) {
                                    retryCount = 5;
                                    PrefsHelper.getInstance(context).putBoolean("name".equals(type) ? "name_modify" : "head_modify", true);
                                    timer.cancel();
                                } else {
                                    // Example: five non-200 answers arrive from the sends at 0, 5,
                                    // 10, 15 and 20 minutes, and the count reaches 5 at the fifth,
                                    // which cancels the timer.
                                    retryCount++;
                                    Logger.log(LOG_TAG, "头像yl onErrorResponse: 注册修改出现问题"+registerResult.code+registerResult.msg);
                                    if (retryCount >= 5) {
                                        timer.cancel();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network and parse errors count toward the same limit of 5 as
                                // non-200 answers.
                                ++retryCount;
                                Logger.log(LOG_TAG, "头像yl onErrorResponse: 修改头像失败" +
                                        error.toString());
                                if (retryCount >= 5) {
                                    timer.cancel();
                                }
                            }
                        }
                );
            }
        }, 0, 5 * 60 * 1000);
    }


}
