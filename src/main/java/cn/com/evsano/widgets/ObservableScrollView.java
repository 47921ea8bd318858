/*
 * A ScrollView that reports scrolling to up to three optional listeners, one per kind, each
 * replaced by its setter. Every scroll change reports the new vertical offset. When the offset
 * moved by more than SCROLL_THRESHOLD since the previous callback, it also reports a direction.
 * Over-scroll callbacks report reaching the bottom or the top.
 */
package cn.com.evsano.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    /**
     * Distinct bit values, 1 and 16, so the two directions never compare equal.
     */
    public static final int DIRECTION_UP = 0x00000001;
    public static final int DIRECTION_DOWN = 0x00000010;
    private ScrollListener scrollListener;
    private OnScrollToBottomListener bottomListener;
    private OnScrollToTopListener topListener;
    /**
     * Pixels the offset must change between two consecutive callbacks before a direction is
     * reported; slow scrolls in small steps report none.
     */
    private static final int SCROLL_THRESHOLD = 40;

    public ObservableScrollView(Context context) {
        super(context, null);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ObservableScrollView(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // A falling offset reports DIRECTION_DOWN: oldt 200 to t 150 is 50 > 40 and fires, while
        // 200 to 170 fires nothing.
        if (oldt > t && oldt - t > SCROLL_THRESHOLD) {// 向上滑动
            if (scrollListener != null)
                scrollListener.onScrollDirection(DIRECTION_DOWN);
        } else if (oldt < t && t - oldt > SCROLL_THRESHOLD) {// 向下滑动
            if (scrollListener != null)
                scrollListener.onScrollDirection(DIRECTION_UP);
        }
        // The position goes out on every change, with or without a direction.
        if (scrollListener != null)
            scrollListener.onScrollPosition(t);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
                                  boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        // 到达了底部
        if (scrollY != 0 && bottomListener != null) {
            // Any non-zero over-scroll offset is treated as the bottom, passing along whether
            // vertical scrolling was clamped.
            bottomListener.onReachBottom(clampedY);
        }
        // 到达了顶部
        else if (scrollY == 0 && topListener != null) {
            // Offset 0 is the top, and true is always passed.
            topListener.onReachTop(true);
        }
    }

    public void setScrollListener(ScrollListener l) {
        scrollListener = l;
    }

    public void setOnScrollToBottomListener(
            OnScrollToBottomListener onBottomListener) {
        bottomListener = onBottomListener;
    }

    public void setOnScrollToTopListener(OnScrollToTopListener onTopListener) {
        topListener = onTopListener;
    }

    public interface OnScrollToBottomListener {

        /**
         * 到达底部
         *
         * @param over 是否达到边界
         */
        void onReachBottom(boolean over);
    }

    public interface OnScrollToTopListener {

        /**
         * 到达顶部
         *
         * @param over 是否达到边界
         */
        void onReachTop(boolean over);
    }

    public interface ScrollListener {

        /**
         * 向下滚动多少像素
         *
         * @param pixel
         */
        void onScrollPosition(int pixel);

        /**
         * 滚动的方向
         *
         * @param scrollDirection DIRECTION_UP,DIRECITON_DOWN
         */
        void onScrollDirection(int scrollDirection);
    }
}
