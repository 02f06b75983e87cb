/*
 * Shows the terms page under a titled header with an accept button. The page is reloaded from the
 * tc_url string on each resume. Pressing accept calls termsAccepted on the hosting activity, which
 * must be a MobileUsage.
 */
package com.ixvoza.usagemanger.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixvoza.usagemanger.BaseFragment;
import com.ixvoza.usagemanger.MobileUsage;
import com.ixvoza.usagemanger.R;
import com.ixvoza.usagemanger.fragments.intro.ITermsAndConditionListener;

public class TCFragment extends BaseFragment implements ITermsAndConditionListener {

	public static TCFragment newInstance() {
		return new TCFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passes null instead of the saved state, so the fragment always starts fresh rather than
		// restoring a prior state.
		super.onCreate(null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.tc, container, false);
		
		HeaderFragment headerFragment = new HeaderFragment().setParams(R.string.usage_title, 0, false);
		getChildFragmentManager().beginTransaction().replace(R.id.header, headerFragment).commit();
		
		Button btnAccept = (Button)findViewById(R.id.btnAccept);
		btnAccept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onAccept();
			}
		});
		
		return root;
	}
	
	@Override
	public void onResume() {
		HelpWebView webView = (HelpWebView)findViewById(R.id.help_webview);
		// The web view is looked up by id, and the load is skipped when the layout does not
		// contain it.
		if (webView != null) {
			webView.load(getActivity().getString(R.string.tc_url));
		}
		super.onResume();
	}
	
	@Override
	public void onAccept() {
		MobileUsage mobileUsage = ((MobileUsage)getActivity());
		mobileUsage.termsAccepted();
	}
}
