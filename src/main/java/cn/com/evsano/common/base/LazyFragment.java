package cn.com.evsano.common.base;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.am;

import cn.com.evsano.common.ui.BaseFragment;

/**
 * fragment 的懒加载
 */

public abstract class LazyFragment extends BaseFragment {

    /**
     * Set once loadData has run; j() clears it so a later visible state loads again.
     */
    private boolean loaded;

    private boolean visible;

    public void setUserVisible(boolean visible) {
        this.visible = visible;
    }

    @CallSuper
    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        // Uses the value from setUserVisible, false unless set before this call.
        loadIfVisible(visible);
    }


    @CallSuper
    @Override
    public void j() {
        super.j();
        this.loaded = false;
    }

    @CallSuper
    @Override
    public void h(boolean isVisibleToUser) {
        super.h(isVisibleToUser);
        if (isVisibleToUser) {
            // Loads only when C() also returns true.
            loadIfVisible(C());
        }
    }

    @am
    private void loadIfVisible(boolean isVisible) {
        if (!this.loaded && isVisible) {
            this.loaded = true;
            loadData();
        }
    }

    /**
     * 加载界面数据的
     */
    @am
    protected abstract void loadData();

}
