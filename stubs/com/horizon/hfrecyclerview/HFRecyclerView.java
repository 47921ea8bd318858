// Stand-in for com.horizon.hfrecyclerview.HFRecyclerView: a RecyclerView with a header row and
// load-more at the end of the list.
package com.horizon.hfrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The adapter given to setAdapter is wrapped so that the header view is the first row. When the
 * list is scrolled to its last row while more pages exist and no load is running, the
 * OnLoadingListener is called once; setLoadFinished ends that load.
 */
public class HFRecyclerView extends RecyclerView {

    public interface OnLoadingListener {
        void onLoadMore();
    }

    private View headerView;
    private HeaderAdapter wrapper;
    private OnLoadingListener loadingListener;
    private boolean hasMore = true;
    private boolean loading = false;

    public HFRecyclerView(Context context) {
        super(context);
    }

    public HFRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HFRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        headerView = view;
        if (headerView.getLayoutParams() == null) {
            headerView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapper != null) {
            wrapper.release();
        }
        wrapper = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(wrapper);
    }

    public void setOnLoadingListener(OnLoadingListener listener) {
        loadingListener = listener;
    }

    /** Ends the running load and records whether more pages exist. */
    public void setLoadFinished(boolean hasMore) {
        this.hasMore = hasMore;
        loading = false;
    }

    /** Re-arms load-more, before the first page is loaded again. */
    public void resetLoadMore() {
        hasMore = true;
        loading = false;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (loadingListener == null || wrapper == null || !hasMore || loading
                || wrapper.inner.getItemCount() == 0 || getChildCount() == 0) {
            return;
        }
        int last = getChildAdapterPosition(getChildAt(getChildCount() - 1));
        if (last != NO_POSITION && last == wrapper.getItemCount() - 1) {
            loading = true;
            // Posted, so the listener never runs in the middle of a layout pass.
            post(new Runnable() {
                @Override
                public void run() {
                    if (loadingListener != null) {
                        loadingListener.onLoadMore();
                    }
                }
            });
        }
    }

    /** The header row followed by the inner adapter's rows. */
    private class HeaderAdapter extends Adapter<ViewHolder> {

        private static final int TYPE_HEADER = Integer.MIN_VALUE;

        final Adapter<ViewHolder> inner;

        private final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + offset(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + offset(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + offset(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + offset(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(fromPosition + offset() + i, toPosition + offset() + i);
                }
            }
        };

        @SuppressWarnings("unchecked")
        HeaderAdapter(Adapter adapter) {
            inner = adapter;
            inner.registerAdapterDataObserver(observer);
        }

        void release() {
            inner.unregisterAdapterDataObserver(observer);
        }

        private int offset() {
            return headerView == null ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + offset();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < offset()) {
                return TYPE_HEADER;
            }
            return inner.getItemViewType(position - offset());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                return new ViewHolder(headerView) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position >= offset()) {
                inner.onBindViewHolder(holder, position - offset());
            }
        }
    }
}
