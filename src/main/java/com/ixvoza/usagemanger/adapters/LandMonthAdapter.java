/*
 * Single-page pager for the landscape monthly view, showing one LandPodMonthFragment titled with
 * the This Month string.
 */
package com.ixvoza.usagemanger.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.ixvoza.usagemanger.R;
import com.ixvoza.usagemanger.fragments.LandPodMonthFragment;

import java.util.Date;
import java.util.GregorianCalendar;

public class LandMonthAdapter extends BaseAdapter {
    public LandMonthAdapter(Fragment fm, Context context) {
        super(fm, context);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment receives position 0 and a count of 1, the only values this pager produces.
        return new LandPodMonthFragment().setParams(position, getCount());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Date date = new Date();

        GregorianCalendar c = new GregorianCalendar();
        c.setTime(date);

        // The title is the same fixed string for any position.
        return getContext().getString(R.string.ThisMonth);
    }

}
