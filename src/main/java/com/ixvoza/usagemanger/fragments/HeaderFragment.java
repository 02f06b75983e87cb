/*
 * Builds a title bar from arguments: a title given as a resource id or a string, an optional
 * action button shown only when a drawable is given, and an optional back control. Either
 * setParams overload fills the arguments. onCreateView resolves them, inflates getLayout(), which
 * subclasses can replace, and then shows or hides the button and the back view. A listener set
 * with setOnClickListener is attached only while the view is being created, so it must be set
 * before then. The back action pops the activity's support fragment back stack at once.
 */
package com.ixvoza.usagemanger.fragments;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvoza.usagemanger.BaseFragment;
import com.ixvoza.usagemanger.R;

public class HeaderFragment extends BaseFragment {

	/**
	 * Boxed so it stays null when there are no arguments. In that case the back view is left as
	 * the layout has it.
	 */
	private Boolean backButton;
	private View.OnClickListener onClick;
	private Drawable button_background;
	private CharSequence title;

	public HeaderFragment()  {
	}

	/**
	 * A drawable of 0 means no header button.
	 */
	public HeaderFragment setParams(final int title, final int drawable,final boolean backButton) {
		final Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("drawable", drawable);
		args.putBoolean("backButton", backButton);
		setArguments(args);
		return this;
	}

	/**
	 * The string title is stored under its own key, and onCreateView prefers it over a resource
	 * title.
	 */
	public HeaderFragment setParams(final String title, final int drawable,final boolean backButton) {
		final Bundle args = new Bundle();
		args.putString("titleStr", title);
		args.putInt("drawable", drawable);
		args.putBoolean("backButton", backButton);
		setArguments(args);
		return this;
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig)  {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)  {

		if (getArguments() != null)  {
			// If the string is absent, the title comes from the int "title" resource. That
			// includes the case where null was passed to the string overload.
			if (getArguments().getString("titleStr") != null)  {
				title = getArguments().getString("titleStr");
			} else {
				title = getResources().getString(getArguments().getInt("title"));
			}
			backButton = getArguments().getBoolean("backButton");
			if (getArguments().getInt("drawable") != 0) {
				button_background = getResources().getDrawable(getArguments().getInt("drawable"));
			}
		}

		root = inflater.inflate(getLayout(), container, false);
		
		if (title != null)  {
			final TextView usageTitle = (TextView) findViewById(R.id.usageTitle);
			usageTitle.setText(title);
		}
		// The header button is optional in the layout. It is shown only with a drawable, and it
		// takes whatever onClick holds at this moment, which may be null.
		if (findViewById(R.id.headerButton) != null) {
			if (button_background != null) {
				findViewById(R.id.headerButton).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.headerButton)).setBackgroundDrawable(button_background);
				findViewById(R.id.headerButton).setOnClickListener(onClick);
			} else {
				findViewById(R.id.headerButton).setVisibility(View.GONE);
			}
		}

		
		final View back = findViewById(R.id.backButtonView);
		// When the flag is true, the same pop action goes on both the optional logo and
		// backButton, so backButton must exist whenever backButtonView does.
		if ((back != null) && (backButton != null)) {
			back.setVisibility(backButton ? View.VISIBLE : View.GONE);
			if (backButton)  {
				final android.view.View.OnClickListener backAction = new View.OnClickListener() {
					
					@Override
					public void onClick(final View v)  {
						final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
						fragmentManager.popBackStackImmediate();
					}
				};
				if (findViewById(R.id.imageViewLogo) != null)  {
					findViewById(R.id.imageViewLogo).setOnClickListener(backAction);
				}
				findViewById(R.id.backButton).setOnClickListener(backAction);
			}

		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Subclasses can supply another layout, as long as it uses the ids looked up in onCreateView.
	 */
	protected int getLayout()  {
		return R.layout.header;
	}

	@Override
	public void onDestroyView()  {
		super.onDestroyView();
	}

	protected void removeFragments()  {
	}

	public void setOnClickListener(final View.OnClickListener onClick)  {
		this.onClick = onClick;
	}
}
