/*
 * Abstract list of usage report rows from the report provider, limited to the "Total" application
 * plus a condition that each subclass supplies in getSubSelect. The arguments set by setParams
 * place the fragment in a sequence of periods, and getShift turns that place into a distance from
 * the newest period. In portrait, each row's wifi and mobile buttons open a details fragment. Rows
 * for past periods get a different button background.
 */
package com.ixvoza.usagemanger.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvoza.usagemanger.DataProvider;
import com.ixvoza.usagemanger.MobileUsage;
import com.ixvoza.usagemanger.R;
import com.ixvoza.usagemanger.Utils;

public abstract class TotalFragment extends CursorLoaderListFragment {
	boolean forceReload = false;
	int prevShift = -1;

	/**
	 * With count 5, position 4 gives shift 0, the latest period, and position 0 gives 4. When the
	 * shift grows compared with the previous call, a reload is requested for prepareListItem to
	 * perform.
	 */
	public int getShift() {
		int position = 0;
		if (getArguments() != null) {
			position = getArguments().getInt("position");
		}

		int res = getCount() - (position + 1);

		if (prevShift != -1) {
			if (prevShift < res) {
				forceReload = true;
			}
		}
		prevShift = res;

		return res;
	}

	protected int getCount() {
		int res = 1;
		if (getArguments() != null) {
			res = getArguments().getInt("count");
		}
		return res;
	}

	static final String[] REPORT_PROJECTION = new String[] { "*",
			"strftime('%Y', time) as year",
			"strftime('%m', time, '-<bill_shift> days') as month",
			"strftime('%W', time, 'localtime', 'weekday 0', '-6 days') as week",
			"strftime('%d', time) as day", "substr(\"type\",1,1) as mw",
			"(sum(data)) as 'sum'" };

	protected String[] getReportProjection() {
		return REPORT_PROJECTION;
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri baseUri = DataProvider.REPORT_URI;

		// The filter ends in "and ", so getSubSelect must return a full condition for the SQL to
		// be valid.
		String selection = getSubSelectFilter() + getSubSelect();
		return new CursorLoader(getActivity(), baseUri, getReportProjection(),
				selection, null, "time desc,data desc");
	}

	protected String getSubSelectFilter() {
		return "\"application\" = 'Total' and ";
	}

	@Override
	public Fragment setParams(int offset, int count) {
		Bundle args = new Bundle();
		args.putInt("position", offset);
		args.putInt("count", count);
		setArguments(args);
		return this;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (data != null) {
			if (data.getCount() != 5) {
			}
		}

		super.onLoadFinished(loader, data);
	}

	@Override
	protected void prepareListItem(View view, int position) {
		super.prepareListItem(view, position);

		// The flag is cleared before restarting so the restart happens only once. The flag is set
		// by getShift, which is called later in this method, so the restart takes place when the
		// next row is prepared.
		if (forceReload) {
			forceReload = false;
			try {
				getLoaderManager().restartLoader(0, null, this);
			} catch (Exception e) {

			}
		}

		// 2 is Configuration.ORIENTATION_LANDSCAPE; in landscape the buttons keep no click
		// handlers.
		if (getActivity().getResources().getConfiguration().orientation == 2)
			return;

		Button wifiButton = (Button) view.findViewById(R.id.imageViewWifi);
		final String location = ((TextView)view.findViewById(R.id.textLocation)).getText().toString();
		TextView tvTitle = (TextView) getActivity().findViewById(R.id.usage_title);
		// The title text is captured when the row is bound and is an empty string when the
		// activity has no usage_title view; it is passed to the details screen.
		final String dateStr = tvTitle == null ? "" : tvTitle.getText().toString();
		wifiButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On API 23 and above the click does nothing. Below that, the activity is locked
				// to portrait before the details fragment is opened with "W" for wifi.
				if (android.os.Build.VERSION.SDK_INT < 23) {
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					MobileUsage mobileUsage = ((MobileUsage) getActivity());
					mobileUsage.changeFragment(
							new DetailsFragment().setParams(getSubSelect(),
									"W", location, dateStr), true);
				}
			}
		});

		Button mobileButton = (Button) view.findViewById(R.id.imageViewMobile);
		mobileButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same as the wifi button, but opens details with "M" for mobile.
				if (android.os.Build.VERSION.SDK_INT < 23) {
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					MobileUsage mobileUsage = ((MobileUsage) getActivity());
					mobileUsage.changeFragment(
							new DetailsFragment().setParams(getSubSelect(),
									"M", location, dateStr), true);
				}
			}
		});

		if (getShift() > 0) {
			mobileButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.past_circle_selector));
			wifiButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.past_circle_selector));
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setDivider(null);
		getListView().setDividerHeight(0);
		getListView().setFadingEdgeLength(0);
		getListView().setOverscrollFooter(null);
		getListView().setOverscrollHeader(null);
		getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
		getListView().setCacheColorHint(0);
	}

	/**
	 * A displayed value above 1024 is divided by 1024 and its unit label set to "GB": 1536 becomes
	 * 1.5 before Utils.formatDouble formats it. Each value is handled on its own.
	 */
	protected void checkValueOfTrafic(View view) {
		if (parseDouble(
				((TextView) view.findViewById(R.id.textDataMobile))
						.getText().toString()) > 1024) {
			((TextView) view.findViewById(R.id.textDataMobile)).
			setText(Utils.formatDouble(parseDouble(((TextView) view.findViewById(R.id.textDataMobile))
							.getText().toString()) / 1024));
			((TextView) view.findViewById(R.id.textViewMobileMB)).setText("GB");
		}

		if (parseDouble(
				((TextView) view.findViewById(R.id.textDataWifi))
						.getText().toString()) > 1024) {
			((TextView) view.findViewById(R.id.textDataWifi))
			.setText(Utils.formatDouble(parseDouble(((TextView) view
					.findViewById(R.id.textDataWifi)).getText()
					.toString()) / 1024));
			((TextView) view.findViewById(R.id.textViewWifiMB)).setText("GB");
		}
	}
	
	/**
	 * Reads the given column of the settings row whose loc matches, escaping loc with
	 * sqlEscapeString. The result is true when the value is positive, and also true when the query
	 * returns no cursor or no row. The cursor is closed in the finally block.
	 */
	protected boolean isThresholdEnable(String loc, String field) {
		boolean result = true;
		Cursor cursor = DataProvider.saveQuery(getActivity(), DataProvider.SETTINGS_URI, new String[] {field}, "settings.loc = " + DatabaseUtils.sqlEscapeString(String.valueOf(loc)), null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					result = cursor.getInt(0) > 0;
				}
			} finally {
				cursor.close();
			}
		}
		
		return result;
	}
}
