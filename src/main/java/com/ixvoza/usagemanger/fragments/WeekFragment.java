/*
 * Shows traffic totals for one week, building on TotalFragment. It supplies the cursor columns and
 * their target views. It also supplies a SQLite filter and a report projection, both keyed to the
 * week that lies getShift() weeks back. prepareListItem then styles the mobile button from two
 * alert counts that the projection adds. The current week (shift 0) gets an outline style when
 * either count is non-zero, and the plain week style when both are zero. Earlier weeks always get
 * the past style.
 */
package com.ixvoza.usagemanger.fragments;

import android.database.Cursor;
import android.view.View;
import android.widget.Button;

import com.ixvoza.usagemanger.R;
import com.ixvoza.usagemanger.adapters.WeekAdapter;

public class WeekFragment extends TotalFragment {
	public static TotalFragment newInstance() {

		return new WeekFragment();

	}
	@Override
	protected int getCount() {
		return WeekAdapter.getItemCount();
	}

	@Override
	protected String[] getCursorFields() {
		return new String[] { "sumMobile", "sumWifi","location"};
	}

	@Override
	protected int[] getLayoutIds() {
		return new int[] { R.id.textDataMobile, R.id.textDataWifi,R.id.textLocation };

	}

	@Override
	protected String getSubSelect() {
		String select = "\"week\"= strftime('%W', date('now','localtime','-%@ day'))";
		// The %@ token becomes the day offset. For example, shift 2 gives '-14 day', so
		// strftime('%W') returns the week number from two weeks ago.
		select = select.replace("%@", String.valueOf(getShift()*7));
		return select;
	}

	
	@Override
	protected void prepareListItem(View item, int position) {

		super.prepareListItem(item, position);

		// With no row at this position, both counts stay null and are handled like "0", so the
		// week shows no alert.
		Cursor cursor = (Cursor) this.getListView().getItemAtPosition(position);
		String weekInsideAlarmMonth = null;
		String weekInside = null;
		
		if (cursor != null){
			 weekInsideAlarmMonth = cursor.getString(cursor.getColumnIndex("weekInsideAlarmMonth"));
			 weekInside = cursor.getString(cursor.getColumnIndex("weekInside"));
		}
		
		Button mobile = (Button) item.findViewById(R.id.imageViewMobile);
		if(getShift() == 0){
			// Counts come back from the cursor as strings. An alert is shown only when a count is
			// present and is not the text "0".
			if ((weekInsideAlarmMonth != null && !weekInsideAlarmMonth.equals("0")) || (weekInside != null && !weekInside.equals("0"))){
				mobile.setBackgroundDrawable(getResources().getDrawable(R.drawable.week__outline_circle_selector));
				
			}else if (getShift() == 0){
				 mobile.setBackgroundDrawable(getResources().getDrawable(R.drawable.week_circle_selector));
			}
		} else {
			 mobile.setBackgroundDrawable(getResources().getDrawable(R.drawable.past_circle_selector));
		}
		
		super.checkValueOfTrafic(item);
	
	}

	@Override
	protected String[] getReportProjection() {
		
		// Counts current monthly alerts in the target week. The week is measured from the Monday
		// found with 'weekday 0' and '-6 days', and that Monday must fall in [month_start,
		// month_end).
		String weekInsideAlarmMonth = "(select count(time) from alert_history where current = 1 and monthly = 1 "+
				   "and strftime('%W', time, 'localtime', 'weekday 0', '-6 days') = "+
				"strftime('%W', date('now','localtime','-%@ day')) "+
				"and (month_start <=date(time, 'localtime', 'weekday 0', '-6 days') "+
				"AND date(time, 'localtime', 'weekday 0', '-6 days') < month_end)) as weekInsideAlarmMonth";
		
		weekInsideAlarmMonth = weekInsideAlarmMonth.replace("%@", String.valueOf(getShift()*7));
		
		// Like the subquery above, but for non-monthly alerts, and with no billing-month bounds.
		String weekInsideAlarm = "(select count(time) from alert_history where current = 1 "+
				"and monthly = 0 "+
				"and strftime('%W', time, 'localtime', 'weekday 0', '-6 days') = "+
				"strftime('%W', date('now','localtime','-%@ day'))  "+
				" ) as weekInside";
		
		weekInsideAlarm = weekInsideAlarm.replace("%@", String.valueOf(getShift()*7));

	// The "week" alias uses the same Monday-shifted %W expression as both subqueries. This lets a
	// row's week line up with the alert counts and with the getSubSelect filter.
	return	new String[] { "*", 
				"strftime('%Y', time) as year",
				"strftime('%m', time, '-<bill_shift> days') as month",
				"strftime('%W', time, 'localtime', 'weekday 0', '-6 days') as week",
				"strftime('%d', time) as day",
				"substr(\"type\",1,1) as mw",
				"(sum(data)) as 'sum'",
				weekInsideAlarmMonth,
				weekInsideAlarm
				
	};
	}

}
