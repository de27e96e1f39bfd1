/*
 * Supplies the four pages of a ViewPager in a fixed order, HomeFragment, IndexFragment, TrFragment
 * and MyFragment, creating each one when the pager first asks for its position.
 */
package com.valdaria.localism.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valdaria.localism.base.BaseFragment;
import com.valdaria.localism.fragment.IndexFragment;
import com.valdaria.localism.fragment.MyFragment;
import com.valdaria.localism.fragment.home.HomeFragment;
import com.valdaria.localism.fragment.translate.TrFragment;

public class MainPageAdapter extends FragmentPagerAdapter {

    private FragmentManager fragmentManager;

    public MainPageAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem, where positions 0 to 3 each map to one fragment.
        return 4;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = new HomeFragment();
                break;
            case 1:
                fragment = new IndexFragment();
                break;
            case 2:
                fragment = new TrFragment();
                break;
            case 3:
                fragment = new MyFragment();
                break;
        }
        return fragment;
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter names each attached fragment from this ID and reuses a fragment
        // found under that name instead of calling getItem again.
        return position;
    }
}
