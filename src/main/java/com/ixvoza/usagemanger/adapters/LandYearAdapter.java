/*
 * Single-page pager for the landscape yearly view, showing one LandPodYearFragment titled with the
 * current four-digit year.
 */
package com.ixvoza.usagemanger.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.ixvoza.usagemanger.Utils;
import com.ixvoza.usagemanger.fragments.LandPodYearFragment;

import java.util.Date;
import java.util.GregorianCalendar;

public class LandYearAdapter extends BaseAdapter {
    public LandYearAdapter(Fragment fm, Context context) {
        super(fm, context);
    }
    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment receives position 0 and a count of 1.
        return new LandPodYearFragment().setParams(position,getCount());
    }

    @Override
    public CharSequence getPageTitle(int position) {
       Date date = new Date();

        GregorianCalendar c = new GregorianCalendar();
        c.setTime(date);

        // The year is read from the clock on every call, so the title changes if the year rolls
        // over while the pager exists.
        return  Utils.formatDate(c.getTime(), "yyyy", null); 
        
    }

}
