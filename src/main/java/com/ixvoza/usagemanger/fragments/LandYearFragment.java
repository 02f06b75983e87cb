/*
 * Draws the year's usage as twelve monthly landscape bars. onCreateLoader builds a projection of
 * the largest monthly total, twelve month sums and twelve alert columns against the fixed year
 * URI. getCursorFields and getLayoutIds list columns and views in matching order. getLabel names
 * each bar by month, and the item callback handles GB conversion and alerts like the weekly chart.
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

public class LandYearFragment extends LandFragment {

	@Override
	protected int getLayoutListItem() {
		return R.layout.landscape_year;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {

        ArrayList<String> selectionList = new ArrayList<String>();
        selectionList.add("1 as _id");
		// total is the largest per-month sum of 'Total' rows in year <Y>, limited to rows whose
		// loc and first type letter match landscape_settings. Months are grouped after moving each
		// time back by <bill_shift> days, so a billing month can start mid-month. The <Y> and
		// <bill_shift> tokens stay in the text passed to the loader.
		selectionList.add("(select max(sum) from (Select sum(data) as sum" +
				" from usage,landscape_settings" +
				" where usage.\"application\" = 'Total' and usage.loc = landscape_settings.loc " +
				" and strftime('%Y', usage.time) = '<Y>'" +
				" and substr(usage.\"type\",1,1) = landscape_settings.type" +
				" group by strftime('%m', usage.time, '-<bill_shift> days')"+
				") )"+ " as total");
        // Twelve passes, i from 0 to 11, give sum1 to sum12 from usage1 to usage12, for example
        // "usage12.sum as 'sum12'". The next loop builds alerts1 to alerts12.
        for(int i = 0; i<=11; i++)
        	selectionList.add("usageX.sum as 'sumX'".replaceAll("X", String.valueOf(i+1)));
        for(int i = 0; i<=11; i++)
        	selectionList.add("(usageX.alerts) as 'alertsX' ".replaceAll("X", String.valueOf(i+1)));

        // Unlike the weekly chart, no offset is appended, because months need no alignment to
        // today.
        Uri uri = DataProvider.YEAR_LAND_URI;
        return new CursorLoader(getActivity(), uri, 
        		selectionList.toArray(new String[selectionList.size()]), 
        		null, null, null);
	}
	
	public static LandFragment newInstance() {
		return new LandYearFragment();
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
				"sum8",
				"sum9",
				"sum10",
				"sum11",
				"sum12"
			};
	}

	@Override
	protected int[] getLayoutIds() {
		// Same order as getCursorFields: total goes to textTotal, _id to y_axis, and sumN to
		// vertical_progressbarN for twelve months.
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
				R.id.vertical_progressbar8,
				R.id.vertical_progressbar9,
				R.id.vertical_progressbar10,
				R.id.vertical_progressbar11,
				R.id.vertical_progressbar12,
			};
	}

	@Override
	protected String getSubSelect() {
		return null;
	}
	
	private CharSequence getMonth(View view){
		String selectionYear = "";
		// Bar N gets the Nth month name. Any unmatched id yields an empty label.
		switch (view.getId()) {
		case R.id.vertical_progressbar1:
			selectionYear = getActivity().getString(R.string.Jan);
			break;
		case R.id.vertical_progressbar2:
			selectionYear = getActivity().getString(R.string.Feb);
			break;
		case R.id.vertical_progressbar3:
			selectionYear = getActivity().getString(R.string.Mar);
			break;
		case R.id.vertical_progressbar4:
			selectionYear = getActivity().getString(R.string.Apr);
			break;
		case R.id.vertical_progressbar5:
			selectionYear = getActivity().getString(R.string.May);
			break;
		case R.id.vertical_progressbar6:
			selectionYear = getActivity().getString(R.string.Jun);
			break;
		case R.id.vertical_progressbar7:
			selectionYear = getActivity().getString(R.string.Jul);
			break;
		case R.id.vertical_progressbar8:
			selectionYear = getActivity().getString(R.string.Aug);
			break;
		case R.id.vertical_progressbar9:
			selectionYear = getActivity().getString(R.string.Sep);
			break;
		case R.id.vertical_progressbar10:
			selectionYear = getActivity().getString(R.string.Oct);
			break;
		case R.id.vertical_progressbar11:
			selectionYear = getActivity().getString(R.string.Nov);
			break;
		case R.id.vertical_progressbar12:
			selectionYear = getActivity().getString(R.string.Dec);
			break;
		}
		return selectionYear;
	}

	@Override
	protected CharSequence getLabel(View view) {
		return getMonth(view);
	}

	@Override
	protected void onProgressItemsetValue(View view, final ImageView imageViewBlue, double currentValue, Cursor cursor, int position) {
		// In GB mode the shown value is divided by 1024, so 1536 becomes 1.5, and the unit label
		// becomes "GB".
		if(inGB){
			TextView textViewLandItemText = (TextView) view.findViewById(R.id.textViewLandItemText);
			textViewLandItemText.setText(Utils.formatDouble(parseDouble(textViewLandItemText.getText().toString())/1024));
			((TextView) view.findViewById(R.id.textViewLandItemTextMB)).setText("GB");
		}

		markAlerts(view, cursor, position);
		
		
		
		super.onProgressItemsetValue(view, imageViewBlue, currentValue, cursor, position);
	}
}
