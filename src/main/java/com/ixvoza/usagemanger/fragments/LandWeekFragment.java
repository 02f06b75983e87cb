/*
 * Draws the current week's usage as seven landscape bars, Monday to Sunday. onCreateLoader works
 * out how far today is from Monday and builds a projection of the week's largest daily total, then
 * seven day sums and seven alert columns. It passes that Monday offset to the provider in the URI.
 * getCursorFields and getLayoutIds list columns and views in matching order. The inherited item
 * callback switches values to GB and marks alerts, and getLabel names each bar by weekday.
 */
package com.ixvoza.usagemanger.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoza.usagemanger.DataProvider;
import com.ixvoza.usagemanger.R;
import com.ixvoza.usagemanger.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class LandWeekFragment extends LandFragment {

	
	@Override
	protected int getLayoutListItem() {
		return R.layout.landscape_week;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		
		
		Date date = new Date();
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		
		// Step back one day at a time until Monday, counting the steps. For a Wednesday shiftBack
		// is 2 and shiftForward 5. For a Sunday they are 6 and 1, and on a Monday 0 and 7.
		int shiftBack = 0;
		while(calendar.get(Calendar.DAY_OF_WEEK)!=Calendar.MONDAY){
			calendar.add(Calendar.DATE, -1);
			shiftBack++;
		}
		int shiftForward = 7-shiftBack;
        
		ArrayList<String> selectionList = new ArrayList<String>();
        selectionList.add("1 as _id");
        // total is the largest per-day sum of 'Total' rows from Monday up to shiftForward days
        // ahead. Rows count only where the type's first letter and the loc match
        // landscape_settings. It gives the bars a common scale.
        selectionList.add("(select max(sum) from (Select sum(data) as sum" +
        		" from usage,landscape_settings" +
        		" where usage.\"application\" = 'Total'" +
        		" and substr(usage.\"type\",1,1) = landscape_settings.type" +
        		" and usage.time >= date('now','localtime','-"+shiftBack+" days')" +
        		" and usage.time <= date('now','localtime','+"+shiftForward+" days')" +
        		" and usage.loc = landscape_settings.loc "+
        		" group by usage.time)  ) as total");
        // Column i+1 comes from "usage<i+1>". For i = 2 this gives "(usage3.sum) as 'sum3' ", and
        // the alerts loop gives alerts1 to alerts7 the same way.
        for(int i = 0; i<7; i++)
        	selectionList.add("(usageX.sum) as 'sumX' ".replaceAll("X", String.valueOf(i+1)).replace("<shift>", getShift(-shiftBack+i)));
        for(int i = 0; i<7; i++)
        	selectionList.add("(usageX.alerts) as 'alertsX' ".replaceAll("X", String.valueOf(i+1)).replace("<shift>", getShift(-shiftBack+i)));

        // The Monday offset travels as the last URI path segment, so the provider can line
        // usage1..usage7 up with this week.
        Uri uri = Uri.withAppendedPath(DataProvider.WEEK_LAND_URI, String.valueOf(shiftBack));
        
        
        return new CursorLoader(getActivity(), uri, 
        		selectionList.toArray(new String[selectionList.size()]), 
        		null, null, null);
	}
	
	
	/**
	 * Formats a signed day offset for a date modifier: -2 gives "-2", 0 gives "+0" and 3 gives
	 * "+3".
	 */
	private String getShift(int shift){
		return (shift<0?"":"+") + String.valueOf(shift);

	}

	public static LandFragment newInstance() {
		return new LandWeekFragment();
	}

	@Override
	protected String[] getCursorFields() {
		return new String[] {
				"total",
				"_id",
				"sum1",
				"sum2",
				"sum3",
				"sum4",
				"sum5",
				"sum6",
				"sum7",
				
			};
	}

	/**
	 * Same order as getCursorFields: total goes to textTotal, _id to y_axis, and sumN to
	 * vertical_progressbarN.
	 */
	@Override
	protected int[] getLayoutIds() {
		return new int[] {	
				R.id.textTotal,
				R.id.y_axis,
				R.id.vertical_progressbar1, 
				R.id.vertical_progressbar2, 
				R.id.vertical_progressbar3, 
				R.id.vertical_progressbar4, 
				R.id.vertical_progressbar5, 
				R.id.vertical_progressbar6, 
				R.id.vertical_progressbar7, 
			};
	}
	
	
	@Override
	protected String getSubSelect() {
		return null;
	}

	@Override
	protected void onProgressItemsetValue(View view, final ImageView imageViewBlue, double currentValue, Cursor cursor, int position) {
		// In GB mode the shown number is divided by 1024 and the unit label changed. For example
		// 2048 becomes 2 before formatting.
		if(inGB){
			TextView textViewLandItemText = (TextView) view.findViewById(R.id.textViewLandItemText);
			textViewLandItemText.setText(Utils.formatDouble(parseDouble(textViewLandItemText.getText().toString())/1024));
			((TextView) view.findViewById(R.id.textViewLandItemTextMB)).setText("GB");
		}
		
		// Alerts are marked before the superclass handles the item.
		markAlerts(view, cursor, position);
		
		super.onProgressItemsetValue(view, imageViewBlue, currentValue, cursor, position);
	}
	
	private CharSequence getWeekDay(View view) {
		String selectionYear = "";
		// Maps bar N to the Nth weekday, starting at Monday. Any other view id gets an empty
		// label.
		switch (view.getId()) {
		case R.id.vertical_progressbar1:
			selectionYear = getActivity().getString(R.string.Mon);
			break;
		case R.id.vertical_progressbar2:
			selectionYear = getActivity().getString(R.string.Tue);
			break;
		case R.id.vertical_progressbar3:
			selectionYear = getActivity().getString(R.string.Wed);
			break;
		case R.id.vertical_progressbar4:
			selectionYear = getActivity().getString(R.string.Thu);
			break;
		case R.id.vertical_progressbar5:
			selectionYear = getActivity().getString(R.string.Fri);
			break;
		case R.id.vertical_progressbar6:
			selectionYear = getActivity().getString(R.string.Sat);
			break;
		case R.id.vertical_progressbar7:
			selectionYear = getActivity().getString(R.string.Sun);
			break;
		}
		return selectionYear;
	}

	@Override
	protected CharSequence getLabel(View view) {
		return getWeekDay(view);
	}
	
	

}
