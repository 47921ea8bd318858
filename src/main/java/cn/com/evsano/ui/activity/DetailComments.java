/*
 * Runs the comments part of a detail screen from one comments URL. The constructor binds the list
 * and the open-comment view, then calls load, which flattens each comment and its replies into
 * rows for CommentAdapter. Likes, new comments and replies all go through post, which reloads the
 * whole list on success. The input popup is created once, on first use, and replyTo and the unsent
 * draft are kept between openings.
 */
package cn.com.evsano.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.com.evsano.R;
import cn.com.evsano.adapter.CommentAdapter;
import cn.com.evsano.app.api.HostConfig;
import cn.com.evsano.app.realm.HostActivity;
import cn.com.evsano.common.util.ToastUtils;
import cn.com.evsano.helper.LoginHelper;
import cn.com.evsano.model.BaseResponse;
import cn.com.evsano.model.Comments;
import cn.com.evsano.network.ApiConfig;
import cn.com.evsano.network.ErrorMessages;
import cn.com.evsano.network.RequestManager;
import cn.com.evsano.widgets.CommentPopupWindow;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The comments part of the content and event detail screens (list_comment, txt_open_comment):
 * each comment followed by its replies, liking, and the input popup for a comment or a reply.
 */
class DetailComments implements CommentAdapter.OnCommentActionListener, CommentPopupWindow.CommentListener {

    private final HostActivity activity;
    private final String commentsUrl;
    /**
     * Shared with the adapter. load clears and refills this same list before notifying, so adapter
     * positions always index into it.
     */
    private final List<Comments.DataBean.RepliesBean> rows = new ArrayList<>();
    private final CommentAdapter adapter;
    /**
     * Created by the first showInput and reused after that.
     */
    private CommentPopupWindow popup;
    /** The comment answered, or null for a new comment. */
    private String replyTo;
    /** The text left in the popup when it closed. */
    private String draft = "";

    DetailComments(HostActivity activity, String commentsUrl) {
        this.activity = activity;
        this.commentsUrl = commentsUrl;
        // The adapter gets this very list, which is why rows is final and only ever changed in
        // place.
        adapter = new CommentAdapter(activity, rows, activity.getImageLoader(), this);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_comment);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setNestedScrollingEnabled(false);
        list.setAdapter(adapter);
        activity.findViewById(R.id.txt_open_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInput(null, DetailComments.this.activity.getString(R.string.detail_comment_hint));
            }
        });
        load();
    }

    void load() {
        RequestManager.getInstance(activity).request(commentsUrl + "?app_id=10001", null, Comments.class,
                new Response.Listener<Comments>() {
                    @Override
                    public void onResponse(Comments response) {
                        if (response.data == null) {
                            return;
                        }
                        Gson gson = new Gson();
                        // Cleared only once data is present, so a reply without data keeps the old
                        // rows on screen.
                        rows.clear();
                        for (Comments.DataBean comment : response.data) {
                            // The comment's own row, then its replies as rows of their own.
                            rows.add(gson.fromJson(gson.toJson(comment), Comments.DataBean.RepliesBean.class));
                            if (comment.replies != null) {
                                rows.addAll(comment.replies);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, errorListener);
    }

    @Override
    public void onSupportClick(int position) {
        // The row at position may be a comment or a reply; either way its id goes into the like
        // URL. comment is false, so a successful like only reloads.
        post(HostConfig.getMsgHost(activity) + ApiConfig.COMMENT_PATH + rows.get(position).id + "/like?app_id=10001",
                new HashMap<String, String>(), false);
    }

    @Override
    public void onReplyClick(Comments.DataBean.RepliesBean reply) {
        // The hint is the reply text followed by the author's name, so reply.profile has to be
        // set.
        showInput(reply.id, activity.getString(R.string.reply) + reply.profile.name);
    }

    @Override
    public void onComment(String content) {
        // Called by the popup with its current text. The text is kept so it comes back on the next
        // showInput, even for a different target.
        draft = content;
    }

    private void showInput(String replyTo, String hint) {
        // Set on every opening, so opening a new comment clears the target of an earlier reply.
        this.replyTo = replyTo;
        if (popup == null) {
            popup = new CommentPopupWindow(activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    send();
                }
            }, this);
        }
        popup.setHint(hint);
        // Puts the draft back, even when it was written for another comment or reply.
        popup.setCommentText(draft);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void send() {
        String text = popup.getCommentText();
        // Only whitespace counts as empty, and the text itself is sent untrimmed.
        if (text.trim().isEmpty()) {
            ToastUtils.showToast(activity, activity.getString(R.string.live_content_not_null), Toast.LENGTH_SHORT);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("comment", text);
        // For a new comment, replyTo is null and goes into the params as a null value.
        params.put("reply_to", replyTo);
        // New comments post to the same URL the list is loaded from.
        post(commentsUrl + "?app_id=10001", params, true);
    }

    /** A comment or a like; on success the popup of a sent comment closes empty and the list reloads. */
    private void post(String url, Map<String, String> params, final boolean comment) {
        RequestManager.getInstance(activity).executePost(url, null, params, BaseResponse.class,
                new Response.Listener<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        if (response.result_code.equals("success")) {
                            if (comment) {
                                popup.setCommentText("");
                                popup.dismiss();
                            }
                            // Reloads every comment rather than inserting the new one, so the list
                            // shows the server's current state.
                            load();
                        } else if (response.result_code.equals("auth_failed")) {
                            // On auth_failed the login screen opens, and the popup stays open with
                            // its text.
                            LoginHelper.startLogin(activity);
                        } else {
                            ToastUtils.showToast(activity, activity.getString(R.string.detail_comment_fail), Toast.LENGTH_SHORT);
                        }
                    }
                }, errorListener);
    }

    /**
     * The same toast as the content screen's listener, so both parts report errors the same way.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            ToastUtils.showToast(activity, ErrorMessages.getErrorMessage(error, activity), Toast.LENGTH_SHORT);
        }
    };
}
