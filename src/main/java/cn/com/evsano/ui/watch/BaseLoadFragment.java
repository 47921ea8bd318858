/*
 * Wraps each subclass's content in a LoadingPager, which it returns as the fragment's view. The
 * pager's four hooks call back into createContentView, handleData, getLoadPagerUrl and
 * getLoadState, so subclasses shape the page only through these methods.
 */
package cn.com.evsano.ui.watch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.evsano.app.loading.LoadingPager;
import cn.com.evsano.common.lifecycle.LifecycleFragment;
import cn.com.evsano.model.LoadPagerUrl;

public abstract class BaseLoadFragment extends LifecycleFragment {
    public LoadingPager loadingPager;
    private static final String LOG_TAG = "BaseFragment";
    public String pageName;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A new pager is built each time the view is created, replacing the previous loadingPager
        // reference.
        loadingPager = new LoadingPager(getActivity()) {

            @Override
            public View createSuccessView() {
                return BaseLoadFragment.this.createContentView();
            }
            @Override
            protected Object parseResponse(Object result) {
                return BaseLoadFragment.this.handleData(result);
            }

            @Override
            public LoadPagerUrl createUrlConfig() {
                return BaseLoadFragment.this.getLoadPagerUrl();
            }

            @Override
            public LoadMode createLoadMode() {
                return BaseLoadFragment.this.getLoadState();
            }
        };

        return loadingPager;



    }


    public abstract View createContentView();

    /**
     * Default mode is NORMAL. Subclasses can override it, as BarrageFragment does with NOLOAD.
     */
    public LoadingPager.LoadMode getLoadState() {
        return LoadingPager.LoadMode.NORMAL;
    }

    public abstract LoadPagerUrl getLoadPagerUrl();

    public abstract Object handleData(Object result);

}
