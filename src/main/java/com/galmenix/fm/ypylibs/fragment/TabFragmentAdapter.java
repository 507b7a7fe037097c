/*
 * Serves a ViewPager's pages from a list of fragments kept by reference, so the page at position n
 * is the n-th fragment and the page count follows the list's size.
 */
package com.galmenix.fm.ypylibs.fragment;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of tab fragments; the tab titles come from the TabLayout.
 */
public class TabFragmentAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<Fragment> fragments;

    /**
     * The pager is the one this adapter is set on; the list is the caller's.
     */
    public TabFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ViewPager viewPager) {
        super(fm);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives no pages instead of failing.
        return fragments != null ? fragments.size() : 0;
    }
}
