/*
 * Shows a wheel picker for the billing start day under a titled header. The picker is seeded from
 * the "current" argument, and its value is written back through Utils.setStartBill each time the
 * fragment pauses.
 */
package com.ixvoza.usagemanger.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoza.usagemanger.BaseFragment;
import com.ixvoza.usagemanger.R;
import com.ixvoza.usagemanger.Utils;
import com.ixvoza.usagemanger.wheelscroller.SelectBillDatePicker;

public class StartBillDateFragment extends BaseFragment {
	
	/**
	 * Must be called before the fragment is shown, since onCreateView reads "current" from the
	 * arguments without a null check.
	 */
	public Fragment setParams(int current) {
		Bundle args = new Bundle();
		args.putInt("current", current);
		setArguments(args);
		return this;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.startbilldate, container, false);
		
		HeaderFragment headerFragment = new HeaderFragment().setParams(R.string.billingdatepage, 0, false);
		getChildFragmentManager().beginTransaction().replace(R.id.header, headerFragment).commit();
		
		SelectBillDatePicker selectBillDatePicker = (SelectBillDatePicker)root.findViewById(R.id.selectBillDatePicker);
		int current = getArguments().getInt("current");
		selectBillDatePicker.setCurrent(current);
		
		return root;
	}
	
	@Override
	public void onPause() {
		SelectBillDatePicker selectBillDatePicker = (SelectBillDatePicker)root.findViewById(R.id.selectBillDatePicker);
		Integer res = (Integer)selectBillDatePicker.getCurrent();
		Utils.setStartBill(res, getActivity());
		
		super.onPause();
	}
}
