// Stand-in for com.sina.weibo.sdk.auth.sso.SsoHandler of the Weibo SDK 3.x. It plays the Weibo
// app: authorize() answers by itself (see StandInAccounts).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /**
     * Posts the answer on the main looper: onComplete with a fresh token for the current
     * stand-in user, or onCancel when the user cancels.
     */
    public void authorize(final WeiboAuthListener listener) {
        // Unlike the Weibo SDK, no Weibo app or web page opens, no activity result is needed, and
        // onWeiboException is never called.
        final Bundle values = StandInAccounts.issueToken();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (values == null) {
                    listener.onCancel();
                } else {
                    listener.onComplete(values);
                }
            }
        });
    }

    /**
     * The answer is delivered by authorize() itself, so the activity result has nothing to add.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
