// Stand-in for com.tencent.mm.sdk.modelbase.BaseResp of the old WeChat SDK (libammsdk).
package com.tencent.mm.sdk.modelbase;

/**
 * A reply from WeChat, delivered to IWXAPIEventHandler.onResp.
 */
public abstract class BaseResp {

    /**
     * Result codes for errCode.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    /**
     * Only errCode exists here; the WeChat SDK's BaseResp also carries errStr, transaction and
     * openId.
     */
    public int errCode;
}
