// Stand-in for com.tencent.mm.sdk.openapi.IWXAPI of the old WeChat SDK (libammsdk).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The app's handle on WeChat, made by WXAPIFactory.createWXAPI.
 */
public interface IWXAPI {

    /**
     * The WeChat SDK's IWXAPI also declares sendResp, openWXApp and unregisterApp, which this stub
     * lacks.
     */
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /**
     * Hands a request to WeChat. The reply comes back later through the app's
     * wxapi.WXEntryActivity, which passes its Intent to handleIntent.
     */
    boolean sendReq(BaseReq req);

    /**
     * Reads a WeChat reply out of the Intent and gives it to handler.onResp. Returns false when
     * the Intent carries no reply.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
