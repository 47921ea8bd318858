/*
 * Builds a two-page tab view: it inflates tab_pager, creates the detail fragment and then the
 * barrage fragment, gives them to a TabPagerAdapter backed by the host fragment's child
 * FragmentManager, and links the TabLayout to the ViewPager.
 */
package cn.com.evsano.ui.watch;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import cn.com.evsano.R;
import cn.com.evsano.adapter.TabPagerAdapter;
import cn.com.evsano.model.TabPagerBean;

import java.util.ArrayList;

public class TabPagerHelper {
    Context context;
    Fragment fragment;
    public WatchDetailFragment detailFragment;
    public BarrageFragment barrageFragment;


    private TabLayout tabLayout;
    public ViewPager viewPager;
    TabPagerAdapter pagerAdapter;
    ArrayList<TabPagerBean> tabs;

    public View rootView;


    /**
     * All building happens here, so rootView, viewPager and both fragment fields are ready once
     * the constructor returns.
     */
    public TabPagerHelper(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;

        initView();
    }

    private void initView() {

        rootView = LayoutInflater.from(context).inflate(R.layout.tab_pager, null);
        tabLayout = (TabLayout) rootView.findViewById(R.id.pager_tabl);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager_vpg);

        tabs = createTabs();

        // Using the host's child manager places the pages under the host fragment.
        FragmentManager fragmentManager = fragment.getChildFragmentManager();

        pagerAdapter = new TabPagerAdapter(tabs, fragmentManager);

        viewPager.setAdapter(pagerAdapter);

        // setupWithViewPager builds the tabs from the adapter, so it must come after setAdapter.
        tabLayout.setupWithViewPager(viewPager);


    }

    /**
     * Each call reassigns tabs and both fragment fields with new instances. A call after
     * construction therefore creates fragments that the existing adapter does not hold.
     */
    public ArrayList<TabPagerBean> createTabs() {
        tabs = new ArrayList<>();

        detailFragment=new WatchDetailFragment();
        TabPagerBean detailTab = new TabPagerBean(context.getString(R.string.live_detail), detailFragment);
        tabs.add(detailTab);

        barrageFragment=new BarrageFragment();
        TabPagerBean barrageTab = new TabPagerBean(context.getString(R.string.live_barrage), barrageFragment);
        tabs.add(barrageTab);

        return tabs;
    }

}
