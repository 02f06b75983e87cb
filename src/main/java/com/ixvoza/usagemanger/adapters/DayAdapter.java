/*
 * Pages through daily usage from the start date up to today, with the newest day last and a
 * placeholder page at position 0. Each title comes from the distance between a position and the
 * final page, so getCount and getPageTitle must agree on the total.
 */
package com.ixvoza.usagemanger.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.ixvoza.usagemanger.R;
import com.ixvoza.usagemanger.Utils;
import com.ixvoza.usagemanger.fragments.DayPodFragment;
import com.ixvoza.usagemanger.fragments.NoHistoryFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DayAdapter extends BaseAdapter {
    /**
     * Static so getItemCount can run without an instance; each new adapter overwrites it for every
     * other one.
     */
    private static String minDate = null;

    public DayAdapter(String minDate, Fragment fm, Context context) {
        super(minDate, fm, context);
        DayAdapter.minDate = minDate;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions count up toward today: with 10 pages, position 9 gives diff 0 (Today),
        // position 8 gives 1 (Yesterday), and position 5 gives a date four days back.
        int diff = getCount() - (position + 1);


        if (diff == 0) {
            return getContext().getString(R.string.Today);
        } else if (diff == 1) {
            return getContext().getString(R.string.Yesterday);
        } else {
            Date date = new Date();

            GregorianCalendar c = new GregorianCalendar();
            c.setTime(date);
            c.add(Calendar.DATE, -diff);

            return Utils.formatDate(c.getTime(), "dd/MM/yy", null);
        }

    }

    @Override
    public int getCount() {
        int countOfDays = getItemCount();
        return countOfDays;
    }

    public static int getItemCount() {
        // Day difference between now and the start date, plus one for today's own page; the next
        // line adds the placeholder page.
        int countOfDays = (int) Utils.getDateDiff(new Date(), getStartDate(minDate), Calendar.DATE) + 1;
        countOfDays += 1;
        return countOfDays;
    }

    @Override
    public Fragment getItem(int position) {
        // Each pod fragment receives its position and the total page count.
        if (position == 0) {
            return new NoHistoryFragment();
        } else {
            return new DayPodFragment().setParams(position, getCount());
        }
    }
}
