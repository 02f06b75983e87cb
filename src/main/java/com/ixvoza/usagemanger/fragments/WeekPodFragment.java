/*
 * Plugs WeekFragment into PodFragment through the newInstance factory.
 */
package com.ixvoza.usagemanger.fragments;

public class WeekPodFragment extends PodFragment {

	@Override
	protected TotalFragment newInstance() {
		
		return WeekFragment.newInstance();
	}

}
