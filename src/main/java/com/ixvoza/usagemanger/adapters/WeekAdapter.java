/*
 * Pages through weekly usage from the Monday of the start date's week to the current week, with a
 * placeholder page at position 0. Each title shows a Monday-to-Sunday span, counted back from the
 * current week by the page's distance from the last page. getCount and getPageTitle must agree on
 * the total for these spans to line up.
 */
package com.ixvoza.usagemanger.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.ixvoza.usagemanger.R;
import com.ixvoza.usagemanger.Utils;
import com.ixvoza.usagemanger.fragments.NoHistoryFragment;
import com.ixvoza.usagemanger.fragments.WeekPodFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class WeekAdapter extends BaseAdapter {

    /**
     * Static so getItemCount can run without an instance; each new adapter overwrites it for every
     * other one.
     */
    private static String minDate = null;
    public WeekAdapter(String minDate, Fragment fm, Context context) {
        super(minDate, fm,context);
        WeekAdapter.minDate = minDate;
    }

    @Override
    public int getCount() {
        int countOfWeeks = getItemCount();
        return countOfWeeks;
    }

    public static int getItemCount() {
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(getStartDate(minDate));
        // Making Monday the first day before setting the weekday moves the date to the Monday of
        // its own week, on or before the start date.
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        // Week difference between now and that Monday, plus one for the current week; the next
        // line adds the placeholder page.
        int countOfWeeks = (int) Utils.getDateDiff(new Date(), c.getTime(), Calendar.WEEK_OF_YEAR) + 1;
        countOfWeeks += 1;

        return countOfWeeks;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new NoHistoryFragment();
        } else {
            return new WeekPodFragment().setParams(position, getCount());
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Example: with 5 pages, position 4 is This Week, and position 2 gives diff 2, so its
        // title spans the week two weeks back.
        int diff = getCount() - (position + 1);


        if (diff == 0) {
            return getContext().getString(R.string.ThisWeek);
        } else {
            Date date = new Date();

            GregorianCalendar c = new GregorianCalendar();
            c.setTime(date);
            // Steps back whole weeks from today before snapping to that week's Monday.
            c.add(Calendar.WEEK_OF_MONTH, -diff);
            // Monday of the week, which starts on Monday as the usage query's weeks do.
            c.setFirstDayOfWeek(Calendar.MONDAY);
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

            String s = Utils.formatDate(c.getTime(), "dd/MM/yy", null);
            // Six days after Monday is Sunday, the end of the shown span.
            c.add(Calendar.DAY_OF_MONTH, 6);

            s += " - " + Utils.formatDate(c.getTime(), "dd/MM/yy", null);

            return s;
        }
    }
}
