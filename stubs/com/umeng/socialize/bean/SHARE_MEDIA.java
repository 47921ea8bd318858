// Stand-in for the Umeng share SDK's SHARE_MEDIA: only the platforms the app shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA,
    WEIXIN,
    WEIXIN_CIRCLE
}
