/*
 * Shows one billing month's mobile and Wi-Fi totals, location and monthly threshold, selected by
 * the inherited shift. getSubSelect turns the shift into a month filter. prepareListItem flags the
 * mobile button when the current month's mobile usage passes an enabled threshold.
 */
package com.ixvoza.usagemanger.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvoza.usagemanger.R;
import com.ixvoza.usagemanger.adapters.MonthAdapter;

public class MonthFragment extends TotalFragment {

	public static TotalFragment newInstance() {
		return new MonthFragment();
	}

	@Override
	protected int getCount() {
		return MonthAdapter.getItemCount(getActivity());
	}

	@Override
	protected String getSubSelect() {
		// %@ becomes the shift in months. With shift 1 the modifier is '-1 months', counted from
		// today after moving back <bill_shift> days.
		String subSelect = "\"month\"= strftime('%m', date('now','localtime','-%@ months', '-<bill_shift> days'))";
		subSelect = subSelect.replace("%@", String.valueOf(getShift()));
		return subSelect;
	}
	
	@Override
	protected String[] getCursorFields() {
		return new String[] {
				"sumMobile",
				"sumWifi",
				"location",
				"mounth_threshold"
				
			};
	}
	
	@Override
	protected int[] getLayoutIds() {
		return new int[] {	
				R.id.textDataMobile,
				R.id.textDataWifi,
				R.id.textLocation,
				R.id.textThreshold
			};
	}
	
	@Override
	protected void prepareListItem(View view, int position) {
		super.prepareListItem(view, position);
		// The threshold check runs only for shift 0, the current month. Past months keep whatever
		// background the layout gives them.
		if(getShift()==0){
			Button imageViewMobile = (Button) view.findViewById(R.id.imageViewMobile);
			double threshold = parseDouble(((TextView) view.findViewById(R.id.textThreshold)).getText().toString());
			double mobile = parseDouble(((TextView) view.findViewById(R.id.textDataMobile)).getText().toString());
			String location = ((TextView) view.findViewById(R.id.textLocation)).getText().toString();
			boolean isThresholdEnable = isThresholdEnable(location, "enable_monthly");
			
			// The alert style needs both usage above the threshold and 'enable_monthly' on for
			// this location. Otherwise the normal circle is set.
			if(threshold<mobile && isThresholdEnable){
				imageViewMobile.setBackgroundDrawable(getResources().getDrawable(R.drawable.alert_circle_selector));
	    	} else {
	    		imageViewMobile.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_selector));
			}
		}
		// The traffic check runs for every month, not just the current one.
		super.checkValueOfTrafic(view);
	}
	
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
}
