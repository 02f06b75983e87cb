/*
 * Month view of the landscape chart, with one bar per day for up to 31 days. onCreateLoader asks
 * MONTH_LAND_URI for a single row holding total, sum1 to sum31, alerts1 to alerts31 and
 * daysFromStart. onLoadFinished stores daysFromStart before the base class binds the row, because
 * getLabel needs it to turn each bar's day number into a calendar date. getCursorFields and
 * getLayoutIds pair 33 names with 33 views, and prepareListItem hides the bars past the period
 * length.
 */
package com.ixvoza.usagemanger.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoza.usagemanger.DataProvider;
import com.ixvoza.usagemanger.R;
import com.ixvoza.usagemanger.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class LandMonthFragment extends LandFragment {

	
	/**
	 * Days between the period start and today, read from the loaded row; it stays 0 until a row
	 * with that column arrives.
	 */
	private int daysFromStart;
	/**
	 * Built once by getCursorFields and then reused.
	 */
	ArrayList<String> daysList = null;

	@Override
	protected int getLayoutListItem() {
		return R.layout.landscape_month;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);	
		return root;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		ArrayList<String> columns = new ArrayList<String>();
		columns.add("1 as _id");
		// total is the largest per-day sum of Total rows whose loc and type letter match the
		// settings row, within the period's date window, so the bars scale against the busiest
		// day. The angle-bracket placeholders remain literal text in the projection.
		columns.add("(select max(sum) from (Select sum(data) as sum from usage,landscape_settings where usage.\"application\" = 'Total' and usage.loc = landscape_settings.loc  and substr(usage.\"type\",1,1) = landscape_settings.type and usage.time >= date('now','localtime','-<daysFromPeriod> days') and usage.time <= date('now','localtime','+<daysLeftPeriod> days') group by usage.time )) as total");
		for(int i = 1; i <= 31; i++) {
			// replaceAll swaps every X; e.g. i = 12 yields (usage12.sum) as 'sum12'.
			columns.add("(usageX.sum) as 'sumX'".replaceAll("X", String.valueOf(i)));
		}
		for(int i = 1; i <= 31; i++) {
			// Adds alerts1 to alerts31, which markAlerts looks up by name.
			columns.add("(usageX.alerts) as 'alertsX' ".replaceAll("X", String.valueOf(i)));
		}
				
		// Echoes the day offset into the row so onLoadFinished can read it back.
		columns.add("<daysFromPeriod> as daysFromStart");
		
		Uri baseUri = DataProvider.MONTH_LAND_URI;
		
		return new CursorLoader(getActivity(), baseUri, columns.toArray(new String[columns.size()]), null, null, null);
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		// Read before super, so the labels computed during binding use this load's offset. A null
		// or empty cursor keeps the previous value.
		if(cursor != null)
		if(cursor.moveToFirst()){
			// If this read throws IllegalStateException, the exception is ignored and the old
			// offset is kept.
			try {
				int colDaysFromPeriod = cursor.getColumnIndex("daysFromStart");
				daysFromStart = cursor.getInt(colDaysFromPeriod);
			} catch(IllegalStateException e) {
				
			}
		}
		
		super.onLoadFinished(loader, cursor);
	}
	
	private String getShift(int daysFromPeriod){
		// Formats a signed offset: 3 gives +3, 0 gives +0, -2 gives -2.
		return (daysFromPeriod < 0 ? "" : "+" ) + String.valueOf(daysFromPeriod);
	}

	public static LandFragment newInstance() {
		return new LandMonthFragment();
	}

	@Override
	protected String[] getCursorFields() {
		// The order must match getLayoutIds position by position, 33 entries each: total to
		// textTotal, _id to y_axis, and sumN to vertical_progressbarN.
		if(daysList == null) {
			daysList = new ArrayList<String>();
			daysList.add("total");
			daysList.add("_id");
			
			for (int i = 0; i < 31; i++) {
				daysList.add("sum" + String.valueOf(i + 1));
			}
		}
		
		return daysList.toArray(new String[daysList.size()]);
	}

	protected void prepareListItem(View item, int count) {
		// getLayoutIds()[i + 1] is bar i, so a 28-day period hides bars 29, 30 and 31. This runs
		// before super, which sets the no-usage visibility.
		int days = Utils.getDaysOfPeriod(getActivity());
		for (int i = days + 1; i <= 31; i++) {
			item.findViewById(getLayoutIds()[i + 1]).setVisibility(View.GONE);
		}
		
		super.prepareListItem(item, count);
	}
	
	@Override
	protected int[] getLayoutIds() {
		return new int[] { R.id.textTotal, R.id.y_axis, R.id.vertical_progressbar1, R.id.vertical_progressbar2, R.id.vertical_progressbar3, R.id.vertical_progressbar4, R.id.vertical_progressbar5, R.id.vertical_progressbar6, R.id.vertical_progressbar7, R.id.vertical_progressbar8, R.id.vertical_progressbar9, R.id.vertical_progressbar10, R.id.vertical_progressbar11, R.id.vertical_progressbar12, R.id.vertical_progressbar13, R.id.vertical_progressbar14, R.id.vertical_progressbar15, R.id.vertical_progressbar16, R.id.vertical_progressbar17, R.id.vertical_progressbar18, R.id.vertical_progressbar19, R.id.vertical_progressbar20, R.id.vertical_progressbar21, R.id.vertical_progressbar22, R.id.vertical_progressbar23, R.id.vertical_progressbar24, R.id.vertical_progressbar25, R.id.vertical_progressbar26, R.id.vertical_progressbar27, R.id.vertical_progressbar28, R.id.vertical_progressbar29, R.id.vertical_progressbar30, R.id.vertical_progressbar31 };
	}

	@Override
	protected String getSubSelect() {
		return null;
	}

	@Override
	protected void onProgressItemsetValue(View view, ImageView progress, double value, Cursor cursor, int columnIndex) {
		((TextView)view.findViewById(R.id.textViewLandItemText)).setTextSize(8);
		
		// In GB, the text set by the base class is parsed back, divided by 1024 and shown again.
		// markAlerts then decides whether the text is visible.
		if(inGB){
			((TextView)view.findViewById(R.id.textViewLandItemText)).setText(Utils.formatDouble(parseDouble(((TextView)view.findViewById(R.id.textViewLandItemText)).getText().toString()) / 1024));
		}
		
		markAlerts(view, cursor, columnIndex);
		super.onProgressItemsetValue(view, progress, value, cursor, columnIndex);
	}
	
	/**
	 * Maps a bar's id to its day number, 1 to 31; any other view gets 1.
	 */
	private int getDayofMonth(View view) {
		int dayofMonth = 1;
		switch (view.getId()) {
		case R.id.vertical_progressbar1:
			dayofMonth = new Integer(1);
			break;
		case R.id.vertical_progressbar2:
			dayofMonth = new Integer(2);
			break;
		case R.id.vertical_progressbar3:
			dayofMonth = new Integer(3);
			break;
		case R.id.vertical_progressbar4:
			dayofMonth = new Integer(4);
			break;
		case R.id.vertical_progressbar5:
			dayofMonth = new Integer(5);
			break;
		case R.id.vertical_progressbar6:
			dayofMonth = new Integer(6);
			break;
		case R.id.vertical_progressbar7:
			dayofMonth = new Integer(7);
			break;
		case R.id.vertical_progressbar8:
			dayofMonth = new Integer(8);
			break;
		case R.id.vertical_progressbar9:
			dayofMonth = new Integer(9);
			break;
		case R.id.vertical_progressbar10:
			dayofMonth = new Integer(10);
			break;
		case R.id.vertical_progressbar11:
			dayofMonth = new Integer(11);
			break;
		case R.id.vertical_progressbar12:
			dayofMonth = new Integer(12);
			break;
		case R.id.vertical_progressbar13:
			dayofMonth = new Integer(13);
			break;
		case R.id.vertical_progressbar14:
			dayofMonth = new Integer(14);
			break;
		case R.id.vertical_progressbar15:
			dayofMonth = new Integer(15);
			break;
		case R.id.vertical_progressbar16:
			dayofMonth = new Integer(16);
			break;
		case R.id.vertical_progressbar17:
			dayofMonth = new Integer(17);
			break;
		case R.id.vertical_progressbar18:
			dayofMonth = new Integer(18);
			break;
		case R.id.vertical_progressbar19:
			dayofMonth = new Integer(19);
			break;
		case R.id.vertical_progressbar20:
			dayofMonth = new Integer(20);
			break;
		case R.id.vertical_progressbar21:
			dayofMonth = new Integer(21);
			break;
		case R.id.vertical_progressbar22:
			dayofMonth = new Integer(22);
			break;
		case R.id.vertical_progressbar23:
			dayofMonth = new Integer(23);
			break;
		case R.id.vertical_progressbar24:
			dayofMonth = new Integer(24);
			break;
		case R.id.vertical_progressbar25:
			dayofMonth = new Integer(25);
			break;
		case R.id.vertical_progressbar26:
			dayofMonth = new Integer(26);
			break;
		case R.id.vertical_progressbar27:
			dayofMonth = new Integer(27);
			break;
		case R.id.vertical_progressbar28:
			dayofMonth = new Integer(28);
			break;
		case R.id.vertical_progressbar29:
			dayofMonth = new Integer(29);
			break;
		case R.id.vertical_progressbar30:
			dayofMonth = new Integer(30);
			break;
		case R.id.vertical_progressbar31:
			dayofMonth = new Integer(31);
			break;
		

		}
		return dayofMonth;
	}

	@Override
	protected CharSequence getLabel(View view) {
		int dayofMonth = getDayofMonth(view);
		// The bar's date is today minus daysFromStart plus dayofMonth - 1, and the label is that
		// date's day of the month. E.g. on the 10th with daysFromStart 9, bar 1 shows 1 and bar 5
		// shows 5.
		GregorianCalendar date = new GregorianCalendar();
				
		date.add(Calendar.DATE, -daysFromStart);
		date.add(Calendar.DATE, dayofMonth - 1);
		int dayofWeek = date.get(Calendar.DATE);
		
		return new Integer(dayofWeek).toString();
	}
}
