/*
 * Serves the fragments in the given list as the pager's pages, with page count and order taken
 * from that list.
 */
package com.lanlelia.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over the given fragments, in list order. The titles are drawn by the screen's
 * MagicIndicator, not by this adapter.
 */
public class ExamplePagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> list;

    public ExamplePagerAdapter(FragmentManager fm, Context context, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a position only when it has no fragment for it yet, so the
        // same list instance is handed back each time.
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
