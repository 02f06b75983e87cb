/*
 * Fragment that only inflates the loading layout and keeps it in root as its view.
 */
package com.ixvoza.usagemanger.fragments.loading;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoza.usagemanger.BaseFragment;
import com.ixvoza.usagemanger.R;

public class LoadingFragment extends BaseFragment {
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
		
		root = inflater.inflate(R.layout.loading,
				container, false);
	
		return root;
	}

}
