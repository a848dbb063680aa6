/*
 * Gives a ViewPager a list of Fragments in list order through FragmentPagerAdapter, which keeps
 * visited fragments in the FragmentManager instead of destroying them. A null list gives zero
 * pages.
 */
package org.lanvavo.dingoa.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager 的页面为给定的 Fragment 列表，按列表顺序排列，页面一直保留。
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;

    public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
