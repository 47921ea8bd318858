package cn.com.evsano.account.login;

import android.app.Activity;

import cn.com.evsano.account.model.ThirdUserProfileResponse;
import cn.com.evsano.account.model.UserMessageCallBack;
import cn.com.evsano.account.network.RequestHelper;
import cn.com.evsano.account.util.ToastHelper;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Login through the WeChat SDK, built on AccountManager, whose oauthLogin and registerThirdParty
 * it passes through unchanged.
 */
public class WeChatLogin extends AccountManager {

    /** The app's id at WeChat, also used by wxapi.WXEntryActivity to read WeChat's replies. */
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    private static WeChatLogin instance = null;
    /*the wechat openapi*/
    private IWXAPI wxApi;

    /*the enabled*/
    private boolean enabled = true;


    /**
     * Returns a shared instance created on the first call. The login activity builds its own
     * instance with new instead.
     */
    public static WeChatLogin getInstance() {

        if (instance == null) {
            synchronized (WeChatLogin.class) {
                if (instance == null) {
                    instance = new WeChatLogin();
                }
            }
        }
        return instance;
    }


    /**
     * Stores the account settings and registers the app with the WeChat API. This must run before
     * login(), which dereferences wxApi.
     */
    @Override
    public void initialize(Activity context, String appId, String appSecret) {

        setContext(context);
        setAppId(appId);
        setAppSecret(appSecret);
        setRequestHelper(RequestHelper.getInstance(context.getApplicationContext(), "http"));

        wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), WECHAT_APP_ID, true);
        wxApi.registerApp(WECHAT_APP_ID);
    }


    public void login() {

        // Without the WeChat app the auth request cannot be sent, so this login is marked disabled
        // and the user is asked to install it.
        if (!wxApi.isWXAppInstalled()) {
            setEnabled(false);
            ToastHelper.showToast(getContext(), "请安装微信");
        }
        else {
            // Flags logged in before sending; onAuthResp clears it on a cancel or refusal. sendReq
            // only hands the request to the WeChat app, so the result does not come back here.
            LoginManager.getInstance().setLoggedIn(true);
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            wxApi.sendReq(req);
        }
    }


    /**
     * WeChat's answer to login(), handed on by wxapi.WXEntryActivity. The authorization code goes
     * to the server through oauthLogin, which answers the callback. A cancel or refusal is told to
     * the user, and the callback gets getMessageFail so the screen can be used again.
     */
    public void onAuthResp(SendAuth.Resp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("network", "wechat");
            parameters.put("code", resp.code);
            oauthLogin(parameters, getCallback());
        } else {
            LoginManager.getInstance().setAccountId("no");
            LoginManager.getInstance().setLoggedIn(false);
            dismissProgress();
            ToastHelper.showToast(getContext(), resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "取消授权" : "授权失败");
            getCallback().getMessageFail("failed");
        }
    }


    @Override
    public void oauthLogin(Map<String, String> parameters, UserMessageCallBack callBack) {

        super.oauthLogin(parameters, callBack);
    }


    @Override
    public void registerThirdParty(ThirdUserProfileResponse messageResponse, String phone, String code, UserMessageCallBack callBack) {

        super.registerThirdParty(messageResponse, phone, code, callBack);
    }


    public boolean isEnabled() {
        return enabled;
    }


    public void setEnabled(boolean value) {
        enabled = value;
    }

}
