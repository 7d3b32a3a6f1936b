/*
 * Serves a fixed list of fragments to a ViewPager and pairs each position with the title at the
 * same index.
 */
package com.galvafen.sdk.pay.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the bind screen (GalvaFenAccountRealNameFragment), one title per fragment.
 */
public class GalvaFenBindAdapter extends FragmentPagerAdapter {
    private final String[] titles;
    private final ArrayList<Fragment> fragments;

    public GalvaFenBindAdapter(FragmentManager fm, String[] titles, ArrayList<Fragment> fragments) {
        super(fm);
        this.titles = titles;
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

    @Override
    public CharSequence getPageTitle(int position) {
        // titles must be at least as long as fragments, because getCount follows the fragment
        // list; a shorter array throws for the later pages.
        return titles[position];
    }
}
