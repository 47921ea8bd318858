/*
 * A FrameLayout holding a centred ProgressBar and a centred retry text, and setState shows at most
 * one of them. It starts in STATE_LOADING, and its owner calls setState with STATE_ERROR or
 * STATE_LOADED when its load ends. Tapping the error text switches back to loading before it calls
 * the registered listener, so the spinner is already up while the retry runs.
 */
package cn.com.evsano.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Covers a screen while its first page loads: a spinner while loading, a retry text on error,
 * nothing once loaded.
 */
public class LoadingView extends FrameLayout {

    /**
     * setState only tells these three values apart. Any other int hides both children but leaves
     * the view itself visible.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_ERROR = 3;
    public static final int STATE_LOADED = 4;

    public interface LoadingRefreshListener {
        void onRefresh();
    }

    private final ProgressBar progressBar;
    private final TextView errorText;
    /**
     * May stay null. A tap on the retry text then only brings the spinner back.
     */
    private LoadingRefreshListener listener;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        errorText = new TextView(context);
        errorText.setText("加载失败，点击重试");
        errorText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setState(STATE_LOADING);
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(errorText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setState(STATE_LOADING);
    }

    public void setState(int state) {
        setVisibility(state == STATE_LOADED ? GONE : VISIBLE);
        progressBar.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        errorText.setVisibility(state == STATE_ERROR ? VISIBLE : GONE);
    }

    public void setRefreshListener(LoadingRefreshListener listener) {
        this.listener = listener;
    }
}
