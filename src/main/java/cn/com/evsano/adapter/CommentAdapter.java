/*
 * Shows comments and their replies as one flat RecyclerView list, picking a row layout from each
 * entry's is_reply flag. getItemViewType picks the type, createHolder inflates the matching
 * holder, and onBindViewHolder passes through bind to the holder's own bind. Both holder kinds
 * index the adapter's single replies list by position. Taps go out through the listener given to
 * the constructor: a like tap reports the bound position, and a row tap reports the entry itself.
 */
package cn.com.evsano.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.evsano.R;
import cn.com.evsano.common.recyclerview.holder.BaseViewHolder;
import cn.com.evsano.helper.ShareImageHelper;
import cn.com.evsano.model.Comments;
import cn.com.evsano.widgets.fonts.LightTextView;

import com.bumptech.glide.RequestManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 评论列表适配器
 */
public class CommentAdapter extends RecyclerView.Adapter{

    /**
     * Read only by ReplyViewHolder, to fetch the localized reply word for the header.
     */
    private Context context;
    /**
     * One list holds both comments and replies; getItemViewType and both holders read it by
     * adapter position.
     */
    private List<Comments.DataBean.RepliesBean> replies;
    /**
     * Passed to ShareImageHelper for every avatar load.
     */
    private RequestManager glide;
    /**
     * Marked NonNull in the constructor, and the holders call it without a null check.
     */
    private OnCommentActionListener listener;

    /**
     * View type codes from getItemViewType. createHolder treats any value other than TYPE_REPLY as
     * a comment row.
     */
    private static final int TYPE_COMMENT = 0;
    private static final int TYPE_REPLY = 1;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever returns CommentViewHolder or
        // ReplyViewHolder, both BaseViewHolder subclasses.
        bind((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * 监听点赞和回复事件监听器
     */
    public interface OnCommentActionListener {
        /**
         * Receives the position captured when the row was bound, so the caller can find the entry
         * in the list it passed to the constructor.
         */
        void onSupportClick(int position);
        void onReplyClick(Comments.DataBean.RepliesBean replies);
    }

    /**
     * The list is not marked NonNull; a null list makes getItemCount report 0, so no row is ever
     * bound.
     */
    public CommentAdapter(@NonNull Context context, List<Comments.DataBean.RepliesBean> replies,
                          @NonNull RequestManager glide, @NonNull OnCommentActionListener listener) {
        this.context = context;
        this.replies = replies;
        this.glide = glide;
        this.listener = listener;
    }

    /**
     * Unknown view types fall to the default branch and get the plain comment layout.
     */
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        switch (viewType) {
            case TYPE_REPLY:
                View viewReply = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_comment_reply, parent, false);
                holder = new ReplyViewHolder(viewReply);
                break;
            default:
                View viewComment = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_comment, parent, false);
                holder = new CommentViewHolder(viewComment);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, an entry with is_reply true gives TYPE_REPLY and list_item_comment_reply.
        // RecyclerView only asks for positions below getItemCount, so this is never reached with a
        // null list.
        return replies.get(position).is_reply ? TYPE_REPLY : TYPE_COMMENT;
    }

    public void bind(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both give 0.
        return replies != null && replies.size() > 0 ? replies.size() : 0;
    }

    class CommentViewHolder extends BaseViewHolder  {

        LightTextView username;
        LightTextView supportCount;
        LightTextView content;
        CircleImageView avatar;
        ImageView supportIcon;
        LinearLayout supportLayout;

        public CommentViewHolder(View itemView) {
            super(itemView);
            username = (LightTextView) itemView.findViewById(R.id.txt_username);
            supportCount = (LightTextView) itemView.findViewById(R.id.txt_support_num);
            content = (LightTextView) itemView.findViewById(R.id.txt_content);
            avatar = (CircleImageView) itemView.findViewById(R.id.img_head);
            supportIcon = (ImageView) itemView.findViewById(R.id.img_support);
            supportLayout = (LinearLayout) itemView.findViewById(R.id.layout_support);
        }

        @Override
        public void bind(final int position) {
            // Final so the row click listener below can capture this entry.
            final Comments.DataBean.RepliesBean reply = replies.get(position);

            // Without a profile the name is empty and the avatar the fallback.
            if (reply.profile != null) {
                username.setText(StringUtils.isNotEmpty(reply.profile.name) ? reply.profile.name : "");
                ShareImageHelper.loadCircleImage(glide, avatar, reply.profile.head_image);
            } else {
                username.setText("");
                ShareImageHelper.loadCircleImage(glide, avatar, null);
            }
            // Concatenating with "" turns the count into text. For an int, setText(int) would be
            // read as a string resource id.
            supportCount.setText(reply.like_count + "");
            content.setText(reply.comment);
            // Both icon states are set on every bind, so a recycled row never keeps another
            // comment's liked icon.
            if (reply.has_liked) {
                supportIcon.setImageResource(R.mipmap.icon_details_page_support_comment);
            } else {
                supportIcon.setImageResource(R.mipmap.icon_details_page_have_not_support_comment);
            }

            // The listener is replaced on every bind, and it captures this bind's position rather
            // than the previous row's.
            supportLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSupportClick(position);
                }
            });

            // Tapping anywhere else on a comment row reports it as the target of a new reply.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onReplyClick(reply);
                }
            });
        }

    }

    class ReplyViewHolder extends BaseViewHolder {

        LightTextView replyName;
        LightTextView replyContent;

        public ReplyViewHolder(View itemView) {
            super(itemView);
            replyName = (LightTextView) itemView.findViewById(R.id.txt_reply_name);
            replyContent = (LightTextView) itemView.findViewById(R.id.txt_reply_content);
        }

        @Override
        public void bind(int position) {
            final Comments.DataBean.RepliesBean reply = replies.get(position);

            // The header is the author's name, the localized reply word, and the target's name. It
            // is empty when no target name exists.
            if (StringUtils.isNotEmpty(reply.reply_to_name)) {
                // For example, author "A" and target "B" give "A" + the reply word + "B", with no
                // spaces added here. Without a profile, the header starts directly with the reply
                // word.
                replyName.setText((reply.profile != null ? reply.profile.name : "") + context.getResources().getString(R.string.reply)
                        + reply.reply_to_name);
            } else {
                replyName.setText("");
            }
            replyContent.setText(reply.comment);

            // Reply rows send taps to the same onReplyClick as comment rows, so the caller can
            // reply to a reply.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onReplyClick(reply);
                }
            });
        }
    }
}
