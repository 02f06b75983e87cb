/*
 * Supplies four intro pages, building a new IntroFragmentPage for each position from 0 to 3 inside
 * the host fragment's child fragment manager.
 */
package com.ixvoza.usagemanger.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixvoza.usagemanger.fragments.intro.IntroFragmentPage;

public class IntroAdapter extends FragmentPagerAdapter {


    @Override
    public Fragment getItem(int position) {
        return new IntroFragmentPage(position);
    }

    @Override
    public int getCount() {
        return 4;
    }

    public IntroAdapter(Fragment fragment) {
        super(fragment.getChildFragmentManager());
    }
}
