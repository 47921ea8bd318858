package cn.com.evsano.ui.callback;

import cn.com.evsano.common.callback.DataListener;
import cn.com.evsano.common.mvp.ActivityView;

/**
 * Page view that is also a DataListener, with hooks for load progress, refresh state and its empty
 * view.
 */
public interface PageCallback extends DataListener,ActivityView {

    void onProgress(int progress);
    void onRefreshingChanged(boolean isLoading);
    void showEmptyView();
    @Override
    void onSuccess();
}
