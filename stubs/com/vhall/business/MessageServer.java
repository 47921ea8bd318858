// Stand-in for the Vhall live SDK's MessageServer (closed jar, 2.x API): room events.
// finishLive is not in the SDK; a test or host calls it to end the live of a room.
package com.vhall.business;

import android.os.Handler;
import android.os.Looper;

public class MessageServer {

    public interface Callback {
        void onMsgServerConnected();

        void onMsgServerClosed();

        void onConnectFailed();

        void onEvent(MsgInfo msgInfo);
    }

    public static class MsgInfo {
        /** 1 = the live is over. */
        public int event;
    }

    /** Reports event 1 (live over) to every player in the room, on the main looper. */
    public static void finishLive(final String roomId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MsgInfo info = new MsgInfo();
                info.event = 1;
                for (WatchLive member : WatchLive.membersOf(roomId)) {
                    if (member.messageCallback != null) {
                        member.messageCallback.onEvent(info);
                    }
                }
            }
        });
    }
}
