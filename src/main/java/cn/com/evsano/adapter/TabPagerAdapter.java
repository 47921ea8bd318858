/*
 * Feeds a ViewPager from a list of TabPagerBean entries, each pairing a fragment with its tab
 * title. The page count, fragments and titles are all read from that list by position.
 */
package cn.com.evsano.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.com.evsano.model.TabPagerBean;

import java.util.ArrayList;

/**
 * 通用的ViewPagerAdpter
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    public ArrayList<TabPagerBean> tabs;

    public TabPagerAdapter(ArrayList<TabPagerBean> tabs, FragmentManager fm) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when it has no fragment for the position yet, so
        // the stored instance is the one attached.
        return tabs.get(position).pager;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }

}
