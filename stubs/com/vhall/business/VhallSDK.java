// Stand-in for the Vhall live SDK's VhallSDK (closed jar, 2.x API): joins a WatchLive to a
// live room. No network; answers arrive on the main looper.
package com.vhall.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class VhallSDK {

    private static final VhallSDK INSTANCE = new VhallSDK();

    public interface RequestCallback {
        void success();

        void failed(int errorCode, String msg);
    }

    public static void init(Context context, String appKey, String appSecret) {
    }

    public static VhallSDK getInstance() {
        return INSTANCE;
    }

    public void setLogEnable(boolean enable) {
    }

    /**
     * Answers success() for a non-empty room id and failed(10402, ...) for an empty one. On
     * success the player joins the room and sends chat lines as this user: name, vhallUserId
     * and avatar become the user_name, account_id and avatar of its lines.
     */
    public void initWatch(final String roomId, final String name, String email,
                          final String vhallUserId, final String avatar, String password,
                          final WatchLive watchLive, final RequestCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(roomId)) {
                    callback.failed(10402, "room not found");
                    return;
                }
                watchLive.join(roomId, name, vhallUserId, avatar);
                callback.success();
            }
        });
    }
}
