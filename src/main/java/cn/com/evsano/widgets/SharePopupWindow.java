/*
 * A bottom share popup with three share targets, all reporting to the caller's click listener,
 * plus a cancel entry and a tap-above-to-close area. fadeTo dims or restores the host activity's
 * window alpha by running fadeTask on a handler. currentAlpha, targetAlpha, handler and dismissed
 * are shared between fadeTo, fadeTask and DismissListener. Restoring full opacity on dismissal
 * works only after bindDismissListener has been called.
 */
package cn.com.evsano.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.evsano.R;
import cn.com.evsano.helper.Logger;

public class SharePopupWindow extends PopupWindow {
    private View contentView;
    private final TextView cancelView;
    private final LinearLayout shareLayout;
    private LinearLayout sinaLayout;
    private LinearLayout wechatLayout;
    private LinearLayout wechatCircleLayout;
    private Activity activity;

    public SharePopupWindow(Activity activity, View.OnClickListener itemsOnClick) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pop_share, null);

        shareLayout = (LinearLayout)contentView.findViewById(R.id.share_ll_share);
        sinaLayout = (LinearLayout) contentView.findViewById(R.id.layout_sina);
        wechatLayout = (LinearLayout) contentView.findViewById(R.id.layout_wechat);
        wechatCircleLayout = (LinearLayout) contentView.findViewById(R.id.layout_wechat_circle);
        cancelView = (TextView) contentView.findViewById(R.id.share_tv_cancle);

        // All three targets report to the same listener, which receives the clicked layout as its
        // view.
        sinaLayout.setOnClickListener(itemsOnClick);
        wechatLayout.setOnClickListener(itemsOnClick);
        wechatCircleLayout.setOnClickListener(itemsOnClick);

        //设置PopupWindow的View
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置PopupWindow可获得焦点
        this.setFocusable(true);
        //设置动画
        this.setAnimationStyle(R.style.AnimBottom);
        //设置PopupWindow弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));

        //触摸位置在分享框上方时关闭弹出框
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Releasing a touch above the share layout's top edge closes the popup; touches
                // are consumed either way.
                int top = shareLayout.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }



    private int delay;


    /**
     * Sets the target window alpha and schedules fadeTask. From 1.0 to 0.8, delay = 200 / 0.2 *
     * 0.02, 20 ms per step.
     */
    public void fadeTo(float alpha) {
        // A popup shown again after its dismissal fades with a new handler.
        if (handler == null) {
            handler = new Handler();
            dismissed = false;
        }
        targetAlpha = alpha;
        // Example: going from 0.85 to 1.0 gives 200 / 0.15 * 0.02, about 26.7, so 26 ms. If the
        // target equals the current alpha, the float division gives infinity and the cast yields
        // Integer.MAX_VALUE.
        delay = (int) Math.abs(200/(targetAlpha-currentAlpha)*alphaStep);
        handler.postDelayed(fadeTask, delay);
    }
    private float currentAlpha = 1f; //当前为初始的透明度
    private float targetAlpha = 0.85f; //渐变的目标的透明度
    private float alphaStep = 0.02f; //渐变的步长
    private Handler handler = new Handler();
    private boolean dismissed = false;
    /**
     * Steps only downward: while currentAlpha is above the target, it subtracts alphaStep and
     * reposts itself; otherwise it jumps to the target. Example: from 1.0 toward 0.85 it goes
     * 0.98, 0.96 and so on to about 0.86, then 0.84, and the next run finds 0.84 not above 0.85
     * and sets 0.85, so alpha dips one step below the target for one delay.
     */
    Runnable fadeTask = new Runnable() {
        @Override
        public void run() {
            Logger.log("SharePopupWindow", "分享yl dialog延时显示背景调用了startAlph" + currentAlpha + "dif" + alphaStep + "delaytime" + delay);
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // After a dismissal the target is applied at once and handler becomes null; the next
            // fadeTo makes a new one.
            if (dismissed) {
                currentAlpha = targetAlpha;
                lp.alpha = targetAlpha;
                activity.getWindow().setAttributes(lp);
                handler.removeCallbacks(this);
                handler = null;
            }else if (currentAlpha > targetAlpha) {
                currentAlpha -= alphaStep;
                lp.alpha = currentAlpha;

                activity.getWindow().setAttributes(lp);
                Logger.log("SharePopupWindow", "分享yl1 startAlph"+currentAlpha);

                handler.postDelayed(this, delay);
            } else {
                currentAlpha = targetAlpha;
                lp.alpha = targetAlpha;
                activity.getWindow().setAttributes(lp);
                Logger.log("SharePopupWindow", "分享yl2 startAlph"+currentAlpha);
            }
        }
    };

    /**
     * Must be called for dismissal to restore the window alpha.
     */
    public void bindDismissListener() {
        this.setOnDismissListener(new DismissListener());
    }

    public class DismissListener implements OnDismissListener {

        @Override
        public void onDismiss() {
            // The flag is set before fadeTo, so the next fadeTask run applies 1.0 at once and
            // drops the handler; a fade step still pending from before the dismissal ends the same
            // way.
            dismissed = true;
            fadeTo(1.0f);
        }
    }
}
