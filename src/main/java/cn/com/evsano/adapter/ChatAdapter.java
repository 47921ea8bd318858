/*
 * Supplies one list row per chat message for a live chat view, reusing row views through a view
 * holder. Each row loads the sender's avatar with Glide and draws it as a circle. It shows the
 * message text only for "msg" events and hides the text for every other event. The adapter reads
 * the caller's list directly, so changes to that list appear after the owner notifies the adapter.
 */
package cn.com.evsano.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evsano.R;
import cn.com.evsano.app.NextEVApp;
import cn.com.evsano.helper.Logger;

import com.bumptech.glide.Glide;
import com.vhall.business.ChatServer;

import java.util.List;

public class ChatAdapter extends BaseAdapter {
    private static final String TAG = "WatchChatAdapter";
    /**
     * Kept by reference, not copied; getCount and getView read it live.
     */
    List<ChatServer.ChatInfo> chats;
    Context context;

    // The passed context is ignored; the application context is used instead
    public ChatAdapter(List<ChatServer.ChatInfo> chats, Context context) {
        this.chats = chats;
        this.context = NextEVApp.appContext;
    }

    @Override
    public int getCount() {
        return chats.size();
    }

    @Override
    public Object getItem(int position) {
        return chats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // final because the anonymous Glide target below reads it when the bitmap arrives.
        final ChatViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_watchchat, null);
            holder = new ChatViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_chat_avatar);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_chat_content);

            convertView.setTag(holder);
        } else {
            holder = (ChatViewHolder) convertView.getTag();
        }
        ChatServer.ChatInfo chatInfo = chats.get(position);

        // The bitmap is center-cropped, the placeholder shows until it loads, and setResource
        // replaces the default square display with a circular RoundedBitmapDrawable.
        Glide.with(context)
                .load(chatInfo.avatar)
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.icon_check_in)
                .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(holder.avatarView) {
                    @Override
                    protected void setResource(Bitmap resource) {

                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        drawable.setCircular(true);
                        holder.avatarView.setImageDrawable(drawable);
                    }
                });
        // Logs the sender's name and account id every time a row is bound.
        Logger.log(TAG, "登陆yl getView: 接收到的用户名" + chatInfo.user_name + ";id:" + chatInfo.account_id);
        // Non-"msg" events hide the text and also clear it, so a recycled row never shows text
        // left over from an earlier message.
        switch (chatInfo.event) {

            case "msg":
                holder.contentView.setVisibility(View.VISIBLE);
                holder.contentView.setText(chatInfo.msgData.text);
                break;
            default:
                holder.contentView.setVisibility(View.GONE);
                holder.contentView.setText("");
                break;


        }
        return convertView;
    }


    static class ChatViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView timeView;
        TextView contentView;
    }
}
