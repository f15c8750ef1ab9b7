/*
 * Builds an ExamplePagerAdapter over the home fragments, passing null as the context because the
 * superclass never keeps it.
 */
package com.lanlelia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages over the home tab's fragments (home, circles, messages, mine), in list order.
 */
public class HomeAdapter extends ExamplePagerAdapter {

    public HomeAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, null, fragments);
    }
}
