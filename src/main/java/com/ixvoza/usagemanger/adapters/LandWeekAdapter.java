/*
 * Single-page pager for the landscape weekly view, holding one LandPodWeekFragment.
 */
package com.ixvoza.usagemanger.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.ixvoza.usagemanger.R;
import com.ixvoza.usagemanger.Utils;
import com.ixvoza.usagemanger.fragments.LandPodWeekFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class LandWeekAdapter extends BaseAdapter {
    public LandWeekAdapter(Fragment fm, Context context) {
        super(fm, context);
    }

    @Override
    public int getCount() {

        return 1;
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment receives position 0 and a count of 1, the only values this pager produces.
        return new LandPodWeekFragment().setParams(position, getCount());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With a single page, diff is 0, so the calendar stays in the current week.
        int diff = getCount() - (position + 1);

        Date date = new Date();

        GregorianCalendar c = new GregorianCalendar();
        c.setTime(date);
        c.add(Calendar.WEEK_OF_MONTH, -diff);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        Utils.formatDate(c.getTime(), "dd/MM/yy", null);
        c.add(Calendar.DAY_OF_MONTH, 6);

        // The title is the fixed This Week string for any position.
        return getContext().getString(R.string.ThisWeek);
    }
}
