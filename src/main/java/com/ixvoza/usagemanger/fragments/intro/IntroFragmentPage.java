/*
 * One introduction slide. It fills a title, an image and body text from resources chosen by its
 * position, and positions 0 to 3 each have their own resources. Any other position gets an empty
 * title and a resource id of 0.
 */
package com.ixvoza.usagemanger.fragments.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoza.usagemanger.BaseFragment;
import com.ixvoza.usagemanger.R;

public class IntroFragmentPage extends BaseFragment {
	/**
	 * Set only by the one-argument constructor. A page built through the no-argument constructor,
	 * as the platform does when it recreates a fragment, shows slide 0.
	 */
	int position = 0;

	public IntroFragmentPage() {
		super();
	}

	public IntroFragmentPage(int position) {
		this.position = position;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.intro_page, container, false);
		TextView title = (TextView) findViewById(R.id.introTitle);
		title.setText(getPageTitle(position));

		ImageView image = (ImageView) findViewById(R.id.imageViewInfro);
		image.setImageDrawable(getResources().getDrawable(
				getDrawableId(position)));

		TextView textViewIntro = (TextView) findViewById(R.id.textViewIntro);
		textViewIntro.setText(getResources().getString(
				getPageIntro(position)));

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Switches on the field, not on the parameter; onCreateView passes the same value, so both
	 * agree. Out-of-range positions leave the id at 0.
	 */
	private int getDrawableId(int position) {

		int id = 0;

		
		switch (this.position) {
		case 0:
			id = R.drawable.set_up1;
			break;
		case 1:
			id = R.drawable.set_up2;
			break;
		case 2:
			id = R.drawable.set_up3;
			break;
		case 3:
			id = R.drawable.set_up4;
			break;

		default:
			break;
		}

		return id;

	}

	/**
	 * Calls getActivity(), so the page must be attached when this runs.
	 */
	public CharSequence getPageTitle(int position) {
		String title = "";

		

		switch (position) {
		case 0:
			title = getActivity().getString(R.string.introduction_slide1_title);
			break;
		case 1:
			title = getActivity().getString(
					R.string.introduction_slide2_title);
			break;
		case 2:
			title = getActivity().getString(
					R.string.introduction_slide3_title);
			break;
		case 3:
			title = getActivity().getString(
					R.string.introduction_slide4_title);
			break;

		default:
			break;
		}

		return title;

	}

	/**
	 * Returns a string resource id rather than text, and 0 for positions outside 0 to 3.
	 */
	public int getPageIntro(int position) {
		int title = 0;

		



		switch (position) {
		case 0:
			title = R.string.introduction_slide1_content;
			break;
		case 1:
			title = R.string.introduction_slide2_content;
			break;
		case 2:
			title = R.string.introduction_slide3_content;
			break;
		case 3:
			title = R.string.introduction_slide4_content;
			break;

		default:
			break;
		}

		return title;

	}
}
