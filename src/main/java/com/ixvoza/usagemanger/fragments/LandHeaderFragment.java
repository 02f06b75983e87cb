/*
 * A header with three buttons that cycle the landscape chart settings: region, data type and
 * period mode. The current choice lives in the region, dataType and mode fields, which are loaded
 * from the first row of LAND_SETTINGS_URI. After each change, update writes all three back to the
 * row with id 1 and notifies the settings URI and the four period URIs. Background queries run on
 * the serial executor, so they finish in the order they were started.
 */
package com.ixvoza.usagemanger.fragments;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixvoza.usagemanger.DataProvider;
import com.ixvoza.usagemanger.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class LandHeaderFragment extends HeaderFragment {

	private ArrayList<String> types = new ArrayList<String>();
	/**
	 * Period modes in the order Year, Month, Week, Day; choosePeriod steps backwards through this
	 * order.
	 */
	private ArrayList<String> modes = new ArrayList<String>();
	private String region;
	private String dataType;
	private String mode;

	public void setRegion(String region) {
		this.region = region;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	@Override
	protected int getLayout() {
		return R.layout.land_header;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Defaults, used until the stored settings arrive from the background task below.
		region = getString(R.string.StartRegion);
		types.clear();
		types.add(getActivity().getString(R.string.Cellular)

		);
		types.add(getActivity().getString(R.string.WiFi)

		);

		dataType = "M";

		modes.clear();
		modes.add(getActivity().getString(R.string.Year));
		modes.add(getActivity().getString(R.string.Month));
		modes.add(getActivity().getString(R.string.Week));
		modes.add(getActivity().getString(R.string.Day));

		mode = modes.get(0);

		Button btnPeriod = (Button) findViewById(R.id.headerMode);
		Button btnData = (Button) findViewById(R.id.headerData);
		Button btnRegion = (Button) findViewById(R.id.headerRegion);
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.headerData) {
					chooseData();
				} else if (v.getId() == R.id.headerRegion) {
					chooseRegion();
				} else {
					choosePeriod();
				}
			}
		};
		btnPeriod.setOnClickListener(onClickListener);
		btnRegion.setOnClickListener(onClickListener);
		btnData.setOnClickListener(onClickListener);

		// Reads the stored settings off the main thread: doInBackground overwrites the fields, and
		// onPostExecute passes them through the setters.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				getParametres();

				return null;
			}

			protected void onPostExecute(Void result) {

				setRegion(region);
				setDataType(dataType);
				setMode(mode);
			}

		};
		task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void[]) null);

		return root;
	}

	/**
	 * Copies loc, type and mode from the first settings row into the fields. They stay unchanged
	 * when the query returns null or no rows. An empty stored mode becomes the Day string, or an
	 * empty string when no activity is attached.
	 */
	private void getParametres() {
		String defaultMode = "";
		if (getActivity() != null) {
			defaultMode = getActivity().getString(R.string.Day);
		}

		Cursor c = DataProvider.saveQuery(getActivity(), DataProvider.LAND_SETTINGS_URI, new String[] { "*" }, null, null, null);
		if (c != null) {
			try {

				if (c.moveToFirst()) {
					int locColumn = c.getColumnIndex("loc");
					int typeColumn = c.getColumnIndex("type");
					int modeColumn = c.getColumnIndex("mode");

					region = c.getString(locColumn);
					dataType = c.getString(typeColumn);
					mode = !c.getString(modeColumn).equals("") ? c.getString(modeColumn) : defaultMode;
				}
			} finally {
				// Closed in finally, so the cursor is released even if a read throws.
				c.close();
			}
		}
	}

	/**
	 * Re-reads the stored settings so the step starts from the saved mode, then moves one entry
	 * back with wrap-around: Week becomes Month, and Year wraps to Day.
	 */
	private void choosePeriod() {
		getParametres();
		setMode(modes.get(modes.indexOf(mode) == 0 ? modes.size() - 1 : modes.indexOf(mode) - 1));
		update();
	}

	private void chooseRegion() {

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			ArrayList<String> zones = new ArrayList<String>();

			@Override
			protected Void doInBackground(Void... params) {

				// Collects every loc from LOCATION_URI, sorted by zone, in the background.
				Cursor c = DataProvider.saveQuery(getActivity(), DataProvider.LOCATION_URI, new String[] { "*" }, null, null, "zone");
				if (c != null) {
					try {
						if (c.moveToFirst()) {
							do {
								int locColumn = c.getColumnIndex("loc");
								zones.add(c.getString(locColumn));
							} while (c.moveToNext());
						}
					} finally {
						c.close();
					}
				}

				return null;
			}

			protected void onPostExecute(Void result) {
				// Moves to the next region with wrap-around. With zones A, B, C, region C becomes
				// A; a region not in the list gives index -1 + 1 = 0, which is also A.
				setRegion(zones.get(((zones.indexOf(region) == zones.size() - 1) ? 0 : zones.indexOf(region) + 1)).toString());
				update();
			}
		};
		task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void[]) null);
	}

	private void chooseData() {
		// Toggles between W and M, and any value other than W becomes W. The month query compares
		// this letter with the first character of the usage type.
		setDataType(dataType.equals("W") ? "M" : "W");
		update();
	}

	private void update() {
		// All three fields are written every time, so each stored column matches its field even
		// when only one setting changed.
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(DataProvider.LAND_SETTINGS_URI);
		builder.withSelection("id = ? ", new String[] { "1" });
		builder.withValue("loc", region);

		builder.withValue("type", dataType);
		builder.withValue("mode", mode);
		ArrayList<ContentProviderOperation> diff = new ArrayList<ContentProviderOperation>();
		diff.add(builder.build());
		DataProvider.applyBatch(diff, getActivity());

		// Notifying the period URIs as well as the settings URI makes content observers on them,
		// such as CursorLoaders, reload with the new selection.
		DataProvider.notifyChangeSave(getActivity(), DataProvider.LAND_SETTINGS_URI, null);
		DataProvider.notifyChangeSave(getActivity(), DataProvider.YEAR_LAND_URI, null);
		DataProvider.notifyChangeSave(getActivity(), DataProvider.MONTH_LAND_URI, null);
		DataProvider.notifyChangeSave(getActivity(), DataProvider.WEEK_LAND_URI, null);
		DataProvider.notifyChangeSave(getActivity(), DataProvider.DAY_LAND_URI, null);
	}

}
