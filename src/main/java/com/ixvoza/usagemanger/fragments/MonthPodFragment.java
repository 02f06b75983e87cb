/*
 * Pod that hosts a MonthFragment as its child chart.
 */
package com.ixvoza.usagemanger.fragments;

public class MonthPodFragment extends PodFragment {


	@Override
	protected TotalFragment newInstance() {
		return MonthFragment.newInstance();
	}

}
