/*
 * Builds the settings screen: a header with a help button, a nested SettingsZonesFragment for the
 * zone list, and an alert-history button. A reset button and info text appear only when
 * MobileUsage.isSettingsEditable allows. Confirming the reset deletes all settings rows in the
 * background and clears the zones fragment's pending updates.
 */
package com.ixvoza.usagemanger.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvoza.usagemanger.BaseFragment;
import com.ixvoza.usagemanger.DataProvider;
import com.ixvoza.usagemanger.MobileUsage;
import com.ixvoza.usagemanger.R;
import com.ixvoza.usagemanger.Utils;

import java.util.ArrayList;

public class SettingsFragment extends BaseFragment {

	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		root = inflater.inflate(R.layout.settings, container, false);

		HeaderFragment myFragment = new HeaderFragment().setParams(R.string.settings_title, R.drawable.button_help_selector, false);

		myFragment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((MobileUsage) getActivity()).showHelp(true);
			}
		});


		// Zone list and header are placed in one transaction.
		getChildFragmentManager().beginTransaction().replace(R.id.zones_container, new SettingsZonesFragment()).replace(R.id.header, myFragment).commit();

		Button historyButton =  (Button) findViewById(R.id.buttonAlertHistory);

		if (historyButton != null) {
			historyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					((MobileUsage) getActivity()).showAlertHistory(true);
				}
			});
		}

		Button defaultButton = (Button) findViewById(R.id.buttonUseDefault);
		if (defaultButton != null){
			// When settings are not editable, the reset button is hidden rather than disabled.
			if (!MobileUsage.isSettingsEditable(getActivity())){
				defaultButton.setVisibility(View.GONE);
			} else {
				defaultButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {


						AlertDialog dialog = new AlertDialog.Builder(getActivity())
						.setMessage(R.string.reset_settings_message)
						.setTitle(R.string.reset_settings_title)
						.setCancelable(false)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Only Yes resets; No has no listener and only closes the dialog.
								deleteSettings();
							}
						})
						.setNegativeButton(R.string.no, null).create();
						dialog.show();
						// The app font is applied to the dialog's decor view once the dialog is
						// shown.
						Utils.updateAppFont(dialog.getWindow().getDecorView(), getActivity());
					}
				});
			}

		}
		TextView infoTextView = (TextView) findViewById(R.id.settingTextViewInfo);
		// Info text follows the same editability check as the reset button.
		infoTextView.setVisibility(MobileUsage.isSettingsEditable(getActivity()) ? View.VISIBLE : View.GONE);
		Utils.updateAppFont(root, getActivity());
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@SuppressLint("NewApi")
	private void deleteSettings() {
		// Runs on SERIAL_EXECUTOR, so resets run one after another.
		AsyncTask<Void, Void, Void> t = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPostExecute(Void result) {
			}

			@Override
			protected Void doInBackground(Void... params) {
				synchronized (SettingsZonesFragment.updates) {
					ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
					
					// With no selection, the delete covers every row under SETTINGS_URI; the
					// pending map is cleared under its own lock, so edits queued there are not
					// written afterwards.
					ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(DataProvider.SETTINGS_URI);
					ops.add(builder.build()); 					
					
					DataProvider.applyBatch(ops, getActivity());
					
					SettingsZonesFragment.updates.clear();
					DataProvider.notifyChangeSave(getActivity(), DataProvider.SETTINGS_URI, null);				return null;
				}
			}
		};

		t.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void[])null);
	}
}
