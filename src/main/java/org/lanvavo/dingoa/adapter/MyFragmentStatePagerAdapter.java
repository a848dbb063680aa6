/*
 * Gives a ViewPager a list of Fragments in list order through FragmentStatePagerAdapter. Pages
 * that leave the offscreen range are removed and only their saved state is kept, which suits many
 * pages. A null list gives zero pages.
 */
package org.lanvavo.dingoa.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager 的页面为给定的 Fragment 列表；离开的页面只保存状态（频道多时用）。
 */
public class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> fragments;

    public MyFragmentStatePagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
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
