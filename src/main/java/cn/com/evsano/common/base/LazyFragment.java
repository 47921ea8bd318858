/*
 * Defers loadData until the fragment is shown, and runs it at most once per view. Either a visible
 * flag set through setUserVisible before onActivityCreated, or setUserVisibleHint(true) arriving
 * while resumed, leads to loadIfVisible; onDestroyView resets the guard.
 */
package cn.com.evsano.common.base;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;

import cn.com.evsano.common.lifecycle.LifecycleFragment;

/**
 * fragment 的懒加载
 */

public abstract class LazyFragment extends LifecycleFragment {

    /**
     * Set once loadData has run; onDestroyView() clears it so a later visible state loads again.
     */
    private boolean loaded;

    /**
     * Read only in onActivityCreated; it is false by default, so creation alone never loads.
     */
    private boolean visible;

    public void setUserVisible(boolean visible) {
        this.visible = visible;
    }

    @CallSuper
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadIfVisible(visible);
    }


    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.loaded = false;
    }

    @CallSuper
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Loads only when isResumed() also returns true.
            loadIfVisible(isResumed());
        }
    }

    @UiThread
    private void loadIfVisible(boolean isVisible) {
        // Example: a hint of true that arrives before resume loads nothing, so loading then waits
        // for onActivityCreated with visible set, or for a later hint while resumed.
        if (!this.loaded && isVisible) {
            this.loaded = true;
            loadData();
        }
    }

    /**
     * 加载界面数据的
     */
    @UiThread
    protected abstract void loadData();

}
