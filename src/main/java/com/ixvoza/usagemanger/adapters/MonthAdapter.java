/*
 * Pages through monthly usage from the month of the start date up to the current month, with a
 * placeholder page at position 0. The count is capped at six months. Month boundaries come from
 * Utils.getStartOfPeriod with the context, so the count and the titles measure from the same
 * period starts.
 */
package com.ixvoza.usagemanger.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.ixvoza.usagemanger.R;
import com.ixvoza.usagemanger.Utils;
import com.ixvoza.usagemanger.fragments.MonthPodFragment;
import com.ixvoza.usagemanger.fragments.NoHistoryFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MonthAdapter extends BaseAdapter {

    /**
     * Static so getItemCount can run without an instance; each new adapter overwrites it for every
     * other one.
     */
    private static String minDate = null;

    public MonthAdapter(String minDate, Fragment fm, Context context) {
        super(minDate, fm, context);
        MonthAdapter.minDate = minDate;
        this.context = context;
    }

    @Override
    public int getCount() {
        int countOfMonthes = getItemCount(context);
        return countOfMonthes;
    }

    public static int getItemCount(Context context) {
        // Months between the start of the current period and the start of the start date's period,
        // plus one for the current month.
        int countOfMonthes = (int) Utils.getDateDiff(Utils.getStartOfPeriod(new Date(),context), Utils.getStartOfPeriod(getStartDate(minDate),context), Calendar.MONTH) + 1;
        // Example: a six-month difference gives 7, which is capped to 6, and the placeholder then
        // makes 7 pages.
        countOfMonthes = Math.min(countOfMonthes, getMonthesToShow());
        countOfMonthes += 1;
        return countOfMonthes;
    }


    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new NoHistoryFragment();
        } else {
            return new MonthPodFragment().setParams(position, getCount());
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Example: with 7 pages, position 6 is This Month, and position 1 is five months back,
        // formatted as short month name and year.
        int diff = getCount() - (position + 1);


        if (diff == 0) {
            return getContext().getString(R.string.ThisMonth);
        } else {
            Date date = new Date();

            GregorianCalendar c = new GregorianCalendar();
            c.setTime(Utils.getStartOfPeriod(date, context));
            c.add(Calendar.MONTH, -diff);

            return Utils.formatDate(c.getTime(), "MMM yyyy", null);
        }
    }
}
