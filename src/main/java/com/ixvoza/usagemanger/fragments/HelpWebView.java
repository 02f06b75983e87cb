package com.ixvoza.usagemanger.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class HelpWebView extends WebView {

	public HelpWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// A null url (unknown layout in WebViewFragment) is ignored.
	public void load(String url) {
		if (url != null) {
			loadUrl(url);
		}
	}
}
