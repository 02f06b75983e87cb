package com.ixvoza.usagemanger;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Subclasses must set root before onCreateView runs. It is returned as it is, and findViewById
 * searches inside it.
 */
public class BaseFragment  extends Fragment {
	 protected View root;
	 
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(null);
	}
	/*
	 * Tracks how many fragment instances are still in use.
	 */
		private static int counter = 0; // when an instance of the fragment gets created increase the static counter
	 
	
		public BaseFragment() {
		// Goes up on each construction and down in onDestroy.
		counter++;
	}
		 protected View findViewById(int id) {
		         return root.findViewById(id);
		 }
		 
		 @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {		
			return root;
		}
		 @Override
		public void onDestroy() {
		 counter--;
		super.onDestroy();
		}
		 
		 
		 @Override
		public void onSaveInstanceState(Bundle outState) {
		 //Don't call anything here..
		}
		@Override
		public void onAttach(Activity activity) {			
			super.onAttach(activity);
			// Reapplies the app font each time the fragment attaches or resumes.
			Utils.updateAppFont(null, getActivity());			
		}
		@Override
		public void onResume() {
			super.onResume();
			Utils.updateAppFont(null, getActivity());
		}
}
