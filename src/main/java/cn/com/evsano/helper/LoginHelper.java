/*
 * Gathers the login-state actions. Callers open the account pages through LoginManager, all with
 * the same request code. They save a received user message and reconnect MQTT, log out, and check
 * whether the stored message holds an access token. A prompt combines logout with an offer to log
 * in again.
 */
package cn.com.evsano.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import cn.com.evsano.R;
import cn.com.evsano.account.login.LoginManager;
import cn.com.evsano.account.util.DialogHelper;
import cn.com.evsano.app.NextEVApp;
import cn.com.evsano.common.prefs.PrefsProvider;
import cn.com.evsano.mqtt.NextEvMqtt;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class LoginHelper {


    /**
     * Shared request code for all three account pages, so onActivityResult cannot tell from the
     * code alone which page returned.
     */
    public static final int REQUEST_LOGIN = 1;

    /**
     * Does nothing when context is not an Activity, because launchAccountPage needs an Activity to
     * start the page for a result.
     */
    public static void startLogin(@NonNull Context context) {
        if (context instanceof Activity) {
            LoginManager.getInstance().launchAccountPage(LoginManager.TYPE_LOGIN, (Activity) context,
                                                         REQUEST_LOGIN);
        }
    }

    public static void startRegister(Activity activity) {
        LoginManager.getInstance().launchAccountPage(LoginManager.TYPE_EDIT_PROFILE, activity, REQUEST_LOGIN);
    }

    public static void startBind(Activity activity) {
        LoginManager.getInstance().launchAccountPage(LoginManager.TYPE_BIND_THIRD, activity, REQUEST_LOGIN);
    }

    public static void saveUserAndConnect(@NonNull Context context, HashMap<String, String> message) {
        PrefsProvider.getPrefs().saveMessage(context, message);
        NextEvMqtt.getInstance().connectFromStore();
    }

    /**
     * The MQTT binding is dropped before the saved user message is set to null. connectFromStore
     * is called again only after that message and the login tokens are cleared. The session token
     * is blanked last.
     */
    public static void logout(@NonNull Activity activity) {
        NextEvMqtt.getInstance().unbindFromStore();
        PrefsProvider.getPrefs().saveMessage(activity, null);
        LoginManager.getInstance().clearLoginTokens(activity);
        NextEvMqtt.getInstance().connectFromStore();
        NextEVApp.sessionToken = "";
    }

    /**
     * Counts as logged in only when a stored message exists and its access_token entry is
     * non-empty. A missing message or an empty token both give false.
     */
    public static boolean isLoggedIn(@NonNull Context context) {
        HashMap<String, String> message = PrefsProvider.getPrefs().getMessage(context);
        return message!=null&& StringUtils.isNotEmpty(message.get("access_token"));
    }

    /**
     * context must be an Activity, because it is cast for logout. The user is logged out before
     * the dialog appears, so cancelling leaves them logged out. Confirming dismisses the dialog
     * and opens the login page.
     */
    public static void showRebaseLoginDialog(@NonNull final Context context) {
        logout((Activity)context);
        Dialog logoutDialog=new Dialog(context);
        DialogHelper.showDialog(context, logoutDialog, context.getString(R.string.cancel),
                context.getString(R.string.confirm),
                context.getString(R.string.rebase_login),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logoutDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logoutDialog.dismiss();
                        LoginHelper.startLogin(context);
                    }
                });
    }
}
