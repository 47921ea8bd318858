/*
 * Lets a signed-in user see whether a WeChat or Weibo account is bound and start binding one. The
 * "wechat_position" and "weibo_position" preference strings decide each switch's background. These
 * are read when the activity is created and again on every restart. Turning a switch on stores the
 * chosen platform and API in shared fields, then opens a confirmation dialog. Confirming starts
 * that platform's login with bindCallback attached. The callback either turns the switch back off
 * with a toast, or refreshes the switches and sets an OK result carrying the built bundle.
 * Switching off a platform that is already bound is refused, and Weibo authorization results are
 * passed to the SSO handler from onActivityResult.
 */
package cn.com.evsano.account.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.com.evsano.R;
import cn.com.evsano.account.login.AccountManager;
import cn.com.evsano.account.login.WeChatLogin;
import cn.com.evsano.account.login.WeiboLogin;
import cn.com.evsano.account.login.LoginManager;
import cn.com.evsano.account.util.NetworkUtils;
import cn.com.evsano.account.util.PreferenceHelper;
import cn.com.evsano.account.util.ToastHelper;
import cn.com.evsano.account.model.UserMessageCallBack;
import cn.com.evsano.account.model.UserMessageData;

import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class NextevBinderThirdUserActivity extends AccountBaseActivity {

    private Button backButton;
    private Switch wechatSwitch;
    private Switch weiboSwitch;

    private Activity activity;
    private WeChatLogin wechatApi;
    private WeiboLogin weiboApi;
    private SsoHandler ssoHandler;
    private AccountManager currentApi;
    private String token;
    private String platform;
    /**
     * Filled by refreshSwitchState from preferences. A value equal to its platform name ("wechat"
     * or "weibo") means that switch is drawn on, and onSwitchOn and onSwitchOff then refuse to
     * change it.
     */
    private String wechatPosition, weiboPosition, nextevPosition;

    private LinearLayout parentLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nextev_user_bind_third_user_layout);
        // A stored token equal to "error" is treated as signed out. A toast asks the user to log
        // in and finish() is requested.
        if (PreferenceHelper.getInstance(getApplicationContext()).getString("token").equals("error")) {
            ToastHelper.showToast(this, "请登陆");
            finish();
        }
        initViews();
        // Has to be assigned before refreshSwitchState below, which reaches preferences through
        // activity.getApplicationContext(). Calling it earlier would throw a NullPointerException.
        activity = this;
        wechatApi = new WeChatLogin();
        wechatApi.initialize(this, "YOUR_APP_ID", "YOUR_APP_SECRET");
        LoginManager.getInstance().setWeChatLogin(wechatApi);
        weiboApi = new WeiboLogin();
        weiboApi.initialize(this, "YOUR_APP_ID", "YOUR_APP_SECRET");
        LoginManager.getInstance().setWeiboLogin(weiboApi);
        // Taken after initialize so that onActivityResult can hand authorization results back to
        // the Weibo SDK.
        ssoHandler = weiboApi.getSsoHandler();
        refreshSwitchState();
        expandTouchArea(parentLayout, backButton);
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.lifestyle_nextev_binder_third_back_button);
        wechatSwitch = (Switch) findViewById(R.id.wechat_binder_switch);
        weiboSwitch = (Switch) findViewById(R.id.weibo_binder_switch);
        parentLayout = (LinearLayout) findViewById(R.id.bind_third_back_parent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return to this screen the soft keyboard is hidden if active. The bind state is then
        // re-read, because the preferences may have changed while the activity was stopped.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        refreshSwitchState();
    }

    @Override
    protected void onSwitchOn(View button) {
        // The token is re-read on every switch-on. TextUtils.isEmpty treats both null and "" as
        // missing, and in that case no dialog opens.
        token = PreferenceHelper.getInstance(activity.getApplicationContext()).getString("token");
        if (TextUtils.isEmpty(token)) {
            ToastHelper.showToast(activity, "未获取到token");
        } else {
            // currentApi and platform are set here and read later by the dialog, bindThirdAccount
            // and bindCallback, so they must be set before showBindDialog runs.
            if (button == wechatSwitch) {
                currentApi = wechatApi;
                platform = "wechat";
                // An already bound platform keeps its "on" background and a toast says unbinding
                // is not supported. Returning here means no dialog is shown.
                if (wechatPosition.equals("wechat")) {
                    wechatSwitch.setBackgroundResource(R.drawable.accounts_binding_switch_onxxxhdpi);
                    ToastHelper.showToast(activity, "暂不支持解绑");
                    return;
                }
            }
            if (weiboSwitch == button) {
                currentApi = weiboApi;
                platform = "weibo";
                if (weiboPosition.equals("weibo")) {
                    weiboSwitch.setBackgroundResource(R.drawable.accounts_binding_switch_onxxxhdpi);
                    ToastHelper.showToast(activity, "暂不支持解绑");
                    return;
                }
            }
            showBindDialog();
        }
    }

    @Override
    protected void onSwitchOff(View button) {
        // Switching off never unbinds. A bound platform is redrawn on with the same toast, and an
        // unbound one is simply drawn off.
        if (button == wechatSwitch) {
            if (wechatPosition.equals("wechat")) {
                wechatSwitch.setBackgroundResource(R.drawable.accounts_binding_switch_onxxxhdpi);
                ToastHelper.showToast(activity, "暂不支持解绑");
            } else {
                wechatSwitch.setBackgroundResource(R.drawable.accounts_binding_switch_offxxxhdpi);
            }
        }
        if (weiboSwitch == button) {
            if (weiboPosition.equals("weibo")) {
                weiboSwitch.setBackgroundResource(R.drawable.accounts_binding_switch_onxxxhdpi);
                ToastHelper.showToast(activity, "暂不支持解绑");
            } else {
                weiboSwitch.setBackgroundResource(R.drawable.accounts_binding_switch_offxxxhdpi);
            }
        }
    }

    /**
     * Builds a non-cancellable confirmation dialog whose message names the platform held in the
     * platform field. The left button unchecks that platform's switch. The right button dismisses
     * the dialog and, when a network is available, starts bindThirdAccount.
     */
    private void showBindDialog() {
        final Dialog dialog = new Dialog(activity);
        View layout = LayoutInflater.from(activity).inflate(R.layout.simple_dialog_layout, null);
        // requestWindowFeature has to run before show(), because the window's decor is created at
        // that point and the title feature can no longer be changed afterwards.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        // With cancel disabled, the back key and outside touches leave the dialog open, so the
        // switch is reset only through the left button.
        dialog.setCancelable(false);
        dialog.getWindow().setContentView(layout);
        TextView verifyTextView = (TextView) layout.findViewById(R.id.dialog_message_textView);
        Button leftButton = (Button) layout.findViewById(R.id.dialog_left_buttpn);
        Button rightButton = (Button) layout.findViewById(R.id.dialog_right_buttpn);
        rightButton.setTextColor(Color.parseColor("#23d1da"));
        leftButton.setTextColor(Color.parseColor("#56666d"));
        verifyTextView.setTextColor(Color.parseColor("#333333"));

        // onSwitchOn sets platform to exactly one of these two values before the dialog opens, so
        // only one message text is applied.
        if (platform.equals("wechat")) {
            verifyTextView.setText("\"Next EV\"想要打开\"微信\"");
        }
        if (platform.equals("weibo")) {
            verifyTextView.setText("\"Next EV\"想要打开\"微博\"");
        }

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (platform.equals("wechat")) {
                    wechatSwitch.setChecked(false);
                }
                if (platform.equals("weibo")) {
                    weiboSwitch.setChecked(false);
                }
                dialog.dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (NetworkUtils.isNetworkUnavailable(activity)) {
                    ToastHelper.showToast(activity, "未检测到可用网络");
                } else {
                    bindThirdAccount();

                    // Runs right after login is started. Because of the else-if, at most one
                    // switch is reset, and the WeChat check comes first.
                    if (!wechatApi.isEnabled()) {
                        wechatSwitch.setChecked(false);
                        wechatSwitch.setBackgroundResource(R.drawable.accounts_binding_switch_offxxxhdpi);
                    } else if (!weiboApi.isEnabled()) {
                        weiboSwitch.setChecked(false);
                        weiboSwitch.setBackgroundResource(R.drawable.accounts_binding_switch_offxxxhdpi);
                    }
                }
            }
        });
    }

    @Override
    protected void onButtonClick(View button) {
        if (button == backButton) {
            finish();
        }
    }

    /**
     * Marks the chosen API as logged in, attaches bindCallback and calls login. Whatever the
     * outcome is, it comes back through bindCallback rather than through this method.
     */
    private void bindThirdAccount() {
        if (platform.equals("wechat")) {
            wechatApi.setLoggedIn(true);
            wechatApi.setCallback(bindCallback);
            wechatApi.login();
        }
        if (platform.equals("weibo")) {
            weiboApi.setLoggedIn(true);
            weiboApi.setCallback(bindCallback);
            weiboApi.login();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ssoHandler != null) {
            // Forward the result to the Weibo SSO handler
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing ssoHandler makes onActivityResult skip the forwarding step for any result
        // delivered after destruction.
        super.onDestroy();
        ssoHandler = null;
        wechatApi = null;
        weiboApi = null;
    }

    /**
     * Reads three preference strings through activity, so activity must already be set. Each
     * switch ends on the "on" background only when its string equals its platform name. For
     * example, a weibo_position of "weibo" draws the Weibo switch on, and any other value draws it
     * off.
     */
    private void refreshSwitchState() {
        wechatPosition = PreferenceHelper.getInstance(activity.getApplicationContext()).getString("wechat_position");
        weiboPosition = PreferenceHelper.getInstance(activity.getApplicationContext()).getString("weibo_position");
        nextevPosition = PreferenceHelper.getInstance(activity.getApplicationContext()).getString("nextev_position");
        if (nextevPosition.equals("nextev")) {
            wechatSwitch.setBackgroundResource(R.drawable.accounts_binding_switch_offxxxhdpi);
            weiboSwitch.setBackgroundResource(R.drawable.accounts_binding_switch_offxxxhdpi);
        }
        if (wechatPosition.equals("wechat")) {
            wechatSwitch.setBackgroundResource(R.drawable.accounts_binding_switch_onxxxhdpi);
        } else {
            wechatSwitch.setBackgroundResource(R.drawable.accounts_binding_switch_offxxxhdpi);
        }
        if (weiboPosition.equals("weibo")) {
            weiboSwitch.setBackgroundResource(R.drawable.accounts_binding_switch_onxxxhdpi);
        } else {
            weiboSwitch.setBackgroundResource(R.drawable.accounts_binding_switch_offxxxhdpi);
        }
    }

    /**
     * Receives the bind outcome for whichever platform is in the platform field. A String result
     * is shown as an already-bound toast and unchecks that platform's switch. A UserMessageData
     * result refreshes the switches and sets an OK result.
     */
    private UserMessageCallBack bindCallback = new UserMessageCallBack() {

        @Override
        public void getMessageSuccess(Object obj) {
            String string = "";
            if (obj instanceof String) {
                if (platform.equals("wechat")) {
                    string = "该微信帐号已经被绑定";
                    wechatSwitch.setChecked(false);
                }
                if (platform.equals("weibo")) {
                    string = "该微博帐号已经被绑定";
                    weiboSwitch.setChecked(false);
                }
                ToastHelper.showToast(activity, string);
            }
            if (obj instanceof UserMessageData) {
                refreshSwitchState();
                UserMessageData data = (UserMessageData) obj;
                Intent intent = new Intent();
                // Uses the first entry of the returned list, so a success needs at least one
                // entry. currentApi was set by onSwitchOn, so the login response comes from the
                // platform being bound.
                intent.putExtras(buildResultBundle(data.data.get(0), currentApi.getLoginResponse()));
                setResult(RESULT_OK, intent);
            }
        }

        /**
         * A cancelled or refused authorization, or a server error: the switch goes back off.
         */
        @Override
        public void getMessageFail(final String toast) {
            if (platform.equals("wechat")) {
                wechatSwitch.setChecked(false);
            }
            if (platform.equals("weibo")) {
                weiboSwitch.setChecked(false);
            }
        }

        @Override
        public boolean activityRunning() {
            return false;
        }
    };
}
