/*
 * Shows the no_history layout, with no data or loader behind it.
 */
package com.ixvoza.usagemanger.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoza.usagemanger.BaseFragment;
import com.ixvoza.usagemanger.R;

public class NoHistoryFragment extends BaseFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is stored in the inherited root field as well as returned.
		root = inflater.inflate(R.layout.no_history, container, false);
		
		return root;
	}
}
