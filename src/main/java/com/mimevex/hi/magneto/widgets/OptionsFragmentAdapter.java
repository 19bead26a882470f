/*
 * Feeds a FragmentPagerAdapter from a list the caller supplies: page n is fragments.get(n), and
 * the page count is the list size.
 */
package com.mimevex.hi.magneto.widgets;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages over the fragments it is given, in their order.
 */
public class OptionsFragmentAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;

    public OptionsFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        // The list is held by reference, so the caller's list decides the pages.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
