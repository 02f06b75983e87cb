/*
 * Builds the introduction screen. It sets a header, adds a ViewPager created in code, and wires a
 * circle page indicator and a Next/Finish button to it. firstRun selects the header title and
 * whether the buttons show. It also decides how onIntroFinish leaves: on a first run it tells the
 * MobileUsage activity; otherwise it pops the back stack. Every page change calls updateNextButton
 * again, so the button's label and action always match the current page.
 */
package com.ixvoza.usagemanger.fragments.intro;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixvoza.usagemanger.BaseFragment;
import com.ixvoza.usagemanger.CirclePageIndicator;
import com.ixvoza.usagemanger.MobileUsage;
import com.ixvoza.usagemanger.R;
import com.ixvoza.usagemanger.adapters.IntroAdapter;
import com.ixvoza.usagemanger.fragments.HeaderFragment;

public class IntroFragment extends BaseFragment implements IIntroListener {
	/**
	 * Must be set before onCreateView runs, because the header, the button visibility and
	 * onIntroFinish all read it.
	 */
	public Boolean firstRun = true;
	ViewPager mPager;
	private CirclePageIndicator mCircleIndicator;
	IntroAdapter mAdapter;

	public static IntroFragment newInstance() {
		return new IntroFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.intro, container, false);

		HeaderFragment header = new HeaderFragment();

		if (firstRun) {
			header.setParams(R.string.help_introduction, 0, false);
		} else {
			header.setParams(R.string.usage_title, 0, false);
		}

		getChildFragmentManager().beginTransaction()
				.replace(R.id.header, header).commit();

		mPager = new ViewPager(this.getActivity());
		// A pager built in code has no id, so one is taken from its hashCode.
		mPager.setId(mPager.hashCode());

		// A height of 0 with weight 1 makes the pager fill the vertical space left by its siblings
		// at index 1 of the root LinearLayout.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		lp.weight = 1;
		((ViewGroup) root).addView(mPager, 1, lp);

		Button btnSkip = (Button) findViewById(R.id.btnSkip);
		btnSkip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onIntroFinish();
			}
		});

		// When firstRun is false, both buttons are hidden. INVISIBLE still reserves their space.
		findViewById(R.id.btnSkip).setVisibility(
				firstRun ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.btnNextFinish).setVisibility(
				firstRun ? View.VISIBLE : View.INVISIBLE);

		mCircleIndicator = (CirclePageIndicator) findViewById(R.id.circles);
		// This listener takes the pager's single listener slot, so it passes every event on to the
		// indicator by hand. It refreshes the button on both select and scroll events.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				updateNextButton();
				mCircleIndicator.onPageSelected(page);
			}

			@Override
			public void onPageScrolled(int page, float offset, int offsetPixels) {
				updateNextButton();
				mCircleIndicator.onPageScrolled(page, offset, offsetPixels);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				mCircleIndicator.onPageScrollStateChanged(state);
			}
		});

		// If the adapter setup throws IllegalArgumentException, the view is still returned,
		// without pages or a button state.
		try {
			mAdapter = new IntroAdapter(this);
			mPager.setAdapter(mAdapter);
			mCircleIndicator.setViewPager(mPager);
			updateNextButton();
		} catch (IllegalArgumentException e) {

		}

		return root;
	}

	/**
	 * Compares the current page index with the last index. For example, with 4 pages, index 3
	 * turns the button into Finish, and indexes 0 to 2 give Next.
	 */
	private void updateNextButton() {
		Button btnNextFinish = (Button) findViewById(R.id.btnNextFinish);

		if (btnNextFinish != null) {
			if (mPager.getCurrentItem() == mAdapter.getCount() - 1) {

				btnNextFinish.setText(getActivity().getString(R.string.Finish));
				btnNextFinish.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onIntroFinish();
					}
				});

			} else {
				btnNextFinish.setText(getActivity().getString(R.string.Next));
				btnNextFinish.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// Moves forward one page with a smooth scroll, then refreshes the
							// button so that reaching the last page switches it to Finish.
							mPager.setCurrentItem(mPager.getCurrentItem() + 1,
									true);
							updateNextButton();
						} catch (IllegalArgumentException e) {

						}

					}
				});
			}
		}
	}

	@Override
	public void onIntroFinish() {
		if (firstRun) {
			// The cast requires the host activity to be MobileUsage.
			MobileUsage activity = (MobileUsage) getActivity();
			activity.intoductionCompleted();
		} else {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			fm.popBackStackImmediate();
		}
	}

}
