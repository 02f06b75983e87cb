/*
 * Static helpers shared by the screens and the service. They cover US-locale number formatting
 * with half-up rounding and lenient number and date parsing. They also do calendar arithmetic on
 * local dates and derive billing-period bounds from the month_start setting stored through
 * DataProvider. The rest give ordinal suffixes and apply one bundled font across a view tree.
 */
package com.ixvoza.usagemanger;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {
	private static Typeface font;

	private static String format(String pattern, double val) {
		// Locale.US fixes the decimal point as a dot. HALF_UP turns 2.25 into 2.3 under the
		// pattern 0.0, where the default half-even rounding would give 2.2.
		DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US));
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(val);
	}

	public static String formatDouble(double val) {
		return format("0.0", val);
	}

	public static String formatDoubleTwo(double val) {
		return format("0.00", val);
	}

	public static String formatDouble0(double val) {
		return format("0", val);
	}

	public static String formatDoubleAxis(double val) {
		// Drops a zero tenth: 2.0 gives 2 and 2.46 gives 2.5.
		return format("0.#", val);
	}

	public static double parseDouble(String s) {
		try {
			// Null, blank or malformed input all end in the catch and yield 0, so callers cannot
			// tell these cases from a real zero.
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static Date parseDateString(String text, String pattern) {
		if (text == null)
			return null;
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String formatDate(Date date, String pattern, Locale locale) {
		return new SimpleDateFormat(pattern, locale == null ? Locale.getDefault() : locale).format(date);
	}

	private static Calendar cal(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}

	// local calendar day number, so DST shifts do not matter
	private static long day(Calendar c) {
		// The zone and DST offsets shift the instant to local wall time before dividing by the
		// 86,400,000 ms of a day, so local midnight starts a new number.
		return (c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 86400000L;
	}

	/**
	 * Whole Calendar.DATE, WEEK_OF_YEAR or MONTH steps from earlier to later, by local dates.
	 */
	public static long getDateDiff(Date later, Date earlier, int field) {
		Calendar a = cal(earlier);
		Calendar b = cal(later);
		if (field == Calendar.MONTH) {
			// Counts calendar months first, e.g. January 31 to March 1 gives 2. Moving earlier
			// forward by 2 lands on March 31, which is past later, so the count drops to 1. Time
			// of day is ignored because day() compares dates only.
			long n = (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12 + b.get(Calendar.MONTH) - a.get(Calendar.MONTH);
			a.add(Calendar.MONTH, (int) n);
			if (n > 0 && day(a) > day(b))
				n--;
			else if (n < 0 && day(a) < day(b))
				n++;
			return n;
		}
		long days = day(b) - day(a);
		// Weeks are whole 7-day blocks truncated toward zero, so 13 days give 1.
		return field == Calendar.WEEK_OF_YEAR ? days / 7 : days;
	}

	public static int getStartBill(Context context) {
		int day = 1;
		Cursor c = DataProvider.saveQuery(context, DataProvider.SETTINGS_URI, new String[] { "month_start" }, null, null, null);
		if (c != null) {
			try {
				// A missing row or a value of zero or less keeps the default of day 1.
				if (c.moveToFirst() && c.getInt(0) > 0)
					day = c.getInt(0);
			} finally {
				c.close();
			}
		}
		return day;
	}

	public static void setStartBill(int day, Context context) {
		ContentValues values = new ContentValues(1);
		values.put("month_start", day);
		context.getContentResolver().update(DataProvider.SETTINGS_URI, values, null, null);
		DataProvider.notifyChangeSave(context, DataProvider.SETTINGS_URI, null);
	}

	public static int getBillShift(Context context) {
		// Offset of the billing day from the 1st, so the default day 1 gives 0.
		return getStartBill(context) - 1;
	}

	private static void setDay(Calendar c, int day) {
		// Clamps the day to the month's length, e.g. 31 becomes 30 in April and 28 in a non-leap
		// February.
		c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
	}

	private static Calendar startOfPeriod(Date date, int bill) {
		Calendar c = cal(date);
		// Before the clamped billing day, the period began last month, e.g. March 10 with billing
		// day 15 gives February 15 at 00:00. The day is set to 1 before stepping back so the month
		// shift cannot roll over from a long month.
		if (c.get(Calendar.DAY_OF_MONTH) < Math.min(bill, c.getActualMaximum(Calendar.DAY_OF_MONTH))) {
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
		}
		setDay(c, bill);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/**
	 * 00:00 of the latest billing day on or before date; the billing day is clamped to short months.
	 */
	public static Date getStartOfPeriod(Date date, Context context) {
		return startOfPeriod(date, getStartBill(context)).getTime();
	}

	public static int getDaysOfPeriod(Context context) {
		int bill = getStartBill(context);
		Date start = startOfPeriod(new Date(), bill).getTime();
		Calendar next = cal(start);
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		setDay(next, bill);
		// Counts days from this period's start to the next one. With billing day 31 and a start of
		// January 31, next becomes February 1 and then February 28 in a non-leap year, giving 28.
		return (int) getDateDiff(next.getTime(), start, Calendar.DATE);
	}

	public static String getNumberSuffix(int n, Context context) {
		int id = R.string.suffix_th;
		// Endings 11, 12 and 13, as in 111, keep th. Otherwise a last digit of 1, 2 or 3 picks st,
		// nd or rd, and any other digit keeps th.
		if (n % 100 < 11 || n % 100 > 13) {
			switch (n % 10) {
			case 1:
				id = R.string.suffix_st;
				break;
			case 2:
				id = R.string.suffix_nd;
				break;
			case 3:
				id = R.string.suffix_rd;
				break;
			}
		}
		return context.getString(id);
	}

	/**
	 * Sets the app font on every TextView under view, or under the activity's decor view when view is null.
	 */
	public static void updateAppFont(View view, Activity activity) {
		// The typeface is loaded from assets on the first call and reused by every later call.
		if (font == null)
			font = Typeface.createFromAsset(activity.getAssets(), "fonts/DejaVuSans.ttf");
		setFont(view != null ? view : activity.getWindow().getDecorView());
	}

	private static void setFont(View view) {
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// Keeps each view's bold or italic style and falls back to normal when it has no
			// typeface.
			tv.setTypeface(font, tv.getTypeface() != null ? tv.getTypeface().getStyle() : Typeface.NORMAL);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				setFont(group.getChildAt(i));
		}
	}
}
