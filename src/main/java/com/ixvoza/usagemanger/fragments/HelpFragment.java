/*
 * Builds the help screen: a header, then four rows made from the same list-item layout and
 * appended to help_container in the order support, introduction, zone and terms. The support, zone
 * and terms rows open a new WebViewFragment with their own layout through
 * MobileUsage.changeFragment. The introduction row calls showIntoduction(true) instead. The
 * version text has its "%@" placeholder replaced with the package versionName. The hosting
 * activity must be a MobileUsage, or the click handlers' casts fail.
 */
package com.ixvoza.usagemanger.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvoza.usagemanger.BaseFragment;
import com.ixvoza.usagemanger.MobileUsage;
import com.ixvoza.usagemanger.R;

public class HelpFragment extends BaseFragment  {

	public HelpFragment() {
	}

	public static HelpFragment newInstance() {
		return new HelpFragment();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.help, container, false);

		// add header fragment
		final HeaderFragment header = new HeaderFragment().setParams(R.string.help_title, 0 , false);
		getChildFragmentManager().beginTransaction().replace(R.id.header, header).commit();

		// The rows are inflated without a parent so that addSection can add them to the container.
		// The order of the update calls below sets their order on screen.
		final View support = inflater.inflate(R.layout.help_list_item, null);
		final View introduction = inflater.inflate(R.layout.help_list_item, null);
		final View zone = inflater.inflate(R.layout.help_list_item, null);
		final View tc = inflater.inflate(R.layout.help_list_item, null);

		updateWebViewSection(support, R.string.help_support, R.layout.webview_support);
		updateIntroViewSection(introduction, R.string.help_introduction);
		updateWebViewSection(zone, R.string.help_zone, R.layout.webview_zone);
		updateWebViewBottomSection(tc, R.string.help_tc, R.layout.webview_tc);
		try {
			final PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			final TextView versionTextView = (TextView) findViewById(R.id.textViewVersion);
			// The layout text must contain "%@" for the version to show. If the package is not
			// found, the text is left as it is.
			versionTextView.setText(versionTextView.getText().toString().replace("%@", pInfo.versionName));

		} catch (final PackageManager.NameNotFoundException e) {
			// Do nothing
		}

		return root;
	}

	/**
	 * The last row is set up like the others, then its button gets the bottom-row background
	 * selector.
	 */
	private void updateWebViewBottomSection(final View section, final int title, final int layout) {
		updateWebViewSection(section, title, layout);

		final TextView topicButton = (TextView) section.findViewById(R.id.topicButton);
		topicButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.help_bottom_list_item_selector));
	}

	private void updateIntroViewSection(final View section, final int title) {
		addSection(section, title);
		final TextView topicButton = (TextView) section.findViewById(R.id.topicButton);
		topicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v)  {
				final MobileUsage activity = (MobileUsage) getActivity();
				activity.showIntoduction(true);
			}
		});
	}

	/**
	 * title and layout are captured for the click, and each click creates a fresh WebViewFragment.
	 */
	private void updateWebViewSection(final View section, final int title, final int layout) {
		addSection(section, title);
		final TextView topicButton = (TextView) section.findViewById(R.id.topicButton);
		topicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v)  {
				final MobileUsage activity = (MobileUsage) getActivity();
				activity.changeFragment(new WebViewFragment().setParams(title,layout), true);
			}
		});
	}

	/**
	 * Needs root to be inflated first, because the container is looked up through findViewById.
	 */
	private void addSection(final View section, final int title) {
		final ViewGroup settings_container = (ViewGroup) findViewById(R.id.help_container);
		((TextView) section.findViewById(R.id.textViewTopic)).setText(getResources().getString(title));
		settings_container.addView(section);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
