/*
 * Lists one row per zone from the settings provider, sorted by zone. Each row shows the region
 * name plus its daily and monthly thresholds, or the "off" text when that threshold's enable flag
 * is zero. A header with the billing start day is inflated once, added above the rows, and
 * refreshed after every load. The list height is first fixed, then recomputed from the measured
 * height of one row. Tapping a row opens the per-zone settings fragment with the row's zone id and
 * region.
 */
package com.ixvoza.usagemanger.fragments;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoza.usagemanger.DataProvider;
import com.ixvoza.usagemanger.MobileUsage;
import com.ixvoza.usagemanger.R;
import com.ixvoza.usagemanger.Utils;

import java.util.HashMap;

public class SettingsZonesFragment extends CursorLoaderListFragment {

	public static HashMap<String, ContentProviderOperation> updates = new HashMap<String, ContentProviderOperation>();
	/**
	 * The zone is aliased to _id because a cursor adapter needs an _id column, so the id handed to
	 * onListItemClick is the zone value; the enable columns are fetched only so setViewValue can
	 * read them.
	 */
	static final String[] SETTINGS_PROJECTION = new String[] { "location.zone as _id",
		"location.loc as loc",
		"threshold",
		"mounth_threshold", "enable_daily", "enable_monthly",
	};
	
	private View header;
	
	/**
	 * The field names here and the view ids in getLayoutIds pair up index by index: loc binds to
	 * the region text, threshold to the daily text, and mounth_threshold to the monthly text.
	 */
	@Override
	protected String[] getCursorFields() {
		return new String[] { "loc", "threshold", "mounth_threshold" };
	}

	@Override
	protected int[] getLayoutIds() {
		int[] res = new int[] { R.id.textViewRegion, R.id.textViewRegionThreshold,R.id.textViewRegionMonthThreshold};

		return res;
	}
	/**
	 * Kept from onCreateView so that onActivityCreated, which runs later in the lifecycle, can
	 * inflate the header.
	 */
	protected LayoutInflater inflater;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	this.inflater = inflater;
    	return super.onCreateView(inflater, container, savedInstanceState);
    }

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri baseUri = DataProvider.SETTINGS_URI;
		return new CursorLoader(getActivity(), baseUri, SETTINGS_PROJECTION, null, null, "zone");
	}

	@Override
	protected int getLayoutListItem() {
		return R.layout.settings_item;
	}

	/**
	 * Returning true tells SimpleCursorAdapter the view is already bound; any other view falls
	 * back to the adapter's default binding.
	 */
	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		boolean done = false;
		if (view.getId() == R.id.textViewRegionThreshold) {
			int enable = cursor.getInt(cursor.getColumnIndex("enable_daily"));
			String value = cursor.getString(columnIndex);
			setThresholdLabel(view, value, enable != 0);
			done = true;
		} else if (view.getId() == R.id.textViewRegionMonthThreshold) {
			int enable = cursor.getInt(cursor.getColumnIndex("enable_monthly"));
			String value = cursor.getString(columnIndex);
			setThresholdLabel(view, value, enable != 0);
			done = true;
		} else if (view.getId() == R.id.textViewRegion) {
			String value = cursor.getString(columnIndex);
			((TextView) view).setText(value);
			done = true;
		}
		return done;
	}
	
	private void setThresholdLabel(View view, String value, boolean enabled) {
		String text;
		// The threshold value replaces the "%@" token in the settings_threshold string.
		if (enabled) {
			text = getResources().getString(R.string.settings_threshold);
			text = text.replace("%@", value);
		} else {
			text = getString(R.string.off);
		}
		((TextView) view).setText(text);
	}

	@Override
	protected String getSubSelect() {
		return null;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The header is added only while no adapter is set, because older ListView versions reject
		// addHeaderView once an adapter is attached. The header is flagged as not selectable.
		if (getListAdapter() == null) {
			if (header == null) {
				header = inflater.inflate(R.layout.settings_item_bill_date, null);
				Utils.updateAppFont(header, getActivity());
			}
			updateDay();
			getListView().addHeaderView(header, null, false);
		}
		super.onActivityCreated(savedInstanceState);
		getListView().setDivider(null);
		getListView().setDividerHeight(0);
		ViewGroup.LayoutParams layoutParams = getListView().getLayoutParams();
		// A fixed placeholder height that prepareListItem replaces once a row has been measured.
		layoutParams.height = 1000;
		getListView().setLayoutParams(layoutParams);
		getListView().requestLayout();
	}
	
	private void updateDay() {
		TextView textView = (TextView)header.findViewById(R.id.textViewStartBillDate);
		textView.setText(String.valueOf(Utils.getStartBill(getActivity())));
		
		textView = (TextView)header.findViewById(R.id.textViewSuffix);
		textView.setText(String.valueOf(Utils.getNumberSuffix(Utils.getStartBill(getActivity()), getActivity())));
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The header is refreshed on every load, so a changed billing day shows up without
		// recreating the view.
		updateDay();
		
		super.onLoadFinished(loader, data);
	}
	
	@Override
	protected void prepareListItem(View view, int position) {
		if (position == getListView().getCount() - 2) {
			view.setBackgroundResource(R.drawable.help_bottom_list_item_selector);
		} else {
			view.setBackgroundResource(R.drawable.help_list_item_selector);
		}
		// INVISIBLE rather than GONE keeps the row layout the same size when editing is off.
		view.findViewById(R.id.imageView1).setVisibility(MobileUsage.isSettingsEditable(getActivity()) ? View.VISIBLE : View.INVISIBLE);
		
		// The row at position 1 is measured after layout. The listener removes itself only once
		// the height is non-zero. The list height then becomes rowHeight × item count + 10, with
		// the header counted as one row: 60 px rows and 4 items give 250.
		if (position == 1) {
			final View fview = view;
			ViewTreeObserver vto = fview.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					if (fview.getHeight() != 0) {
						ViewTreeObserver obs = fview.getViewTreeObserver();
						obs.removeGlobalOnLayoutListener(this);
						Integer height = fview.getHeight();
						ViewGroup.LayoutParams layoutParams = getListView().getLayoutParams();
						layoutParams.height = height * getListView().getCount() + 10;
						getListView().setLayoutParams(layoutParams);
						getListView().requestLayout();
					}
				}
			});
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Cursor cursor = (Cursor)l.getItemAtPosition(position);
		String region = cursor.getString(cursor.getColumnIndex("loc"));
		
		MobileUsage mobileUsage = (MobileUsage)getActivity();
		// The row id is cast to int and passed as the zone, together with the region name read
		// from the clicked row's cursor.
		mobileUsage.changeFragment(new SettingsForZoneFragment().setParams((int)id, region), true);
		
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	protected SimpleCursorAdapter createListAdapter() {
		return new SimpleCursorAdapter(getActivity(), getLayoutListItem(), null, getCursorFields(), getLayoutIds(), 0) {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				prepareListItem(view, position);
				Utils.updateAppFont(view, getActivity());
				return view;
			}
			
			@Override
			public boolean isEnabled(int position) {
				return MobileUsage.isSettingsEditable(getActivity());
			}
		};
	}
}
