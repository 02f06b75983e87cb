/*
 * Shows the alert history screen. It counts stored alerts through the content resolver and
 * inflates either an empty-state layout or a list layout into the holder. It then attaches a
 * header child fragment and, when the list container is present, an AlertHistoryListFragment that
 * loads the rows.
 */
package com.ixvoza.usagemanger.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixvoza.usagemanger.BaseFragment;
import com.ixvoza.usagemanger.DataProvider;
import com.ixvoza.usagemanger.R;

public class AlertHistoryFragment extends BaseFragment {
	
	public AlertHistoryFragment() {
	}

	private LayoutInflater inflater;

	public static AlertHistoryFragment newInstance() {
		return new AlertHistoryFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so prepareContent can inflate the content layout, so it must be set before that
		// call.
		this.inflater = inflater;
		root = inflater.inflate(R.layout.alert_history_holder, container, false);

		// Runs before the fragment transaction so the chosen content layout is already in root
		// when the list container is looked up.
		prepareContent();

		HeaderFragment headerFragment = new HeaderFragment().setParams(
				R.string.alert_history_title, 0, false);
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// The list fragment is attached only when the inflated content provides the list
		// container.
		if(findViewById(R.id.alerts_list_container)!=null)
			ft.replace(R.id.alerts_list_container, new AlertHistoryListFragment());

		ft.replace(R.id.header, headerFragment);
		ft.commit();

		return root;
	}
	
	protected void prepareContent() {
		// Stays 0 when there is no activity, the query returns no cursor, or the cursor has no
		// row, so all of those cases show the empty layout.
		int count = 0;
		if (getActivity() != null){
			Cursor alertsCursor = getActivity().getContentResolver().query(DataProvider.ALERTS_URI, new String[]{"count(*) as cnt"}, null, null, null);
			if (alertsCursor != null) { 
				try {
					if (alertsCursor.moveToFirst()) {
						int x = alertsCursor.getColumnIndex("cnt");
						count = alertsCursor.getInt(x);
					}
				} finally {
					alertsCursor.close();
				}
			}
		}
		View contentView = null;
		if (count == 0){
			contentView = inflater.inflate(R.layout.alert_history_empty, (ViewGroup) root, false);
		}
		else{
			contentView = inflater.inflate(R.layout.alert_history, (ViewGroup) root, false);
		}
		ViewGroup holder = (ViewGroup) root.findViewById(R.id.alerts_holder);
		holder.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
}
