/*
 * Builds its view from a TabPagerHelper hosted by this fragment and exposes the helper's detail
 * and barrage fragments through public fields.
 */
package cn.com.evsano.ui.watch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.evsano.common.lifecycle.LifecycleFragment;
import cn.com.evsano.helper.Logger;

public class CommentsFragment extends LifecycleFragment {
    private static final String LOG_TAG="WatchCommentsFragment";
    public WatchDetailFragment detailFragment;
    public BarrageFragment barrageFragment;
    public TabPagerHelper tabHelper;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.log(LOG_TAG,"onCreateView: ---直播页评论列表创建了");

        // The helper and both fragment fields are replaced on every onCreateView, so references
        // taken earlier point to the old instances.
        tabHelper=new TabPagerHelper(getContext(),this);

        detailFragment=tabHelper.detailFragment;
        barrageFragment=tabHelper.barrageFragment;

        return tabHelper.rootView;
    }
}
