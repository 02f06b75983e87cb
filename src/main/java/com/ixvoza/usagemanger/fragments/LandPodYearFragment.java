/*
 * Supplies a new LandYearFragment whenever PodFragment calls its newInstance hook.
 */
package com.ixvoza.usagemanger.fragments;

public class LandPodYearFragment extends PodFragment {

	@Override
	protected CursorLoaderListFragment newInstance() {
		return LandYearFragment.newInstance();
	}
}
