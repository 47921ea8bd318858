/*
 * Fills the home-feed RecyclerView, where each item is an event or a content piece, chosen by
 * resource_type. Binding first hides every optional badge and stops the countdown so a recycled
 * row starts clean. It then fills title, author, time and cover from whichever sub-object the type
 * names. Livestream content that has not started gets a countdown measured from currentTime, which
 * the caller supplies in seconds. Taps open an activity chosen by item type, with a view
 * transition when the context is an Activity.
 */
package cn.com.evsano.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.evsano.R;
import cn.com.evsano.app.ActivityTransitionHelper;
import cn.com.evsano.common.recyclerview.holder.BaseViewHolder;
import cn.com.evsano.common.util.Logger;
import cn.com.evsano.helper.DateUtil;
import cn.com.evsano.helper.DisplayHelper;
import cn.com.evsano.helper.ShareImageHelper;
import cn.com.evsano.model.Stream;
import cn.com.evsano.ui.activity.ContentDetailActivity;
import cn.com.evsano.ui.activity.EventDetailActivity;
import cn.com.evsano.ui.activity.WatchActivity;
import cn.com.evsano.widgets.TimerTextView;
import cn.com.evsano.widgets.fonts.LightTextView;
import cn.com.evsano.widgets.fonts.MediumTextView;

import com.bumptech.glide.RequestManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 首页列表adapter
 */
public class StreamAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Stream.DataBean> streams;
    private RequestManager glide;
    /**
     * Reference "now" in seconds, in the same unit as live_stream.start_time. While it is 0, any
     * positive start time counts as still in the future.
     */
    private int currentTime;

    /**
     * Nothing is refreshed here; only rows bound after this call use the new value.
     */
    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public StreamAdapter(@NonNull Context context, List<Stream.DataBean> streams, @NonNull RequestManager glide) {
        this.context = context;
        this.streams = streams;
        this.glide = glide;
    }

    /**
     * There is a single row layout for all item types.
     */
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_stream, parent, false);
        return new StreamViewHolder(view);
    }

    public void bind(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both give 0.
        return streams != null && streams.size() > 0 ? streams.size() : 0;
    }

    class StreamViewHolder extends BaseViewHolder {
        MediumTextView title;
        LightTextView username;
        LightTextView createTime;
        CircleImageView avatar;
        ImageView cover;
        ImageView topIcon;
        ImageView typeIcon;
        LightTextView countDownText;
        TimerTextView timer;
        private LinearLayout container;
        private RelativeLayout liveLayout;

        public StreamViewHolder(View itemView) {
            super(itemView);
            title = (MediumTextView) itemView.findViewById(R.id.txt_title);
            username = (LightTextView) itemView.findViewById(R.id.txt_username);
            createTime = (LightTextView) itemView.findViewById(R.id.txt_create_time);
            avatar = (CircleImageView) itemView.findViewById(R.id.img_head);
            cover = (ImageView) itemView.findViewById(R.id.img_cover);
            topIcon = (ImageView) itemView.findViewById(R.id.img_top);
            typeIcon = (ImageView) itemView.findViewById(R.id.img_type);
            countDownText = (LightTextView) itemView.findViewById(R.id.txt_count_down);
            timer = (TimerTextView) itemView.findViewById(R.id.time_count_down);
            container = (LinearLayout) itemView.findViewById(R.id.item_stream_contain);
            liveLayout = (RelativeLayout) itemView.findViewById(R.id.layout_live);
        }

        @Override
        public void bind(int position) {
            // Final so the click listeners created below can capture it.
            final Stream.DataBean item = streams.get(position);
            // Resets every optional part before branching, because a recycled row may still show
            // the badges, live layout or running timer of a previous item.
            topIcon.setVisibility(View.GONE);
            typeIcon.setVisibility(View.GONE);
            countDownText.setVisibility(View.GONE);
            liveLayout.setVisibility(View.GONE);
            timer.setVisibility(View.GONE);
            timer.setText("");
            // Ends any countdown the previous item left running on this reused timer.
            timer.stop();

            // Items with any other resource_type keep only the reset state, and the row tap then
            // opens nothing.
            if (item.resource_type.equals("event")) { //活动
                // Event items must carry a non-null event object; it is dereferenced without a
                // check.
                if (item.event.is_top) {
                    topIcon.setVisibility(View.VISIBLE);
                    topIcon.setImageResource(R.mipmap.icon_homepage_picture_top);
                }
                title.setText(item.event.title);
                if (item.event.profile != null) {
                    username.setText(item.event.profile.name);
                    ShareImageHelper.loadCircleImage(glide, avatar, item.event.profile.head_image);
                } else {
                    username.setText("");
                    ShareImageHelper.loadCircleImage(glide, avatar, null);
                }
                createTime.setText(DateUtil.formatTimestamp(item.event.publish_time));
                // Glide shows the placeholder while loading, and loading into a reused view
                // replaces that view's earlier request.
                glide.load(item.event.cover_image)
                        .placeholder(R.mipmap.homepage_picture_not_loaded_state)
                        .into(cover);

                // Every event row gets the event badge.
                typeIcon.setVisibility(View.VISIBLE);
                typeIcon.setImageResource(R.mipmap.icon_homepage_picture_activity);

                if (item.event.promotion_data != null) {
                    if (item.event.promotion_data.is_fullscreen_mode == true) { //是否全屏

                    }
                }

            } else if (item.resource_type.equals("content")) { //内容
                if (item.content.is_top) {
                    topIcon.setVisibility(View.VISIBLE);
                    topIcon.setImageResource(R.mipmap.icon_homepage_picture_top);
                }

                title.setText(item.content.title);
                if (item.content.profile != null) {
                    username.setText(item.content.profile.name);
                    ShareImageHelper.loadCircleImage(glide, avatar, item.content.profile.head_image);
                } else {
                    username.setText("");
                    ShareImageHelper.loadCircleImage(glide, avatar, null);
                }

                createTime.setText(DateUtil.formatTimestamp(item.content.publish_time));
                glide.load(item.content.cover_image)
                        .placeholder(R.mipmap.homepage_picture_not_loaded_state)
                        .into(cover);

                Logger.info2("List", "=" + item.content.content_type);
                // Every livestream row gets the live badge below. The countdown parts appear only
                // when the stream has not started yet.
                if (item.content.content_type.equals("livestream")) { //直播
                    //显示直播倒计时
                    int startTime = item.content.live_stream.start_time;
                    // If currentTime has reached startTime, the countdown views stay hidden from
                    // the reset above.
                    if (currentTime < startTime) {
                        // The gap in seconds becomes milliseconds. For example, start 1000 and
                        // current 940 give 60000.
                        long startRemain = (startTime - currentTime) * 1000L;
                        countDownText.setVisibility(View.VISIBLE);
                        liveLayout.setVisibility(View.VISIBLE);
                        timer.setVisibility(View.VISIBLE);
                        // Hands the remaining milliseconds to DisplayHelper.setupTimer to drive
                        // the countdown.
                        DisplayHelper.setupTimer(timer, startRemain, 40, 22);
                        // When the countdown reaches zero, the live layout and timer are hidden
                        // again and the timer is stopped.
                        timer.setStopListener(new TimerTextView.OnStopListener() {
                            @Override
                            public void onCountdownFinished() {
                                liveLayout.setVisibility(View.GONE);
                                timer.setVisibility(View.GONE);
                                timer.setText("");
                                timer.stop();
                            }
                        });

                        if (timer.getVisibility() == View.VISIBLE) {
                            // Tapping the countdown opens WatchActivity with the same extras as a
                            // row tap on a live stream.
                            timer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, WatchActivity.class);
                                    intent.putExtra("live_stream_id",
                                            item.content.live_stream.id);
                                    intent.putExtra("id",
                                            item.content.id);

                                    // The transition helper needs an Activity; any other context
                                    // starts the activity without it.
                                    if (context instanceof Activity) {
                                        ActivityTransitionHelper.startActivityFromView((Activity)
                                                context, intent, v);
                                    } else {
                                        context.startActivity(intent);
                                    }
                                }
                            });
                        }
                    }
                    typeIcon.setVisibility(View.VISIBLE);
                    typeIcon.setImageResource(R.mipmap.icon_homepage_live);
                } else if (item.content.content_type.equals("vote")) { //投票
                } else if (item.content.content_type.equals("collection")) { //合集
                } else if (item.content.content_type.equals("article")) { //文章


                }
            }

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    // Routing: livestream content opens WatchActivity with live_stream_id and id,
                    // and collection content opens nothing. Any other content type opens
                    // ContentDetailActivity with id and content_type. Events open
                    // EventDetailActivity with id.
                    if (item.resource_type.equals("content")) { //内容
                        if (item.content.content_type.equals("livestream")) { //直播
                            intent = new Intent(context, WatchActivity.class);
                            intent.putExtra("live_stream_id",
                                    item.content.live_stream.id);
                            intent.putExtra("id",
                                    item.content.id);
                        } else if (item.content.content_type.equals("collection")) {
                            //合集不跳转
                        } else {
                            //文章 vote
                            intent = new Intent(context, ContentDetailActivity.class);
                            intent.putExtra("id",
                                    item.content.id);
                            intent.putExtra("content_type",
                                    item.content.content_type);
                        }
                    } else if (item.resource_type.equals("event")) { //活动
                        intent = new Intent(context, EventDetailActivity.class);
                        intent.putExtra("id",
                                item.event.id);
                    }

                    // A null intent here means the item has no destination, so the tap does
                    // nothing.
                    if (intent != null) {
                        if (context instanceof Activity) {
                            ActivityTransitionHelper.startActivityFromView((Activity)
                                    context, intent, v);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            });
        }
    }
}
