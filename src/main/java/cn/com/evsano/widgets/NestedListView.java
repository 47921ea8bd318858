/*
 * A ListView that, when its height is not fixed, sizes itself to the summed height of up to
 * MAX_ITEMS item views instead of a scrolling window. Scroll and touch callbacks, registered on
 * itself, nudge the list by one pixel when the adapter holds more than MAX_ITEMS and the stored
 * scroll state is fling.
 */
package cn.com.evsano.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class NestedListView extends ListView implements View.OnTouchListener, AbsListView.OnScrollListener {
    /**
     * Caps how many items onMeasure lays out; adapters larger than this also enable the one-pixel
     * nudges.
     */
    private static final int MAX_ITEMS = 99;
    private int scrollState = -1;
    public NestedListView(Context context, AttributeSet attrs) {
       super(context, attrs);
        setOnScrollListener(this);
        setOnTouchListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int finalHeight = 0;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int measuredHeightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // With an exact height the ListView's own measurement is kept; AT_MOST and UNSPECIFIED
        // fall through to summing items.
        if (measuredHeightSpecMode == MeasureSpec.EXACTLY) {
            finalHeight = getMeasuredHeight();
        } else {
            ListAdapter listAdapter = getAdapter();
            if (listAdapter != null && !listAdapter.isEmpty()) {
                int total = 0;
                int i = 0;
                while (i < listAdapter.getCount()) {
                    if (i >= MAX_ITEMS) {
                        break;
                    }
                    View item = listAdapter.getView(i, null, this);
                    if (item instanceof ViewGroup) {
                        // Gives ViewGroup items list-style wrap-content params before they are
                        // measured with this list's own specs.
                        item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    item.measure(widthMeasureSpec, heightMeasureSpec);
                    total += item.getMeasuredHeight();
                    i++;
                }
                // One divider per measured item: three 100px items with a 2px divider give 300 + 6
                // = 306px. A null or empty adapter leaves 0.
                finalHeight = total + getDividerHeight() * (i);
            }
            if (measuredHeightSpecMode == MeasureSpec.AT_MOST) {
                // AT_MOST clamps the sum to the parent's limit; UNSPECIFIED keeps the full sum.
                if (finalHeight > measuredHeightSpecSize) {
                    finalHeight = measuredHeightSpecSize;
                }
            }
        }
        setMeasuredDimension(getMeasuredWidth(), finalHeight);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if(getAdapter()!=null){
            if (getAdapter().getCount()>MAX_ITEMS && scrollState == SCROLL_STATE_FLING){
                scrollBy(0, -1);
            }
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(getAdapter()!=null){
            if (getAdapter().getCount()>MAX_ITEMS && scrollState == SCROLL_STATE_FLING){
                scrollBy(0, 1);
            }
        }

        // Returning false leaves the touch to the ListView's normal handling.
        return false;
    }
}
