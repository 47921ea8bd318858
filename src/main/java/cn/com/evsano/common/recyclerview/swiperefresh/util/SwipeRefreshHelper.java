/*
 * Static helpers that give a SwipeRefreshLayout its listener, an indicator color and an offset
 * taken from the theme's action bar height. They can also put the layout straight into the
 * refreshing state. Both return the layout they were given, or null when it is null.
 */
package cn.com.evsano.common.recyclerview.swiperefresh.util;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;

public class SwipeRefreshHelper {

    public static SwipeRefreshLayout setupRefresh(SwipeRefreshLayout swipeRefreshLayout, SwipeRefreshLayout.OnRefreshListener onRefreshListener){
        if (swipeRefreshLayout == null)
            return null;

        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#44ACF3"));
        TypedValue typedValue = new TypedValue();
        // actionBarSize is resolved to a resource id and then read from resources as whole pixels.
        swipeRefreshLayout.getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
        int actionBarSize = swipeRefreshLayout.getContext().getResources().getDimensionPixelSize(typedValue.resourceId);

        // The spinner starts half an action bar above the top and rests half an action bar below
        // it; with a 112 px bar, start is -56 and end is 56.
        int start = -actionBarSize / 2;
        int end = actionBarSize / 2;
        swipeRefreshLayout.setProgressViewOffset(false, start, end);
        return swipeRefreshLayout;
    }

    public static SwipeRefreshLayout startRefresh(SwipeRefreshLayout swipeRefreshLayout, SwipeRefreshLayout.OnRefreshListener onRefreshListener,
                                              RefreshStartListener refreshStartListener) {
        if (setupRefresh(swipeRefreshLayout, onRefreshListener) == null)
            return null;

        // Calling setRefreshing does not invoke the OnRefreshListener, so the caller's loading
        // work is started through refreshStartListener instead.
        swipeRefreshLayout.setRefreshing(true);
        if (refreshStartListener != null) {
            refreshStartListener.onRefreshStart();
        }

        return swipeRefreshLayout;
    }

    public interface RefreshStartListener {
        void onRefreshStart();
    }
}
