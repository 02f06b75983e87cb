/*
 * Base pod that hosts one chart fragment, supplied by the subclass, inside its circles_holder.
 * setParams stores a position and count as arguments and returns the pod for chaining.
 * onCreateView reads them back and passes them on to a fresh child through the child fragment
 * manager.
 */
package com.ixvoza.usagemanger.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixvoza.usagemanger.BaseFragment;
import com.ixvoza.usagemanger.R;

public abstract class PodFragment extends BaseFragment {
	
	protected abstract CursorLoaderListFragment newInstance();

	/**
	 * The count argument takes its value from listHeight.
	 */
	public Fragment setParams(int position, int listHeight) {
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putInt("count", listHeight);
		setArguments(args);

		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.pods, container, false);

		LinearLayout circlesHolder = (LinearLayout) root
				.findViewById(R.id.circles_holder);

		// The child belongs to this pod, so it goes with the pod; a recreated view replaces the
		// child its holder had.
		FragmentManager childFragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = childFragmentManager
				.beginTransaction();
		int position = 0;
		int count = 0;

		// Without arguments, position and count both default to 0.
		if (getArguments() != null) {
			position = getArguments().getInt("position");
			count = getArguments().getInt("count");
		}

		// A new child is made on every view creation and gets the same position and count this pod
		// received.
		Fragment childFragment = newInstance().setParams(position, count);
		fragmentTransaction.replace(circlesHolder.getId(), childFragment);

		try {
			fragmentTransaction.commit();
		} catch (IllegalStateException e) {
			// A failed commit is ignored.
		}

		return root;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
