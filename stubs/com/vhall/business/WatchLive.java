// Stand-in for the Vhall live SDK's WatchLive (closed jar, 2.x API): a player without video.
// start() reports connected, buffering starts, buffering stops; stop() reports stopped. Every
// WatchLive joined to the same room id shares the room's chat and message events.
package com.vhall.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vhall.business.widget.ContainerLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchLive {

    /** Room id to the players in it. */
    private static final Map<String, List<WatchLive>> ROOMS = new HashMap<String, List<WatchLive>>();

    public interface WatchEventCallback {
        void onStateChanged(int state);

        void onError(int errorCode, String msg);

        void uploadSpeed(String text);
    }

    public static class Builder {
        private WatchEventCallback callback;
        private MessageServer.Callback messageCallback;
        private ChatServer.Callback chatCallback;

        public Builder context(Context context) {
            return this;
        }

        public Builder containerLayout(ContainerLayout containerLayout) {
            return this;
        }

        public Builder bufferDelay(int seconds) {
            return this;
        }

        public Builder callback(WatchEventCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder messageCallback(MessageServer.Callback messageCallback) {
            this.messageCallback = messageCallback;
            return this;
        }

        public Builder chatCallback(ChatServer.Callback chatCallback) {
            this.chatCallback = chatCallback;
            return this;
        }

        public WatchLive build() {
            return new WatchLive(this);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WatchEventCallback callback;
    final MessageServer.Callback messageCallback;
    final ChatServer.Callback chatCallback;
    private String roomId;
    private String userName;
    private String userId;
    private String avatar;
    private boolean playing;

    private WatchLive(Builder builder) {
        callback = builder.callback;
        messageCallback = builder.messageCallback;
        chatCallback = builder.chatCallback;
    }

    /** Called by VhallSDK.initWatch on success. */
    void join(String roomId, String userName, String userId, String avatar) {
        leave();
        this.roomId = roomId;
        this.userName = userName;
        this.userId = userId;
        this.avatar = avatar;
        synchronized (ROOMS) {
            List<WatchLive> members = ROOMS.get(roomId);
            if (members == null) {
                members = new ArrayList<WatchLive>();
                ROOMS.put(roomId, members);
            }
            members.add(this);
        }
    }

    private void leave() {
        if (roomId == null) {
            return;
        }
        synchronized (ROOMS) {
            List<WatchLive> members = ROOMS.get(roomId);
            if (members != null) {
                members.remove(this);
                if (members.isEmpty()) {
                    ROOMS.remove(roomId);
                }
            }
        }
        roomId = null;
    }

    static List<WatchLive> membersOf(String roomId) {
        synchronized (ROOMS) {
            List<WatchLive> members = ROOMS.get(roomId);
            return members == null ? new ArrayList<WatchLive>() : new ArrayList<WatchLive>(members);
        }
    }

    public boolean isAvaliable() {
        return roomId != null;
    }

    /** Does nothing before a successful initWatch or while already playing. */
    public void start() {
        if (roomId == null || playing) {
            return;
        }
        playing = true;
        reportState(20251);
        reportState(20254);
        reportState(20255);
    }

    /** Reports 20256 only if the player was playing. */
    public void stop() {
        if (!playing) {
            return;
        }
        playing = false;
        reportState(20256);
    }

    /** Leaves the room; state reports still pending are dropped. */
    public void destory() {
        playing = false;
        handler.removeCallbacksAndMessages(null);
        leave();
    }

    /** There is no video to scale. */
    public void setScaleType(int scaleType) {
    }

    /**
     * The line goes to every player joined to the same room id in this process, the sender
     * included. The Vhall SDK sends it through its chat server instead.
     */
    public void sendChat(final String text, final VhallSDK.RequestCallback callback) {
        final String room = roomId;
        final ChatServer.ChatInfo info = new ChatServer.ChatInfo();
        info.event = "msg";
        info.user_name = userName;
        info.account_id = userId;
        info.avatar = avatar;
        info.msgData = new ChatServer.ChatInfo.ChatData();
        info.msgData.text = text;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (room == null) {
                    callback.failed(10402, "not in a live room");
                    return;
                }
                for (WatchLive member : membersOf(room)) {
                    if (member.chatCallback != null) {
                        member.chatCallback.onChatMessageReceived(info);
                    }
                }
                callback.success();
            }
        });
    }

    private void reportState(final int state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStateChanged(state);
                }
            }
        });
    }
}
