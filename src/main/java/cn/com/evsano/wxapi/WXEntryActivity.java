/*
 * Turns each intent that starts this activity, or reaches it later, into an SDK callback by
 * passing it to an IWXAPI made with WeChatLogin.WECHAT_APP_ID, and then finishes. onResp routes
 * replies by their type, and onReq ignores requests.
 */
package cn.com.evsano.wxapi;

import android.content.Intent;
import android.os.Bundle;

import cn.com.evsano.account.login.LoginManager;
import cn.com.evsano.account.login.WeChatLogin;
import cn.com.evsano.helper.ShareUtil;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The entry point WeChat starts with its replies, on Umeng's WeChat-callback base. A sign-in
 * reply goes to the WeChatLogin the waiting screen registered with LoginManager.setWeChatLogin;
 * any other reply is a share result for ShareUtil. The activity shows nothing and finishes at
 * once.
 */
public class WXEntryActivity extends com.umeng.socialize.weixin.view.WXCallbackActivity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API is created only here. onNewIntent reuses it, which depends on onCreate having
        // run first.
        wxApi = WXAPIFactory.createWXAPI(this, WeChatLogin.WECHAT_APP_ID, true);
        wxApi.handleIntent(getIntent(), this);
        // finish comes after handleIntent, so the reply is dispatched before the activity closes.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent before that intent is handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // Without a registered login no screen is waiting for the answer, and it is dropped.
            WeChatLogin login = LoginManager.getInstance().getWeChatLogin();
            if (login != null) {
                login.onAuthResp((SendAuth.Resp) resp);
            }
        } else {
            // Every reply that is not a SendAuth.Resp goes to ShareUtil, whatever its type.
            ShareUtil.getInstance().onResp(resp);
        }
    }
}
