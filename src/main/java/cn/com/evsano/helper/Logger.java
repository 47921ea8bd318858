/*
 * Bundles logging and toast helpers with Vhall account handling. Registration sends the app user's
 * profile id, name and avatar to the Vhall host, and on success stores the returned Vhall id
 * prefixed by that profile id. getLocalVhallId reads the id back only when that prefix matches the
 * stored user's profile_id.
 */
package cn.com.evsano.helper;

import android.content.Context;

import cn.com.evsano.app.NextEVApp;
import cn.com.evsano.app.api.HostConfig;
import cn.com.evsano.common.prefs.UserPrefs;
import cn.com.evsano.common.util.ToastUtils;
import cn.com.evsano.model.VhallRegister;
import cn.com.evsano.network.RequestManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.security.util.PasswordManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Logging and toasts for the live screens, and the user's Vhall account.
 */
public class Logger {

    private static final Logger INSTANCE = new Logger();

    /**
     * Called once per registration attempt: onSuccess after the id is stored, onFailure for a bad
     * reply or a network error.
     */
    public interface RegisterCallback {
        void onSuccess();

        void onFailure();
    }

    public static Logger getInstance() {
        return INSTANCE;
    }

    public static void log(String tag, String msg) {
        cn.com.evsano.common.util.Logger.info(tag, msg);
    }

    /**
     * Safe from any thread: the toast is posted to the main looper.
     */
    public static void showToast(Context context, String msg) {
        ToastUtils.showToast(context, msg);
    }

    /**
     * The Vhall user id registered for the stored user, or null. The id is stored after the
     * profile id it was registered for, so another user's id is never returned.
     */
    public static String getLocalVhallId() {
        String stored = UserPrefs.getInstance().getVhallId(NextEVApp.appContext);
        Map<String, String> user = UserPrefs.getInstance().getMessage(NextEVApp.appContext);
        String owner = user == null ? null : user.get("profile_id") + "/";
        // For example, stored "p1/v9" with profile_id "p1" gives owner "p1/" and returns "v9";
        // with profile_id "p2" the result is null.
        return stored != null && owner != null && stored.startsWith(owner) ? stored.substring(owner.length()) : null;
    }

    /**
     * Registers the app user (profileId) with Vhall; on success the Vhall user id is stored and
     * becomes the session token the player joins with.
     */
    public void registerVhallAccount(String accessToken, final String profileId, String name, String headImageUrl,
                                     boolean flag, final RegisterCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The profile id is sent as third_user_id; it is the same id later stored as the prefix.
        params.put("third_user_id", profileId);
        params.put("name", name);
        params.put("head", headImageUrl);
        params.put("auth_type", "1");
        params.put("account", "YOUR_VHALL_ACCOUNT");
        params.put("password", "YOUR_VHALL_PASSWORD");
        new PasswordManager().encrypt(params);
        final Context context = NextEVApp.appContext;
        RequestManager.getInstance(context).request(HostConfig.getVhallHost(context) + "/api/vhallapi/v2/user/register",
                null, params, VhallRegister.class, new Response.Listener<VhallRegister>() {
                    @Override
                    public void onResponse(VhallRegister response) {
                        // Only code 200 with data counts as success; any other reply reports
                        // failure without storing anything.
                        if (response != null && response.code == 200 && response.data != null) {
                            String vhallId = String.valueOf(response.data.user_id);
                            // The profileId prefix is what getLocalVhallId checks before returning
                            // the id.
                            UserPrefs.getInstance().setVhallId(context, profileId + "/" + vhallId);
                            // The same id is also kept in memory as the session token.
                            NextEVApp.sessionToken = vhallId;
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error is logged and then reported the same way as a rejected
                        // reply.
                        log("Logger", "vhall register failed " + error);
                        callback.onFailure();
                    }
                });
    }
}
