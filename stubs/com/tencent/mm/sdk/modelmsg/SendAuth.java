// Stand-in for com.tencent.mm.sdk.modelmsg.SendAuth of the old WeChat SDK (libammsdk).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * The WeChat sign-in request and its reply.
 */
public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    /**
     * On success errCode is ERR_OK and code is the one-time authorisation code the app's
     * backend exchanges for the user's identity.
     */
    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
