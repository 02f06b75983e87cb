/*
 * Shows one day's mobile and WiFi usage per location, with the day chosen through getShift. For
 * the current day, it highlights the mobile button of rows whose usage passed the daily threshold.
 */
package com.ixvoza.usagemanger.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvoza.usagemanger.R;
import com.ixvoza.usagemanger.adapters.DayAdapter;

public class DayFragment extends TotalFragment {

	public DayFragment() {
	}
	
	public static TotalFragment newInstance() {
		return new DayFragment();
	}
	
	@Override
	protected int getCount() {
		return DayAdapter.getItemCount();
	}

	@Override
	protected String[] getCursorFields() {
		// Position i binds to view i of getLayoutIds, so both arrays must change together.
		return new String[] {
				"sumMobile",
				"sumWifi",				
				"location",
				"threshold" };
	}
	
	@Override
	protected int[] getLayoutIds() {
		return new int[] {
				R.id.textDataMobile,
				R.id.textDataWifi,
				R.id.textLocation,
				R.id.textThreshold};
	}
	
	@Override
	protected String getSubSelect() {
		// A shift of 2 yields "time"= date('now','-2 day','localtime'), which matches rows dated
		// two local days back.
		String subSelect = "\"time\"= date('now','-%@ day','localtime')";
		subSelect = subSelect.replace("%@", String.valueOf(getShift()));
		return subSelect;
	}	
	
	@Override
	protected void prepareListItem(View v, int position){
		super.prepareListItem(v, position);
		
		// Only the current day's rows (shift 0) get the threshold check.
		if (getShift() == 0){
			Button buttonView = (Button)v.findViewById(R.id.imageViewMobile);
			TextView itThreshold = (TextView)v.findViewById(R.id.textThreshold);
			String sThreshold = itThreshold.getText().toString();
			// Both values come from the displayed text, and text that cannot be parsed counts as
			// 0.
			double threshold = parseDouble(sThreshold);
			double usage = parseDouble(((TextView)v.findViewById(R.id.textDataMobile)).getText().toString());
	        String location = ((TextView)v.findViewById(R.id.textLocation)).getText().toString();
	        boolean enable = isThresholdEnable(location, "enable_daily");
			// For example, threshold text 100 and mobile text 120.50, with the location's
			// enable_daily flag on, select the alert circle; any other case gets the normal
			// circle.
			if(threshold < usage && enable){
				buttonView.setBackgroundDrawable(getResources().getDrawable(R.drawable.alert_circle_selector));
			} else {
				buttonView.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_selector));
			}
		}
		super.checkValueOfTrafic(v);
	}

}
