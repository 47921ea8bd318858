// Stand-in for com.sina.weibo.sdk.auth.WeiboAuthListener of the Weibo SDK 3.x.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * The outcome of SsoHandler.authorize.
 */
public interface WeiboAuthListener {

    /** values holds access_token, uid, refresh_token and expires_in (seconds), all as strings. */
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
