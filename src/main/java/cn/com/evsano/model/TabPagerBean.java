/*
 * Pairs a tab title with a BaseLoadFragment; the no-argument constructor leaves both null.
 */
package cn.com.evsano.model;

import cn.com.evsano.ui.watch.BaseLoadFragment;

public class TabPagerBean {
    public String title;
    public BaseLoadFragment pager;


    public TabPagerBean(String title, BaseLoadFragment pager) {
        this.title = title;
        this.pager = pager;
    }

    public TabPagerBean() {
    }
}
