/*
 * Draws usage as one full-size list item holding a bar chart: a y axis of labels and one vertical
 * bar per cursor column. Binding runs through setViewValue, which branches on the view id. The
 * textTotal branch sets total, maxValue, step and inGB, the y_axis branch builds the labels and
 * measures totalHeight, and each bar scales itself by those values, so those two views must be
 * bound before any bar. Subclasses supply the loader, the text under each bar and extra per-bar
 * work through onProgressItemsetValue.
 */
package com.ixvoza.usagemanger.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoza.usagemanger.R;
import com.ixvoza.usagemanger.Utils;

public abstract class LandFragment extends CursorLoaderListFragment {
	/**
	 * Fixed pixel height of the unit label at the top of the axis.
	 */
	private static final int TEXTVIEW_LABEL_HEIGHT = 30;
	
	/**
	 * Largest plotted amount after dividing the raw column value by 1024*1024; zero means there is
	 * nothing to plot.
	 */
	protected double total;
	/**
	 * Gap between consecutive axis labels, one fifth of maxValue.
	 */
	protected double step;
	/**
	 * Set when total exceeds 1024; axis labels are then divided by 1024 and the unit label reads
	 * GB.
	 */
	protected boolean inGB = false;
	/**
	 * Top of the axis: total plus ten percent, rounded up to a whole number. Every bar height is a
	 * fraction of it.
	 */
	private int maxValue;
	/**
	 * Pixel height of a bar that reaches maxValue, set from the list height when the y axis is
	 * bound.
	 */
	private int totalHeight;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public Fragment setParams(int sumFieldNum, int minutes) {
		// Stores both values in the fragment arguments under position and count, and returns this
		// so creating and configuring can be chained.
		Bundle args = new Bundle();
		args.putInt("position", sumFieldNum);
		args.putInt("count", minutes);
		setArguments(args);
		return this;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		// Supplies no loader; subclasses override this with their own query.
		return null;
	}

	protected void prepareListItem(View item, int count) {
		super.prepareListItem(item, count);
		
		// The item is stretched to at least the list view's size so the single chart fills it;
		// total then picks the no-usage view or the axis and bars.
		item.setMinimumHeight(getListView().getHeight());
		item.setMinimumWidth(getListView().getWidth());
		
		item.findViewById(R.id.land_no_usage).setVisibility(total==0?View.VISIBLE:View.INVISIBLE);
		item.findViewById(R.id.y_axis).setVisibility(total>0?View.VISIBLE:View.INVISIBLE);
		item.findViewById(R.id.land_usage).setVisibility(total>0?View.VISIBLE:View.INVISIBLE);
	}

	protected void insertYAxis(View view) {
		LinearLayout view_row = (LinearLayout) view;
		// Every label below is inserted at index 0, so the last one added ends up first: top to
		// bottom this gives the unit, maxValue, then decreasing values down to 0.
		view_row.removeAllViews();

		// Fewer than five whole units to split. With the default initial step of 1 this happens
		// when maxValue is 2, 3 or 4; e.g. total 1.5 gives maxValue 2 and step 0.4, so only 0 and
		// 2 are shown.
		if(step < getInitialStep()) {
			TextView axis_item = (TextView) getActivity().getLayoutInflater().inflate(R.layout.axis_item, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
			params.leftMargin = 10;
			axis_item.setLayoutParams(params);
			axis_item.setText(String.valueOf(0));
			view_row.addView(axis_item, 0);
			
			axis_item = (TextView) getActivity().getLayoutInflater().inflate(R.layout.axis_item, null);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			params.leftMargin = 10;
			axis_item.setLayoutParams(params);
			axis_item.setText(String.valueOf(maxValue));
			view_row.addView(axis_item, 0);
		} else {
			// Six labels: 0, four running multiples of step, and maxValue. E.g. maxValue 51 and
			// step 10.2 give roughly 0, 10.2, 20.4, 30.6, 40.8 and 51 before formatting.
			double value = 0;
			for (int i = 0; i <= 5; i++) {
				TextView axis_item = (TextView) getActivity().getLayoutInflater().inflate(R.layout.axis_item, null);
				// The 0 label wraps its content with no weight, while the others share the
				// remaining height equally.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, i > 0 ? LinearLayout.LayoutParams.MATCH_PARENT :  LinearLayout.LayoutParams.WRAP_CONTENT, i > 0 ? 1 : 0);
				params.leftMargin = 10;
				axis_item.setLayoutParams(params);

				// The sixth label is maxValue itself, five steps up, and is divided by 1024 in GB
				// like the others.
				if (i == 5){
					if(inGB){
						axis_item.setText(Utils.formatDoubleAxis(maxValue / 1024.));	
					} else {
						axis_item.setText(Utils.formatDoubleAxis(maxValue));
					}
				} else {
					if(inGB){
						axis_item.setText(Utils.formatDoubleAxis(value));
						value += step / 1024.;
					} else {
						axis_item.setText(Utils.formatDoubleAxis(value));
						value += step;
					}					
				}
				view_row.addView(axis_item, 0);
			}
		}
		
		// Unit label, added last so it sits above all the numbers.
		TextView axis_item = (TextView) getActivity().getLayoutInflater().inflate(R.layout.axis_item, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, TEXTVIEW_LABEL_HEIGHT, 0);
		params.leftMargin = 10;
		axis_item.setLayoutParams(params);
		if(inGB){
			axis_item.setText(" GB");	
		} else {
			axis_item.setText(" MB");
		}
		view_row.addView(axis_item, 0);
	}

	/**
	 * Threshold below which insertYAxis shows only two labels, and also the step used when there
	 * is no usage.
	 */
	protected int getInitialStep() {
		return 1;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// No dividers and a zero cache colour hint, so the list draws no separator lines or opaque
		// scroll background around the chart.
		getListView().setDivider(null);
		getListView().setDividerHeight(0);
		getListView().setCacheColorHint(0);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			
		super.onLoadFinished(loader, cursor);
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		// Returns true for each view it has taken care of: the textTotal and y_axis views always,
		// a bar only when it contains the progress image.
		boolean result = false;
				
		if (view.getId() == R.id.textTotal) {
			// Reset first, so that a smaller total after a reload drops back to MB.
			inGB = false;
			
			double value = Utils.parseDouble(cursor.getString(columnIndex));
			// Only values above 1024*1024 count as usage. E.g. 47710208 gives total 45.5, maxValue
			// ceil(50.05) = 51, step 10.2, and inGB false because total is under 1024.
			if (value > (1024 * 1024)) {	
				total = value / (1024 * 1024);
				
				maxValue = (int) Math.ceil(total * 1.1);
				step = maxValue / 5.;
				
				inGB = total > 1024;
			} else {
				// No usage: total 0 makes prepareListItem hide the chart, and maxValue 1 keeps the
				// bar divisor nonzero.
				total = 0;
				step = getInitialStep();
				maxValue = 1;
			}
			result = true;
		} else if (view.getId() == R.id.y_axis) {
			if(total>0) {
				insertYAxis(view);
				
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
				// Leaves 60 pixels plus the axis bottom margin free; e.g. a 500 pixel list with a
				// margin of 40 gives a totalHeight of 400.
				totalHeight = getListView().getHeight() - 60 - params.bottomMargin;
			}
			result = true;
		} else {
			ImageView progress = (ImageView) view.findViewById(R.id.imageViewlandItemProgress);
			if (progress != null) {
				double value = Utils.parseDouble(cursor.getString(columnIndex)) / (1024 * 1024);
				// A bar's height is its share of maxValue. With totalHeight 400 and maxValue 51, a
				// scaled value of 25.5 gives a 200 pixel bar.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  (int) (totalHeight * (value / maxValue)));
				progress.setLayoutParams(params);	
				
				TextView textvalue = (TextView) view.findViewById(R.id.textViewLandItemText);
				textvalue.setText(Utils.formatDouble0(value));		
				TextView textvalueMB = (TextView) view.findViewById(R.id.textViewLandItemTextMB);
				// Both value texts start hidden. markAlerts, when a subclass calls it, shows the
				// value text again for items with alerts.
				textvalueMB.setVisibility(View.GONE);
				
				textvalue.setVisibility(View.GONE);
				
				TextView textviewMonth = (TextView) view.findViewById(R.id.textViewLandItemLabel);
				textviewMonth.setText(getLabel(view));
				
				// Hook run last, after the bar, the texts and the label are set.
				onProgressItemsetValue(view, progress, value, cursor, columnIndex);
				result = true;				
			}
		}			
		return result;
	}

	protected void onProgressItemsetValue(View view, ImageView progress, double value, Cursor cursor, int columnIndex) {
		
	}

	protected void markAlerts(View progressItem, Cursor cursor, int columnIndex) {
		// The column is named alerts plus columnIndex minus one. In the order of the month
		// projection, sumN sits at index N+1, so the bar bound from sumN reads alertsN.
		int alertColumn = cursor.getColumnIndex("alerts" + String.valueOf(columnIndex - 1));
		int alertCount = cursor.getInt(alertColumn);
		
		TextView textViewLandItemText = (TextView) progressItem.findViewById(R.id.textViewLandItemText);
		TextView textViewLandItemTextMB = (TextView) progressItem.findViewById(R.id.textViewLandItemTextMB);
		
		// Any alert shows the value text in the alert colour; otherwise the text stays hidden and
		// both texts go back to the normal graph colour.
		if (alertCount > 0) {
			textViewLandItemText.setVisibility(View.VISIBLE);
			textViewLandItemText.setTextColor(getResources().getColor(R.color.graph_alert));
			textViewLandItemTextMB.setTextColor(getResources().getColor(R.color.graph_alert));
		} else {
			textViewLandItemText.setVisibility(View.GONE);
			textViewLandItemText.setTextColor(getResources().getColor(R.color.graph));
			textViewLandItemTextMB.setTextColor(getResources().getColor(R.color.graph));
		}
	}
	
	/**
	 * Text placed under a bar, chosen from that bar's view.
	 */
	protected abstract CharSequence getLabel(View view);
}
