/*
 * Supplies a new LandDayFragment whenever PodFragment calls its newInstance hook.
 */
package com.ixvoza.usagemanger.fragments;

public class LandPodDayFragment extends PodFragment {

	@Override
	protected CursorLoaderListFragment newInstance() {
		return LandDayFragment.newInstance();
	}
}
