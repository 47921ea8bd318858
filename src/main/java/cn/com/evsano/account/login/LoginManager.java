/*
 * Holds process-wide account state and opens the account screens, all through one lazily created
 * shared instance. Callers read and write the logged-in flag, account id, name, login state and
 * the WeChat and Weibo login objects through plain getters and setters, with no checks or
 * persistence here. launchAccountPage and openProfileEditor start account activities for a result,
 * and clearLoginTokens overwrites stored login keys. useHttp records the active AccountManager
 * that dispatchMessage later reads, so useHttp must run first or dispatchMessage always reports
 * failure.
 */
package cn.com.evsano.account.login;

import android.app.Activity;
import android.content.Intent;

import cn.com.evsano.account.activity.LifeStyleLoginOrRegisterActivity;
import cn.com.evsano.account.activity.NextevBinderThirdUserActivity;
import cn.com.evsano.account.activity.UpdateNextevUserMessageActivity;
import cn.com.evsano.account.model.UserMessageCallBack;
import cn.com.evsano.account.util.PreferenceHelper;

public class LoginManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile LoginManager instance = null;

    private String accountId = "";
    private String accountName;
    private boolean loggedIn = false;
    public static final boolean ENABLED = true;
    public static final String SHOW_FLAG = "show";
    public static final int TYPE_DEFAULT = 0x01;
    public static final int TYPE_LOGIN = 0x02;
    public static final int TYPE_EDIT_PROFILE = 0x03;
    public static final int TYPE_BIND_THIRD = 0x04;
    private AccountManager currentLogin;
    private WeiboLogin weiboLogin;
    private WeChatLogin weChatLogin;
    /**
     * Starts at 0 and is only changed through setLoginState; no value is interpreted in this
     * class.
     */
    private int loginState = 0;

    private LoginManager() {
    }

    /**
     * The outer null check skips the lock once the instance exists, and the inner check stops two
     * threads that both passed the outer check from each creating one.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * code is the request code the calling activity gets back in onActivityResult. TYPE_DEFAULT
     * and any unlisted type build the intent but start nothing.
     */
    public void launchAccountPage(int type, Activity context, int code) {
        Intent intent = new Intent();
        switch (type) {
            case TYPE_DEFAULT:
                break;
            case TYPE_LOGIN:
                intent.setClass(context, LifeStyleLoginOrRegisterActivity.class);
                context.startActivityForResult(intent, code);
                break;
            case TYPE_EDIT_PROFILE:
                intent.setClass(context, UpdateNextevUserMessageActivity.class);
                // The edit screen is started with the extra "position" set to SHOW_FLAG;
                // openProfileEditor starts the same screen without this extra.
                intent.putExtra("position", SHOW_FLAG);
                context.startActivityForResult(intent, code);
                break;
            case TYPE_BIND_THIRD:
                intent.setClass(context, NextevBinderThirdUserActivity.class);
                context.startActivityForResult(intent, code);
                break;
        }
    }


    /**
     * Each key is overwritten with the string "error" rather than removed, so readers of these
     * keys see that value after a logout.
     */
    public void clearLoginTokens(Activity context) {
        PreferenceHelper.getInstance(context.getApplicationContext()).putString("token", "error");
        PreferenceHelper.getInstance(context.getApplicationContext()).putString("wechat_position", "error");
        PreferenceHelper.getInstance(context.getApplicationContext()).putString("weibo_position", "error");
        PreferenceHelper.getInstance(context.getApplicationContext()).putString("nextev_position", "error");
    }


    public void openProfileEditor(Activity ctx, int request) {
        Intent intent = new Intent(ctx, UpdateNextevUserMessageActivity.class);
        ctx.startActivityForResult(intent, request);
    }

    /**
     * Stores the manager for later dispatchMessage calls and switches that manager's transport to
     * "http".
     */
    public void useHttp(AccountManager instance){
        currentLogin = instance;
        instance.updateTransportMode("http");
    }

    /**
     * Succeeds only when the stored manager is a PhoneLoginManager, passing its access token; a
     * null or other manager gives getMessageFail("failed").
     */
    public void dispatchMessage(UserMessageCallBack callback) {
        if (currentLogin instanceof PhoneLoginManager) {
            callback.getMessageSuccess(((PhoneLoginManager) currentLogin).getAccessToken());
        } else {
            callback.getMessageFail("failed");
        }
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public WeChatLogin getWeChatLogin() {
        return weChatLogin;
    }

    public void setWeChatLogin(WeChatLogin weChatLogin) {
        this.weChatLogin = weChatLogin;
    }

    public WeiboLogin getWeiboLogin() {
        return weiboLogin;
    }

    public void setWeiboLogin(WeiboLogin weiboLogin) {
        this.weiboLogin = weiboLogin;
    }

    /**
     * Clears the static reference so the next getInstance builds a new object with default fields;
     * references already held keep the old object and its state.
     */
    public void reset() {
        if (instance != null) {
            instance = null;
        }
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public int getLoginState() {
        return loginState;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }
}
