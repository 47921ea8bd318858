// Stand-in for the Umeng share SDK's PlatformConfig (early 6.x): the platform keys. A
// platform whose key is empty cannot be shared to.
package com.umeng.socialize;

import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class PlatformConfig {

    private static String weixinAppId;
    private static String sinaAppKey;

    /**
     * appSecret is ignored here; Umeng's PlatformConfig keeps it alongside the app ID.
     */
    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
        sinaAppKey = appKey;
    }

    static boolean isConfigured(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                return !TextUtils.isEmpty(weixinAppId);
            case SINA:
                return !TextUtils.isEmpty(sinaAppKey);
            default:
                return false;
        }
    }
}
