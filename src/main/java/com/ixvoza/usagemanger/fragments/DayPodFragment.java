/*
 * Supplies DayFragment instances through the PodFragment factory method.
 */
package com.ixvoza.usagemanger.fragments;

public class DayPodFragment extends PodFragment {

	public DayPodFragment() {
	}
	
	@Override
	protected TotalFragment newInstance() {
		return DayFragment.newInstance();
	}
}
