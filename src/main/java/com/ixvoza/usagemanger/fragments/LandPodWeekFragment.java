/*
 * Supplies a new LandWeekFragment whenever PodFragment calls its newInstance hook.
 */
package com.ixvoza.usagemanger.fragments;

public class LandPodWeekFragment extends PodFragment {

	@Override
	protected CursorLoaderListFragment newInstance() {
		return LandWeekFragment.newInstance();
	}	
}
