/*
 * FragmentPagerAdapter that serves the fragments of the given list, by position, as pager pages.
 */
package com.jalterel.yanguang.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器
 */
public class PagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    public PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The list is held as passed; page count and order follow it.
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
