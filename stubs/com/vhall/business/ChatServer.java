// Stand-in for the Vhall live SDK's ChatServer (closed jar, 2.x API): the chat callback and
// the chat line type. Lines are delivered by WatchLive.sendChat to everyone in the room.
package com.vhall.business;

public class ChatServer {

    public interface Callback {
        void onChatServerConnected();

        void onChatServerClosed();

        void onConnectFailed();

        void onChatMessageReceived(ChatInfo chatInfo);
    }

    public static class ChatInfo {
        /** "msg" for an ordinary chat line. */
        public String event;
        public String avatar;
        public String user_name;
        public String account_id;
        public ChatData msgData;

        public static class ChatData {
            public String text;
        }
    }
}
