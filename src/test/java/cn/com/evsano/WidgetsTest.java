/*
 * Checks that views reused by list adapters show only the data of the item bound last. A
 * CommentAdapter holder and a ChatAdapter row are each bound again to a different item, and any
 * text or visibility left from the earlier item would fail the assertions. The last test shows and
 * dismisses the share popup twice and checks the window's dim alpha both times.
 */
package cn.com.evsano;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.evsano.adapter.ChatAdapter;
import cn.com.evsano.adapter.CommentAdapter;
import cn.com.evsano.common.recyclerview.holder.BaseViewHolder;
import cn.com.evsano.model.Comments;
import cn.com.evsano.widgets.SharePopupWindow;

import com.bumptech.glide.Glide;
import com.vhall.business.ChatServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rows that list views reuse, and the share popup. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own resumed activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    static Comments.DataBean.RepliesBean reply(String name, String to, String text) {
        Comments.DataBean.RepliesBean reply = new Comments.DataBean.RepliesBean();
        // A null name leaves the profile unset, which models a reply from an anonymous author.
        if (name != null) {
            reply.profile = new Comments.DataBean.RepliesBean.ProfileBean();
            reply.profile.name = name;
        }
        reply.is_reply = true;
        reply.reply_to_name = to;
        reply.comment = text;
        return reply;
    }

    @Test
    public void aReusedReplyRowShowsOnlyItsOwnHeader() {
        List<Comments.DataBean.RepliesBean> replies = new ArrayList<>();
        replies.add(reply("小明", "小红", "好"));
        replies.add(reply(null, "小红", "匿名"));
        replies.add(reply("小刚", "", "无对象"));
        CommentAdapter adapter = new CommentAdapter(activity, replies, Glide.with(activity), null);
        // A single holder is bound to all three replies in turn, just as a list reuses a row.
        BaseViewHolder holder = adapter.createHolder(new FrameLayout(activity), 1);
        TextView header = (TextView) holder.itemView.findViewById(R.id.txt_reply_name);

        adapter.bind(holder, 0);
        // A named reply reads author, then the reply string resource, then the target.
        assertEquals("小明" + activity.getString(R.string.reply) + "小红", header.getText().toString());
        adapter.bind(holder, 1);
        // Without a profile the header drops the author, which the previous bind had set, and
        // keeps only the reply string and the target.
        assertEquals(activity.getString(R.string.reply) + "小红", header.getText().toString());
        adapter.bind(holder, 2);
        // An empty target clears the whole header rather than keeping the previous text.
        assertEquals("", header.getText().toString());
    }

    @Test
    public void aReusedChatRowHidesTheLastMessageForOtherEvents() {
        List<ChatServer.ChatInfo> chats = new ArrayList<>();
        for (String event : new String[]{"msg", "online"}) {
            ChatServer.ChatInfo chat = new ChatServer.ChatInfo();
            chat.event = event;
            chat.msgData = new ChatServer.ChatInfo.ChatData();
            chat.msgData.text = "你好";
            chats.add(chat);
        }
        ChatAdapter adapter = new ChatAdapter(chats, activity);
        // The msg event shows its text in the content view.
        View row = adapter.getView(0, null, new FrameLayout(activity));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_chat_content).getVisibility());
        // The row from position 0 is passed back in as convertView. The online event must hide the
        // content that the msg row made visible, even though its text is set.
        row = adapter.getView(1, row, new FrameLayout(activity));
        assertEquals(View.GONE, row.findViewById(R.id.tv_chat_content).getVisibility());
    }

    @Test
    public void theSharePopupDimsAgainWhenShownAfterItsDismissal() throws Exception {
        SharePopupWindow popup = new SharePopupWindow(activity, null);
        // The dismiss listener is what brings the window's alpha back to 1 after the popup closes.
        popup.bindDismissListener();
        View anchor = activity.getWindow().getDecorView();
        // Two rounds check that a show after a dismissal dims the window again, not only the first
        // show.
        for (int shown = 0; shown < 2; shown++) {
            popup.showAtLocation(anchor, 0, 0, 0);
            popup.fadeTo(0.8f);
            // Gives the fade 500 ms to reach 0.8; the 0.001 tolerance absorbs float rounding.
            Driver.run(500);
            assertEquals(0.8f, activity.getWindow().getAttributes().alpha, 0.001f);
            popup.dismiss();
            Driver.run(100);
            assertEquals(1.0f, activity.getWindow().getAttributes().alpha, 0.001f);
        }
    }
}
