/*
 * Lets drags on registered child views skip pull-to-refresh. Views go into a set through the
 * registry methods. On each intercept call, each registered view's hit rectangle is tested against
 * the touch point, and a view that implements MoveConsumer is asked on each move whether it takes
 * the drag. The down position is kept in fields between events, so it only means something when a
 * down inside that view came first.
 */
package cn.com.evsano.common.recyclerview.swiperefresh;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class IgnoredAbleSwipeRefreshLayout extends SwipeRefreshLayout implements IgnoredViewRegistry {

    private float startRawX;
    private float startRawY;
    private float lastRawX;
    private float lastRawY;
    /**
     * A HashSet holds each view once, so adding a view twice has no effect, and the order in which
     * views are tested is unspecified.
     */
    private final Set<View> ignoredViews;

    public IgnoredAbleSwipeRefreshLayout(Context context) {
        super(context);
        ignoredViews = new HashSet<>();
    }

    public IgnoredAbleSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ignoredViews = new HashSet<>();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When shouldIntercept refuses, the superclass intercept logic never sees this event at
        // all.
        return shouldIntercept(ev) && super.onInterceptTouchEvent(ev);
    }

    // Returns false when a touched ignored view consumes the move, so the refresh layout leaves the gesture to it.
    private boolean shouldIntercept(MotionEvent event) {
        Rect tmpRect = new Rect();
        for (View ignoredView : ignoredViews) {
            ignoredView.getHitRect(tmpRect);
            // getHitRect is in the ignored view's parent coordinates and getX/getY are relative to
            // this layout, so the two line up for direct children.
            if (tmpRect.contains((int) event.getX(), (int) event.getY())) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        // The down position is stored and the event is still passed to the normal
                        // refresh handling.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                        if (ignoredView instanceof MoveConsumer && ((MoveConsumer) ignoredView).consumesMove(startRawX, startRawY, lastRawX, lastRawY)) {
                            return false;
                        }
                        // A view that does not take the move lets the loop test the remaining
                        // views; if none refuses, interception goes ahead.
                        break;
                    default:
                        // Any other action inside an ignored view, such as up or cancel, stops
                        // interception.
                        return false;
                }

            }
        }
        return true;
    }

    @Override
    public void addIgnoredView(View view) {
        ignoredViews.add(view);
    }

    @Override
    public void removeIgnoredView(View view) {
        ignoredViews.remove(view);
    }

    @Override
    public void clearIgnoredViews() {
        ignoredViews.clear();
    }
}
