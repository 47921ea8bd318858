// Stand-in for com.tencent.mm.sdk.modelbase.BaseReq of the old WeChat SDK (libammsdk).
package com.tencent.mm.sdk.modelbase;

/**
 * A request the app hands to WeChat through IWXAPI.sendReq.
 */
public abstract class BaseReq {
}
