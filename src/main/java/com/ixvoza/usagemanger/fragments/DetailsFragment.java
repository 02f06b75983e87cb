/*
 * Shows usage details for one location and connection type: a header, a title line, three tab
 * buttons (total, inbound, outbound) and a pager whose pages come from DetailsAdapter, built from
 * this fragment's arguments. setParams must run before the view is created, because onCreateView
 * reads the arguments for the title and hands them to the adapter. A tab click goes through
 * showPagerFor, which records the choice in selectedItem, marks the buttons and moves the pager
 * through setCurrentPage. onUpdate notifies DataProvider and then asks each page, as an
 * ILegendProvider, to refresh.
 */
package com.ixvoza.usagemanger.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoza.usagemanger.DataProvider;
import com.ixvoza.usagemanger.R;
import com.ixvoza.usagemanger.adapters.BaseAdapter;
import com.ixvoza.usagemanger.adapters.DetailsAdapter;

public class DetailsFragment extends AutoRefreshBaseFragment  {

	BaseAdapter mAdapter;
	ViewPager pager;
	/**
	 * Last chosen tab; it starts at total (page 0) and is reapplied when the view is rebuilt on
	 * this instance.
	 */
	int selectedItem = R.id.total;

	public DetailsFragment()  {
	}

	/**
	 * The stored title joins the parent title and the location, so "Usage" and "Home" give "Usage
	 * - Home". It returns this so it can be chained onto the constructor.
	 */
	public Fragment setParams(final String subSelect, final String type, final String location, final String parentTitle) {
		Bundle args = new Bundle();
		args.putString("subSelect", subSelect);
		args.putString("type", type);
		args.putString("location", location);
		args.putString("title",parentTitle +" - " + location);
		setArguments(args);
		return this;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)  {
		root = inflater.inflate(R.layout.details, container, false);
		final HeaderFragment header = new HeaderFragment().setParams(R.string.usage_title, 0 , false);
		// add header fragment
		getChildFragmentManager().beginTransaction().replace(R.id.header, header).commit();
		final TextView usageTitle = (TextView) root.findViewById(R.id.usageTitle);
		// When arguments exist, "type" must be present, since equals is called on it. "W" picks
		// the WiFi label and any other value picks Cellular.
		if ((getArguments() != null) && (usageTitle != null)) {
			final String title = getArguments().getString("location") + " - "
					+ (getArguments().getString("type").equals("W") ? getActivity().getString(R.string.WiFi) :
						getActivity().getString(R.string.Cellular));
			usageTitle.setText( title);
		}
		// These must follow the inflate above, because findViewById looks in root and each id must
		// be a Button in the details layout.
		setTabListener(R.id.total);
		setTabListener(R.id.inbound);
		setTabListener(R.id.outbound);
		pager = new ViewPager(getActivity());
		// Disable swipe between fragments
		pager.setOnTouchListener(new View.OnTouchListener() {

			// Returning true consumes every touch, so the pager never scrolls by swiping and only
			// the tabs change pages.
			@Override
			public boolean onTouch(final View view, final MotionEvent motionEvent)  {
				return true;
			}

		});

		// A pager built in code has no id; hashCode supplies a per-instance number for one.
		pager.setId(pager.hashCode());
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT , LinearLayout.LayoutParams.FILL_PARENT);
		((ViewGroup) root.findViewById(R.id.details_holder)).addView(pager, lp);

		// An IllegalArgumentException from building the adapter or selecting the page is
		// swallowed, and the view is still returned.
		try  {
			if (pager != null) {
				pager.setAdapter(new DetailsAdapter(this, getArguments(), getActivity()));
				showPagerFor(getCheckedRadioButtonId());
			}
		} catch (final IllegalArgumentException e)  {
			// ignored
		}

		return root;
	}

	private String getTitle() {
		String ret = null;
		if (getArguments() != null)  {
			ret = getArguments().getString("title");
		}
		if (ret == null)  {
			ret = "";
		}
		return ret;

	}

	private void setTabListener(final int checkedId) {
		final Button button = (Button) findViewById(checkedId);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v)  {
				showPagerFor(checkedId);
			}
		});
	}

	private int getCheckedRadioButtonId()  {
		return selectedItem;
	}

	/**
	 * Maps tab ids to pages 0, 1 and 2. Other ids change nothing, and nothing happens once
	 * onDestroyView has cleared pager.
	 */
	void setCurrentPage(final int selectedId) {
		// Show data
		if (pager != null) {
			if (selectedId == R.id.total) {
				pager.setCurrentItem(0);
			} else if (selectedId == R.id.inbound) {
				pager.setCurrentItem(1);
			} else if (selectedId == R.id.outbound) {
				pager.setCurrentItem(2);
			}
		}
	}

	/**
	 * The selection is stored even when there is no activity, so the next call, or the next
	 * onCreateView, uses it. Exactly one of the three buttons ends up selected.
	 */
	private void showPagerFor(final int selectedId) {
		selectedItem = selectedId;
		if (getActivity() != null) {
			((Button) findViewById(R.id.total)).setSelected(selectedId == R.id.total);
			((Button) findViewById(R.id.inbound)).setSelected(selectedId == R.id.inbound);
			((Button) findViewById(R.id.outbound)).setSelected(selectedId == R.id.outbound);
			setCurrentPage(selectedId);
		}
	}
	
	@Override
	public void onDestroyView() {
		// Cleared so that onUpdate and setCurrentPage skip their pager work after the view is
		// gone.
		pager = null;
		super.onDestroyView();
	}

	@Override
	protected void onUpdate() {
		DataProvider.notifyChangeSave(this.getActivity(), DataProvider.APP_REPORT_URI, null);
		if ((pager != null) && (pager.getAdapter() != null)) {
			// The pager's child view count serves as the page range. Each adapter item must
			// implement ILegendProvider, or the cast throws.
			for (int i = 0; i< pager.getChildCount(); i++)  {
				final ILegendProvider legendProvider = (ILegendProvider) ((DetailsAdapter) pager.getAdapter()).getItem(i);
				if (legendProvider != null) {
					legendProvider.updateContent();
				}
			}
		}
	}
}
