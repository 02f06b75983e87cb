/*
 * Shared base for the history pagers. It keeps the context that subclasses pass in and works out
 * the earliest date a pager may reach. That date is capped at the first day of the month a fixed
 * number of months back. The dated subclasses count their pages from it and keep page 0 for a
 * placeholder.
 */
package com.ixvoza.usagemanger.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixvoza.usagemanger.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public abstract class BaseAdapter extends FragmentPagerAdapter {
    Context context;
    public  Context getContext(){return context;}

    /**
     * Number of months back from now that the earliest page may reach; MonthAdapter also uses it
     * as the cap on its page count.
     */
    protected static int getMonthesToShow() {
        return 6;
    }

    /**
     * minDate is not stored here; each dated subclass keeps its own copy in a static field.
     */
    public BaseAdapter(String minDate, Fragment fm, Context context) {
        super(fm.getChildFragmentManager());
        this.context = context;
    }

    public BaseAdapter(Fragment fm, Context context) {
        super(fm.getChildFragmentManager());
        this.context = context;
    }

    /**
     * Returns the minDate parsed as "yy-MM-dd" when it falls after the cutoff below, and the cutoff
     * for an earlier one. A null minDate yields the current time instead.
     */
    protected static Date getStartDate(String minDate) {
        Date myDate = null;
        if (minDate != null) {
            myDate = Utils.parseDateString(minDate, "yy-MM-dd");
        }

        Date date = new Date();

        GregorianCalendar c = new GregorianCalendar();
        c.setTime(date);
        // Example: on any day in August this steps back six months to February, then the next
        // lines move it to February 1st.
        c.add(GregorianCalendar.MONTH, -getMonthesToShow());
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        Date candidate2 = c.getTime();

        if (myDate != null && myDate.after(candidate2)) {
            return myDate;
        } else {
            return myDate != null ? candidate2 : new Date();
        }
    }

}
