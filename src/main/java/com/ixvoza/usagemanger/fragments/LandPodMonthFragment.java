/*
 * Supplies a new LandMonthFragment whenever PodFragment calls its newInstance hook.
 */
package com.ixvoza.usagemanger.fragments;

public class LandPodMonthFragment extends PodFragment {

	@Override
	protected CursorLoaderListFragment newInstance() {
		return LandMonthFragment.newInstance();
	}
}
