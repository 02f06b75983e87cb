/*
 * Shows a help page in a web view: setParams stores a title and a layout id as arguments,
 * onCreateView inflates that layout and puts a header with the title into it, and onResume loads
 * the URL that matches the layout id.
 */
package com.ixvoza.usagemanger.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoza.usagemanger.BaseFragment;
import com.ixvoza.usagemanger.R;

public class WebViewFragment extends BaseFragment {

	public WebViewFragment setParams(int title, int layout) {
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("layout", layout);
		setArguments(args);
		return this;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a layout id of 0 nothing is inflated and no header is added; the superclass then
		// builds the view.
		if(getArguments().getInt("layout")!=0){
			root = inflater.inflate(getArguments().getInt("layout"), container, false);
			HeaderFragment header = new HeaderFragment().setParams(getArguments().getInt("title"), 0, false);
			getChildFragmentManager().beginTransaction()
					.replace(R.id.header, header)
					.commit();
		}
		return super.onCreateView(inflater, container, savedInstanceState);

	}

	@Override
	public void onResume(){
		// The view is looked up again on each resume, so the page reloads every time the fragment
		// returns.
		HelpWebView webView = (HelpWebView) findViewById(R.id.help_webview);
		if(webView!=null) {
			webView.load(getUrl(getArguments().getInt("layout")));
		}
		super.onResume();
	}

	/**
	 * Maps each of the three help layouts to its URL string; any other id gives null.
	 */
	private String getUrl(int id){
		String url = null;
		switch (id){
			case R.layout.webview_support:
				url = getActivity().getString(R.string.help_support_url);
				break;
			case R.layout.webview_tc:
				url = getActivity().getString(R.string.help_tc_url);
				break;
			case R.layout.webview_zone:
				url = getActivity().getString(R.string.help_zone_url);
				break;
		}
		return url;
	}
}
