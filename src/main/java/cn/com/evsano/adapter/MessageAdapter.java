/*
 * Lists message-center entries, each a map of string fields, in a single row layout. On bind, the
 * "scenario" value decides how the type label, content and relative time are filled. A tap packs
 * the whole map into an Intent for MessagePushService, and the service decides what to open. The
 * context and list given to the constructor are read at both bind time and tap time.
 */
package cn.com.evsano.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.evsano.R;
import cn.com.evsano.common.recyclerview.holder.BaseViewHolder;
import cn.com.evsano.mqtt.msg.MessagePushService;
import cn.com.evsano.widgets.fonts.LightTextView;
import cn.com.evsano.widgets.fonts.RegularTextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 消息中心消息列表适配器
 */
public class MessageAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Keys read here are scenario, title, description, publish_time, from_user_name and url.
     * publish_time is passed to DateUtils as epoch milliseconds.
     */
    private ArrayList<HashMap<String, String>> messages;

    public MessageAdapter(@NonNull Context context, @NonNull ArrayList<HashMap<String, String>> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * There is only one row layout, so viewType is ignored.
     */
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_message, parent, false);
        return new MessageViewHolder(view);
    }

    public void bind(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both give 0.
        return messages != null && messages.size() > 0 ? messages.size() : 0;
    }

    class MessageViewHolder extends BaseViewHolder {

        private RegularTextView typeText;
        private LightTextView contentText;
        private LightTextView timeText;
        private LinearLayout container;

        public MessageViewHolder(View itemView) {
            super(itemView);
            typeText = (RegularTextView) itemView.findViewById(R.id.item_message_type);
            contentText = (LightTextView) itemView.findViewById(R.id.item_message_context);
            timeText = (LightTextView) itemView.findViewById(R.id.item_message_push_time);
            container = (LinearLayout) itemView.findViewById(R.id.item_message_container);
        }

        @Override
        public void bind(int position) {
            final HashMap<String, String> data = messages.get(position);
            String scenario = data.get("scenario");
            // Rows without a scenario are left blank and get no click listener; a recycled row
            // must not keep another message's texts or listener.
            if (StringUtils.isEmpty(scenario)) {
                typeText.setText("");
                contentText.setText("");
                timeText.setText("");
                container.setOnClickListener(null);
                return;
            }
            // A switch on a String compares with equals. "ls_comment" gets a localized label and a
            // sentence built from the sender's name; every other scenario shows the map's own
            // title and description.
            switch (scenario) {
                case "ls_comment":
                    typeText.setText(context.getString(R.string.reply_to_comment));
                    // Long.valueOf throws NumberFormatException when publish_time is missing or
                    // not numeric, so every message with a scenario must carry it.
                    CharSequence time = DateUtils.getRelativeTimeSpanString(Long.valueOf(data.get("publish_time")));
                    timeText.setText(time);

                    String name = data.get("from_user_name");
                    String beOpen = context.getString(R.string.open_comment);
                    // The sender's name is joined straight onto the localized text with no
                    // separator.
                    contentText.setText(name + beOpen);
                    break;
                default:

                        typeText.setText(data.get("title"));
                        timeText.setText(DateUtils.getRelativeTimeSpanString(Long.valueOf(data.get("publish_time"))));
                        contentText.setText(data.get("description"));

                    break;
            }

            // The listener keeps the map itself and reads url and scenario only when tapped.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = data.get("url");
                    String scenario = data.get("scenario");
                    // The service starts unless the message is "ls_system" with an empty url. For
                    // example, ls_system without a url does nothing, ls_system with a url starts
                    // it, and ls_comment starts it either way.
                    if (!StringUtils.isEmpty(url) || !scenario.equals("ls_system")) {
                        Intent intent = new Intent(context, MessagePushService.class);
                        intent.setAction("cn.com.evsano.message_business");
                        intent.putExtra("param_message_type", data.get("scenario"));
                        // HashMap is Serializable, so the whole map travels as one extra for the
                        // service to read back.
                        intent.putExtra("param_message_date", data);
                        context.startService(intent);
                    }
                }
            });
        }
    }
}
