/*
 * Shows and edits one zone's usage-alert settings. A cursor loader fetches the settings rows for
 * the zone given to setParams, and setViewValue binds each column named in getCursorFields to the
 * view at the same index in getLayoutIds. Two slider pairs, daily and monthly threshold and
 * repeat, map slider progress p to the stored value (p + 1) * step, using steps read from the
 * cursor during binding. Toggle clicks and onPause queue ContentProviderOperations in the static
 * updates map, one per region and kind, and onPause writes the whole map in one batch. The
 * per-region reset button deletes that region's rows on a background thread.
 */
package com.ixvoza.usagemanger.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvoza.usagemanger.DataProvider;
import com.ixvoza.usagemanger.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingsForZoneFragment extends CursorLoaderListFragment {
	/**
	 * Slider step sizes copied from the cursor in setViewValue; they stay 0 until that binding
	 * runs, so any progress conversion done earlier yields 0.
	 */
	private int dayStep1;
	private int dayStep2;

	private int monthStep1;
	private int monthStep2;
	
	/**
	 * The two enable toggles, captured when bound; checkButtonsState needs both set before either
	 * one is clicked.
	 */
	private Button daily, monthly;

	public int getStep1(boolean day) {
		return day ? dayStep1 : monthStep1;
	}

	public int getStep2(boolean day) {
		return day ? dayStep2 : monthStep2;
	}

	/**
	 * Pending writes keyed by region plus kind, so a later operation for the same region and kind
	 * replaces the earlier one; static, so it is shared by every instance, and emptied by
	 * saveSettingsSync.
	 */
	public static HashMap<String, ContentProviderOperation> updates = new HashMap<>();
	static final String[] SETTINGS_PROJECTION  = new String[] {"*"};
	View page;

	@Override
	protected String[] getCursorFields() {
		// Parallel to getLayoutIds: entry i names the column bound to view i, so each threshold
		// and repeat column feeds both its slider and its label, and reordering either array
		// breaks the pairing.
		return new String[]{
				"threshold",
				"repeatEvery",
				"threshold",
				"repeatEvery",
				"mounth_threshold",
				"mounth_repeatEvery",
				"mounth_threshold",
				"mounth_repeatEvery",
				"loc",
				"enable_daily",
				"enable_monthly"
		};
	}


	@Override
	protected int[] getLayoutIds() {
		return new int[]{
				R.id.seekBarRegionThreshold,
				R.id.seekBarRegionRepeat,
				R.id.textViewRegionThreshold,
				R.id.textViewRegionRepeat,
				R.id.seekBarRegionMontlyThreshold,
				R.id.seekBarRegionMontlyRepeat,
				R.id.textViewRegionMontlyThreshold,
				R.id.textViewRegionMontlyRepeat,
				R.id.textViewRegion,
				R.id.buttonDailyToggle,
				R.id.buttonMonthlyToggle,

		};
	}

	public SettingsForZoneFragment() {
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = DataProvider.SETTINGS_URI;
		// Filters rows to the zone stored by setParams; getArguments is null unless setParams ran
		// first.
		String selection = "zone = " + getArguments().getInt("zone");
		return new CursorLoader(getActivity(), uri, SETTINGS_PROJECTION, selection, null, "zone");
	}

	@Override
	protected int getLayoutListItem() {
		return R.layout.settings_drill_domestic;
	}

	@Override
	protected void prepareListItem(View view, int position) {
		super.prepareListItem(view, position);
		// Kept so onPause and enableSeekBars can find the sliders in this item view.
		page = view;


		Fragment myFragment = new HeaderFragment().setParams(getArguments().getString("title"), 0, false);
		getChildFragmentManager().beginTransaction().replace(R.id.header, myFragment).commit();

		Button defaultButton = (Button) page.findViewById(R.id.buttonUseDefault);
		if (defaultButton != null) {
			defaultButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Region is read from the label text at click time.
					String region = ((TextView) view.findViewById(R.id.textViewRegion)).getText().toString();
					deleteSettings(region);
				}
			});
		}
		
		// Both pairs get the same wiring; the last argument picks which step pair converts
		// progress.
		setListeners(view, R.id.seekBarRegionThreshold, R.id.seekBarRegionRepeat, R.id.textViewRegionThreshold, R.id.textViewRegionRepeat, true);
		setListeners(view, R.id.seekBarRegionMontlyThreshold, R.id.seekBarRegionMontlyRepeat, R.id.textViewRegionMontlyThreshold, R.id.textViewRegionMontlyRepeat, false);
	}

	private void setListeners(final View view, final int seekBarRegionThreshold, final int seekBarRegionRepeat, final int textViewRegionThreshold, final int textViewRegionRepeat, final boolean daily) {
		// The region label text becomes each slider's tag so onPause can recover which region's
		// rows to update.
		final String region = ((TextView) view.findViewById(R.id.textViewRegion)).getText().toString();
		((SeekBar) view.findViewById(seekBarRegionThreshold)).setTag(region);
		((SeekBar) view.findViewById(seekBarRegionRepeat)).setTag(region);
		
		((SeekBar) view.findViewById(seekBarRegionThreshold)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int val, boolean fromUser) {
				if (fromUser) {
					// Only user drags relabel, e.g. progress 4 with step 10 shows 50; nothing is
					// queued here, since onPause reads the value back from the slider.
					setThresholdLabel(view.findViewById(textViewRegionThreshold), String.valueOf((val + 1) * getStep1(daily)));
				}
			}
		});
		
		((SeekBar) view.findViewById(seekBarRegionRepeat)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int val, boolean fromUser) {
				if (fromUser) {
					// Same conversion as the threshold label, using the second step.
					final int repeat = (val + 1) * getStep2(daily);

					setRepeatEvery(view.findViewById(textViewRegionRepeat),String.valueOf(repeat));
				}
			}
		});
		
		final SeekBar t = ((SeekBar) view.findViewById(seekBarRegionThreshold));
		final SeekBar r = ((SeekBar) view.findViewById(seekBarRegionRepeat));

		t.setPressed(true);
		r.setPressed(true);
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int position) {
		// Returns false only for ids this method does not handle; position is used as the cursor
		// column index of the field mapped to this view.
		boolean res = true;
		if (view.getId() == R.id.seekBarRegionThreshold) {


			// The step is read before the division below needs it; a step of 0 makes that division
			// throw. The progress is the inverse of (p + 1) * step: a stored 50 with step 10 gives
			// (50 - 1) / 10 = 4, while a stored 55 gives 5, which reads back as 60. Max is count -
			// 1, so a count of 10 allows progress 0 to 9.
			dayStep1 = cursor.getInt(cursor.getColumnIndex("day_slider1_step"));
			int threshold1Count = cursor.getInt(cursor.getColumnIndex("day_slider1_count"));
			((SeekBar) view).setMax(threshold1Count - 1);
			int value = cursor.getInt(position);
			((SeekBar) view).setProgress((value - 1) / getStep1(true));
			((SeekBar) view).setEnabled(cursor.getInt(cursor.getColumnIndex("enable_daily")) !=0);



		} else if (view.getId() == R.id.seekBarRegionRepeat) {

			// Same conversion as the daily threshold, using the second daily step and count.
			dayStep2 = cursor.getInt(cursor.getColumnIndex("day_slider2_step"));
			int repeat2Count = cursor.getInt(cursor.getColumnIndex("day_slider2_count"));
			((SeekBar) view).setMax(repeat2Count - 1);
			int value = cursor.getInt(position);
			((SeekBar) view).setProgress((value - 1) / getStep2(true));
			((SeekBar) view).setEnabled(cursor.getInt(cursor.getColumnIndex("enable_daily")) !=0?true:false);


		} else if (view.getId() == R.id.textViewRegionThreshold) {

			// The label shows the raw stored value; a later drag shows the value rounded to the
			// step grid.
			String value = cursor.getString(position);
			setThresholdLabel(view, value);
			
		} else if (view.getId() == R.id.textViewRegionRepeat) {

			String value = cursor.getString(position);
			setRepeatEvery(view, value);



		} else if (view.getId() == R.id.seekBarRegionMontlyThreshold) {

			// Monthly sliders mirror the daily ones with the mounth_ step and count columns and
			// the enable_monthly flag.
			monthStep1 = cursor.getInt(cursor.getColumnIndex("mounth_slider1_step"));
			int threshold1Count = cursor.getInt(cursor.getColumnIndex("mounth_slider1_count"));
			((SeekBar) view).setMax(threshold1Count - 1);
			int value = cursor.getInt(position);
			((SeekBar) view).setProgress((value - 1) / getStep1(false));
			((SeekBar) view).setEnabled(cursor.getInt(cursor.getColumnIndex("enable_monthly")) !=0?true:false);



		} else if (view.getId() == R.id.seekBarRegionMontlyRepeat) {

			monthStep2 = cursor.getInt(cursor.getColumnIndex("mounth_slider2_step"));
			int repeat2Count = cursor.getInt(cursor.getColumnIndex("mounth_slider2_count"));
			((SeekBar) view).setMax(repeat2Count - 1);
			int value = cursor.getInt(position);
			((SeekBar) view).setProgress((value - 1) / getStep2(false));
			((SeekBar) view).setEnabled(cursor.getInt(cursor.getColumnIndex("enable_monthly")) !=0?true:false);



		} else if (view.getId() == R.id.textViewRegionMontlyThreshold) {

			String value = cursor.getString(position);
			setThresholdLabel(view, value);
			
		} else if (view.getId() == R.id.textViewRegionMontlyRepeat) {

			String value = cursor.getString(position);
			setRepeatEvery(view, value);



		} else if (view.getId() == R.id.buttonDailyToggle) {

			// Kept so checkButtonsState can find the other toggle.
			daily = (Button)view;

			// Region is captured from loc at bind time for the click listener.
			final String region = cursor.getString(cursor.getColumnIndex("loc"));

			((Button)view).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// isSelected still holds the old state here, which is what checkButtonsState
					// tests; the new state is shown and queued only when allowed.
					boolean on = !arg0.isSelected();
					if (checkButtonsState((Button)arg0, region)) {
						setToggleResource(arg0, on);
						// enable also switches the daily sliders on or off at once.
						enable(region, true, on ? 1 : 0);
					}

				}
			});

			// Per the field mapping this column is enable_daily.
			boolean on = cursor.getInt(position) != 0;
			setToggleResource(view, on);

		} else if (view.getId() == R.id.buttonMonthlyToggle) {

			monthly = (Button)view;

			final String region = cursor.getString(cursor.getColumnIndex("loc"));

			((Button)view).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					boolean on = !arg0.isSelected();

					if (checkButtonsState((Button)arg0, region)) {
						setToggleResource(view, on);
						enable(region, false, on ? 1 : 0);
					}

				}
			});

			boolean on = cursor.getInt(position) != 0;
			setToggleResource(view, on);
		} else {
			res = false;
		}

		return res;
	}

	/**
	 * Returns false, after showing an alert, when the clicked toggle is on and the other is off,
	 * meaning the click would leave both off; every other combination returns true. It must run
	 * before the clicked toggle's selection changes.
	 */
	protected boolean checkButtonsState(Button button, final String region) {
		// If either toggle field is still null, this line or the next throws NullPointerException.
		Button anotherButton = (!daily.equals(button) ? daily : monthly); 
		boolean anotherButtonOff = !anotherButton.isSelected();
		boolean thisButtonOn = button.isSelected();
		boolean anotherButtonOnToDisabled = anotherButtonOff && thisButtonOn;
		if (anotherButtonOnToDisabled) {
			//attempt to disable both buttons
			new AlertDialog.Builder(getActivity())
			.setMessage(R.string.both_off_message)
			.setTitle(R.string.both_off_title)
			.setCancelable(false)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {}}).show();
		}
		
		
		return !anotherButtonOnToDisabled;
	}

	/**
	 * The resource string holds a %@ placeholder that is replaced by the value.
	 */
	private void setThresholdLabel(View view, String value) {
		((TextView) view).setText(getResources().getString(R.string.settings_threshold).replace("%@", value));
	}

	private void setRepeatEvery(View view, String value) {
		((TextView) view).setText(getResources().getString(R.string.settings_repeat).replace("%@", value));


	}

	
	@Override
	protected String getSubSelect() {
		return null;
	}

	@SuppressLint("NewApi")
	private void deleteSettings(String region) {
		// Runs on SERIAL_EXECUTOR, so repeated resets run one after another.
		AsyncTask<Void, Void, Void> t = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPostExecute(Void result) {
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Holds the lock on SettingsZonesFragment.updates while it deletes every row whose
				// loc matches and clears that map, then notifies observers of SETTINGS_URI.
				synchronized (SettingsZonesFragment.updates) {
					ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
					
					ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(DataProvider.SETTINGS_URI);
					builder.withSelection("loc = ?", new String[]{region});
					ops.add(builder.build()); 					
					
					DataProvider.applyBatch(ops, getActivity());
					
					SettingsZonesFragment.updates.clear();
					DataProvider.notifyChangeSave(getActivity(), DataProvider.SETTINGS_URI, null);				return null;
				}
			}
		};

		t.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void[])null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setDivider(null);
		getListView().setDividerHeight(0);
	}

	/**
	 * Only queues the update; the key is region + daily, e.g. "A" + true gives "Atrue", so a newer
	 * daily update for A replaces an older one.
	 */
	private void update(final int threshold, final int repeat, String region, boolean daily) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(DataProvider.SETTINGS_URI);
		if (daily) {
			builder.withValue("threshold", threshold* (1));
			builder.withValue("repeatEvery", repeat* (1));
		} else {
			builder.withValue("mounth_threshold", threshold* (1));
			builder.withValue("mounth_repeatEvery", repeat* (1));
		}
		builder.withSelection("loc = ?", new String[]{region});
		updates.put(region + daily, builder.build());
	}
	@Override
	public void onPause() {

		// page is null until a list item has been prepared, and in that case nothing is queued or
		// saved.
		if(page != null){
			SeekBar thresholdSeekerView = (SeekBar) page.findViewById(R.id.seekBarRegionThreshold);
			String region = (String) thresholdSeekerView.getTag();
			// Values are recomputed from slider positions, so they are saved on the step grid:
			// progress 4 with step 10 gives 50.
			final int threshold = (thresholdSeekerView.getProgress() + 1) * getStep1(true);
			final int repeat = (((SeekBar) page.findViewById(R.id.seekBarRegionRepeat)).getProgress() + 1) * getStep2(true);
			update(threshold, repeat, region, true);
			
			// The slider's enabled flag mirrors the toggle, because enable() sets it, so it is
			// queued again as the enable column.
			enable(region, true, thresholdSeekerView.isEnabled() ? 1 : 0);

			thresholdSeekerView = (SeekBar) page.findViewById(R.id.seekBarRegionMontlyThreshold);
			region = (String) thresholdSeekerView.getTag();
			final int threshold1 = (thresholdSeekerView.getProgress() + 1) * getStep1(false);
			final int repeat1 = (((SeekBar) page.findViewById(R.id.seekBarRegionMontlyRepeat)).getProgress() + 1) * getStep2(false);
			update(threshold1, repeat1, region, false);
			enable(region, false, thresholdSeekerView.isEnabled() ? 1 : 0);

			
			
			// Writes all queued operations on the calling thread before the pause completes.
			saveSettingsSync();
		}
		
		
		super.onPause();
	}

	/**
	 * Queues under a key ending in "enable", so it does not replace the values update for the same
	 * region and kind, then updates the sliders at once; page must already be set.
	 */
	private void enable(String region, boolean daily, int enabled) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(DataProvider.SETTINGS_URI);
		if (daily) {
			builder.withValue("enable_daily", enabled);
		} else {
			builder.withValue("enable_monthly", enabled);
		}
		
		builder.withSelection("loc = ?", new String[]{region});
		updates.put(region + daily + "enable", builder.build());
		enableSeekBars(daily, enabled);
	}
	
	private void enableSeekBars(boolean daily, int enabled) {
		page.findViewById(daily ? R.id.seekBarRegionThreshold : R.id.seekBarRegionMontlyThreshold).setEnabled(enabled != 0);
		page.findViewById(daily ? R.id.seekBarRegionRepeat : R.id.seekBarRegionMontlyRepeat).setEnabled(enabled != 0);
	}
	
	/**
	 * Must run before the loader or prepareListItem reads the arguments; returns this for
	 * chaining.
	 */
	public Fragment setParams(int zone, String key) {
		Bundle bundle = new Bundle();
		bundle.putInt("zone", zone);
		bundle.putString("title", key);
		setArguments(bundle);
		return this;
	}
	
	/**
	 * The selected flag is the toggle state that later clicks and checkButtonsState read.
	 */
	private void setToggleResource(View button, boolean on) {
		if (on) {
			((Button)button).setBackgroundResource(R.drawable.toggle_selector_on);
			button.setSelected(true);
		} else {
			((Button)button).setBackgroundResource(R.drawable.toggle_selector_off);
			button.setSelected(false);
		}
	}
	
	/**
	 * Applies every pending operation in one batch, empties the map, then notifies SETTINGS_URI
	 * observers, all on the caller's thread.
	 */
	private void saveSettingsSync() {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.addAll(updates.values()); 					
		DataProvider.applyBatch(ops, getActivity());
		
		updates.clear();
		DataProvider.notifyChangeSave(getActivity(), DataProvider.SETTINGS_URI, null);
	}
}
