/*
 * Single-page pager for the landscape daily view, showing one LandPodDayFragment titled with the
 * Today string.
 */
package com.ixvoza.usagemanger.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.ixvoza.usagemanger.R;
import com.ixvoza.usagemanger.fragments.LandPodDayFragment;

public class LandDayAdapter extends BaseAdapter {

    public LandDayAdapter(Fragment fm, Context context) {
        super(fm, context);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Fragment getItem(int position) {
        // With one page, the fragment always receives position 0 and a count of 1.
        return new LandPodDayFragment().setParams(position, getCount());
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return getContext().getString(R.string.Today);
    }

}
