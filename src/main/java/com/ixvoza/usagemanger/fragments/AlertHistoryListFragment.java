/*
 * Lists stored alerts newest first, binding the loc, time, clock, data and monthly columns of each
 * row to the item views in the same order. A CursorLoader queries every column of the alerts
 * table, sorted by time, then clock, then data, all descending. The inherited adapter calls
 * setViewValue for each bound view: it formats the date with a weekday name, turns the monthly
 * flag into a daily or monthly label, and leaves the remaining views to the base class.
 */
package com.ixvoza.usagemanger.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import com.ixvoza.usagemanger.DataProvider;
import com.ixvoza.usagemanger.R;
import com.ixvoza.usagemanger.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AlertHistoryListFragment extends CursorLoaderListFragment {

	public AlertHistoryListFragment() {
	}

	static final String[] ALERTS_PROJECTION = new String[] { "*" };

	@Override
	protected String[] getCursorFields() {
		// Position i of this array binds to position i of getLayoutIds, so both arrays must change
		// together.
		return new String[] { "loc",
				"time", "clock",
				       "data",
				       "monthly" };
	}

	@Override
	protected int[] getLayoutIds() {
		return new int[] { R.id.textLocation, R.id.textTime,
				R.id.textClock, R.id.textData, R.id.textType };
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only one loader is used, so the ID is ignored.
		Uri baseUri;
		baseUri = DataProvider.ALERTS_URI;

		// Now create and return a CursorLoader that will take care of
		// creating a Cursor for the data being displayed.
		return new CursorLoader(getActivity(), baseUri,
				ALERTS_PROJECTION, null, null, DataProvider.KEY_TIME +
					" desc, "+"clock"+
					" desc,"+DataProvider.KEY_DATA+" desc");
	}

	@Override
	protected int getLayoutListItem() {
		return R.layout.alert_history_item;
	}

	@Override
	protected String getSubSelect() {
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		super.onLoadFinished(loader, data);
		data.getCount();
	}

	@Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean bound = true;

        if (view.getId() == R.id.textTime) {
        	// The time column is read as yy-MM-dd text, and the label becomes the weekday
        	// abbreviation followed by the same date re-formatted.
        	String d = cursor.getString(columnIndex);
        	Date date = Utils.parseDateString(d, "yy-MM-dd");
        	GregorianCalendar c = new GregorianCalendar();
        	c.setTime(date);
        	int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        	String dayOfWeekStr = (String) getWeekDay(dayOfWeek);
        	((TextView) view).setText(dayOfWeekStr+Utils.formatDate(date, " yy-MM-dd,", null));
        }  else if (view.getId() == R.id.textType) {
			// A monthly value of 0 marks a daily alert, and any other value shows the monthly
			// label.
			boolean isDaily = cursor.getInt(columnIndex)==0;
	        ((TextView) view).setText(isDaily?R.string.settings_daily : R.string.settings_montly);
        }else
			bound = super.setViewValue(view, cursor, columnIndex);
        return bound;
    }

	/**
	 * Maps a Calendar DAY_OF_WEEK value to its string resource, and any value outside SUNDAY to
	 * SATURDAY yields an empty string. Needs an attached activity.
	 */
	private CharSequence getWeekDay(int dayOfWeek) {
		String daysStr = "";
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			daysStr = getActivity().getString(R.string.Sun);
			break;
		case Calendar.MONDAY:
			daysStr = getActivity().getString(R.string.Mon);
			break;
		case Calendar.TUESDAY:
			daysStr = getActivity().getString(R.string.Tue);
			break;
		case Calendar.WEDNESDAY:
			daysStr = getActivity().getString(R.string.Wed);
			break;
		case Calendar.THURSDAY:
			daysStr = getActivity().getString(R.string.Thu);
			break;
		case Calendar.FRIDAY:
			daysStr = getActivity().getString(R.string.Fri);
			break;
		case Calendar.SATURDAY:
			daysStr = getActivity().getString(R.string.Sat);
			break;
		}
		return daysStr;
	}
}
