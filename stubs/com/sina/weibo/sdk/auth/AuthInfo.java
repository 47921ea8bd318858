// Stand-in for com.sina.weibo.sdk.auth.AuthInfo of the Weibo SDK 3.x.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * The app's Weibo registration, handed to SsoHandler. The stand-in Weibo app needs none of it.
 */
public class AuthInfo {

    /**
     * Every argument is ignored here, while the Weibo SDK's AuthInfo keeps the app key, redirect
     * URL and scope.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
