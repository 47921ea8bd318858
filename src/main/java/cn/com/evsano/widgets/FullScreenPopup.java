/*
 * Shows an image from a URL in a full-width popup over a translucent black backdrop, loaded
 * through the given Glide RequestManager with a placeholder until it arrives. The close button
 * only dismisses. Tapping the image picks a detail screen from the Stream.DataBean's resource and
 * content types, starts it with the tapped view for the transition when the context is an
 * Activity, and then dismisses. The overridden dismiss, used by both click handlers, clears the
 * user's full flag in UserPrefs before closing.
 */
package cn.com.evsano.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.com.evsano.R;
import cn.com.evsano.app.ActivityTransitionHelper;
import cn.com.evsano.common.prefs.UserPrefs;
import cn.com.evsano.model.Stream;
import cn.com.evsano.ui.activity.ContentDetailActivity;
import cn.com.evsano.ui.activity.EventDetailActivity;
import cn.com.evsano.ui.activity.WatchActivity;

import com.bumptech.glide.RequestManager;

public class FullScreenPopup extends PopupWindow {
    private Context context;
    private ImageView closeButton;
    private ImageView imageView;
    private View contentView;

    public FullScreenPopup(final Context context, RequestManager requestManager, String url, final Stream.DataBean data) {
        super(context);
        this.context = context;
        contentView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_full_screen, null);
        closeButton=(ImageView)contentView.findViewById(R.id.img_close_full);
        imageView=(ImageView)contentView.findViewById(R.id.img_full);
        requestManager.load(url).placeholder(R.mipmap.homepage_picture_not_loaded_state).into(imageView);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // Alpha 0xb0 over black, so content behind the popup stays partly visible.
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays null for collections and for resource types other than content and event,
                // so those taps only close the popup.
                Intent intent = null;
                if (data.resource_type.equals("content")) {
                    // Live streams open WatchActivity, which gets both the stream id and the
                    // content id.
                    if (data.content.content_type.equals("livestream")) {
                        intent = new Intent(FullScreenPopup.this.context, WatchActivity.class);
                        intent.putExtra("live_stream_id", data.content.live_stream.id);
                        intent.putExtra("id",data.content.id);
                    } else if (data.content.content_type.equals("collection")) {
                        // no page is opened for collections
                    } else {
                        intent = new Intent(FullScreenPopup.this.context, ContentDetailActivity.class);
                        intent.putExtra("id", data.content.id);
                        intent.putExtra("content_type", data.content.content_type);
                    }
                } else if (data.resource_type.equals("event")) {
                    intent = new Intent(FullScreenPopup.this.context, EventDetailActivity.class);
                    intent.putExtra("id", data.event.id);
                }
                if (intent != null) {
                    // startActivityFromView takes an Activity, so other contexts get a plain start
                    // without the tapped-view transition.
                    if (FullScreenPopup.this.context instanceof Activity) {
                        ActivityTransitionHelper.startActivityFromView((Activity) context, intent, v);
                    } else {
                        FullScreenPopup.this.context.startActivity(intent);
                    }
                }
                // Runs whether or not a screen was opened.
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // The flag is cleared on every dismiss call, whether it comes from either click handler or
        // from outside code.
        UserPrefs.getInstance().setFull(context, false);
        super.dismiss();
    }
}
