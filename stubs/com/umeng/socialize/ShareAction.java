// Stand-in for the Umeng share SDK's ShareAction (early 6.x). Nothing is sent: share()
// answers on the main looper as the platform app would, onResult for a configured platform
// with a target URL, onError otherwise. Title, text and image are accepted and not used.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private SHARE_MEDIA platform;
    private String targetUrl;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTitle(String title) {
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        final SHARE_MEDIA platform = this.platform;
        final UMShareListener listener = this.listener;
        // With no callback set, this stub returns without doing anything; the Umeng SDK still
        // opens the platform's share screen when no callback is given.
        if (listener == null) {
            return;
        }
        final String error;
        if (platform == null) {
            error = "no platform set";
        } else if (!PlatformConfig.isConfigured(platform)) {
            error = platform + " is not configured";
        } else if (TextUtils.isEmpty(targetUrl)) {
            error = "no target url";
        } else {
            error = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onResult(platform);
                } else {
                    listener.onError(platform, new IllegalStateException(error));
                }
            }
        });
    }
}
