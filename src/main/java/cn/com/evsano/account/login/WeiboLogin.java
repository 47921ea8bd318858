/*
 * Runs Weibo sign-on and turns a valid access token into a server login through the shared
 * oauthLogin. initialize must run before login, because it builds the AuthInfo and SsoHandler that
 * login uses. getSsoHandler exposes that handler so the screen's onActivityResult can forward
 * replies to it. Each listener outcome ends at the callback the caller set. A valid token goes
 * through oauthLogin, while an invalid token, an error or a cancel calls getMessageFail.
 */
package cn.com.evsano.account.login;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import cn.com.evsano.account.model.ThirdUserProfileResponse;
import cn.com.evsano.account.model.UserMessageCallBack;
import cn.com.evsano.account.network.RequestHelper;
import cn.com.evsano.account.util.ToastHelper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.HashMap;
import java.util.Map;

public class WeiboLogin extends AccountManager {

    /**
     * Created on first use by getInstance with double-checked locking. It is separate from
     * instances made with new.
     */
    private static WeiboLogin instance = null;
    /*openapi for login weibo*/
    private AuthInfo authInfo;

    /*the ssohandler used for weibo authorization*/
    private SsoHandler ssoHandler;

    /*the enabled*/
    private boolean enabled = true;

    /*the oauth2 accesstoken*/
    private Oauth2AccessToken accessToken;


    public static WeiboLogin getInstance() {

        if (instance == null) {
            synchronized (WeiboLogin.class) {
                if (instance == null) {
                    instance = new WeiboLogin();
                }
            }
        }

        return instance;
    }


    @Override
    public void initialize(Activity context, String appId, String appSecret) {

        setContext(context);
        setAppId(appId);
        setAppSecret(appSecret);
        setRequestHelper(RequestHelper.getInstance(context.getApplicationContext(), "http"));

        authInfo = new AuthInfo(context.getApplicationContext(), "YOUR_WEIBO_APP_KEY",
                "http://sns.whalecloud.com/sina2/callback", "");

        // Built on the activity, whose onActivityResult passes results to authorizeCallBack. It is
        // stored again through setSsoHandler, which getSsoHandler reads.
        ssoHandler = new SsoHandler(context, authInfo);
        setSsoHandler(ssoHandler);
    }


    public void login() {

        // A callback must be set before this runs, because every outcome below calls
        // getCallback().
        ssoHandler.authorize(new WeiboAuthListener() {

            @Override
            public void onComplete(Bundle bundle) {
                accessToken = Oauth2AccessToken.parseAccessToken(bundle);
                // Only a valid session leads to a server login. Otherwise it fails as an error
                // does.
                if (accessToken.isSessionValid()) {
                    ToastHelper.showToast(getContext(), "授权成功");
                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("access_token", accessToken.getToken());
                    parameters.put("profile_id", accessToken.getUid());
                    parameters.put("network", "weibo");
                    parameters.put("refresh_token", accessToken.getRefreshToken());
                    // Sent as text: the token's expiry time becomes its decimal string.
                    parameters.put("expires_in", accessToken.getExpiresTime() + "");
                    parameters.put("scope", "");


                    // The server's reply goes to the same callback. The screen then reads this
                    // manager's login response for the result.
                    oauthLogin(parameters, getCallback());

                } else {
                    ToastHelper.showToast(getContext(), "授权失败");
                    getCallback().getMessageFail("failed");
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
                // Error and cancel both set the account id to the marker "no" before telling the
                // user, then the callback, so the screen can be used again.
                LoginManager.getInstance().setAccountId("no");
                ToastHelper.showToast(getContext(), "授权失败");
                Log.d("webo", "回调出错" + e);
                getCallback().getMessageFail("failed");
            }


            @Override
            public void onCancel() {
                LoginManager.getInstance().setAccountId("no");
                ToastHelper.showToast(getContext(), "取消授权");
                Log.d("webo", "回调取消");
                getCallback().getMessageFail("failed");
            }
        });
    }


    @Override
    public void oauthLogin(Map<String, String> parameters, UserMessageCallBack callBack) {
        super.oauthLogin(parameters, callBack);

    }


    @Override
    public void registerThirdParty(ThirdUserProfileResponse messageResponse, String phone, String code, UserMessageCallBack callBack) {

        super.registerThirdParty(messageResponse, phone, code, callBack);

    }


    public SsoHandler getSsoHandler() {
        return ssoHandler;
    }


    public void setSsoHandler(SsoHandler handler) {
        ssoHandler = handler;
    }


    public boolean isEnabled() {

        return enabled;
    }


    public void setEnabled(boolean value) {
        enabled = value;
    }

}
