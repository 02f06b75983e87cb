/*
 * Lists per-application data usage for one network type and location, under a header holding a
 * horizontal bar legend whose segments are sized by each row's share of the total. setArguments
 * supplies the filter values and onCreateLoader turns them into a where clause. onLoadFinished
 * walks the cursor to fill parts, total and totalApp before the adapter gets the cursor.
 * prepareLegend turns those figures into a row of coloured views, and updateLegend, run once the
 * header is laid out, moves that row into the header and toggles the empty-state views.
 */
package com.ixvoza.usagemanger.fragments;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoza.usagemanger.DataProvider;
import com.ixvoza.usagemanger.R;
import com.ixvoza.usagemanger.Utils;

import java.util.ArrayList;

public class ApplicationsUsageFragment extends CursorLoaderListFragment
		implements ILegendProvider {

	public ApplicationsUsageFragment() {
	}

	/**
	 * Derived columns: mw and direction are the first and second characters of type, sum adds up
	 * data, and srt is true for rows whose application is 'Total'. The where clause compares mw
	 * with the type argument, and results sort on srt, then sum descending.
	 */
	static final String[] APP_USAGE_PROJECTION = new String[] {
		"*","strftime('%Y', time) as year",
		"strftime('%m', time, '-<bill_shift> days') as month",
		"strftime('%W', time, 'localtime', 'weekday 0', '-6 days') as week",
		"strftime('%d', time) as day",
		"substr(\"type\",1,1) as mw",
		"substr(\"type\",2,1) as direction",
		"(sum(data)) as 'sum'",
		"application = 'Total' as srt"};

	String subSelect;
	String type;
	String location;
	String filter;
	/**
	 * Per-row sums in cursor order, so index i matches list position i and legend segment i.
	 */
	ArrayList<Double> parts = new ArrayList<Double>();
	/**
	 * Number of rows read by the last load; prepareLegend iterates this many entries of parts.
	 */
	private int rowsCount = 0;
	/**
	 * Sum of all rows other than the 'Total' row.
	 */
	private double totalApp = 0;
	/**
	 * Value of the 'Total' row, raised to totalApp when the application rows add up to more; zero
	 * means no usage.
	 */
	private double total = 0;
	
	private View header;
	private LayoutInflater inflater;
	/**
	 * Row of coloured segment views built by prepareLegend and moved into the header by
	 * updateLegend; it is reused across rebuilds.
	 */
	private LinearLayout layerDrawable;

	private View root;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = super.onCreateView(inflater, container, savedInstanceState);
		this.inflater = inflater;
		return root;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected String formatDouble(double val) {
		return Utils.formatDoubleTwo(val);
	}
	
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// args must be non-null, and each value read here is used later by onCreateLoader.
		subSelect = args.getString("subSelect");
		type = args.getString("type"); 
		location = args.getString("location");
		filter = args.getString("filter");
	}

	@Override
	protected String[] getCursorFields() {
		return new String[] {
				"sum",
				"application"
		};
	}

	@Override
	protected int[] getLayoutIds() {
		return new int[] {
				R.id.textData,
				R.id.textApplication
				};
	}

	@Override
	protected String getSubSelect() {
		return subSelect;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri baseUri;
		baseUri = DataProvider.APP_REPORT_URI;
		// Combines the type and location arguments with the sub-select, and appends filter only
		// when it is non-empty.
		String where = "\"srt\" != 1 and mw = '"+type+"' and loc = '"+location+"'"+
				" and "+getSubSelect();
		if (filter != null && filter.length()>0)
			where+=" and "+filter;
		return new CursorLoader(getActivity(), baseUri,
				APP_USAGE_PROJECTION, where, null, "srt, sum DESC");
	}
	
	@Override
	protected int getLayoutListItem() {
		return R.layout.app_usage_list_item;
	}

	@Override
	protected void prepareListItem(View convertView, int position) {
		super.prepareListItem(convertView, position);
		
	    ImageView colorImg = (ImageView) convertView.findViewById(R.id.imageViewColor);
        colorImg.setImageDrawable(getDotColorDrawable(position));
        
        TextView appName = (TextView)convertView.findViewById(R.id.textApplication);
        // The 'Total' row is relabelled as Other and shows usage not covered by listed apps, in
        // MB. For example, total 5242880 bytes and apps 4194304 bytes give 1.00, and anything
        // under 0.01 shows as 0.01.
        if (appName.getText().toString().equals("Total")){
        	appName.setText(getActivity().getString(R.string.Other));
        	
        	TextView diff = (TextView)convertView.findViewById(R.id.textData);
        	double diffVal = (total-totalApp)/1024/1024;
        	if (diffVal < 0.01)
        		diffVal = 0.01;
        	String val = Utils.formatDoubleTwo(diffVal);
        	diff.setText(val);
        }
        
        // Values already formatted in MB above 1024 are divided by 1024, and the unit label
        // switches to GB, so 2048.00 becomes 2.00 GB.
        if (parseDouble(((TextView)convertView.findViewById(R.id.textData)).getText().toString())>1024){
        	((TextView)convertView.findViewById(R.id.textData)).setText(formatDouble(parseDouble(((TextView)convertView.findViewById(R.id.textData)).getText().toString())/1024));
        	((TextView)convertView.findViewById(R.id.textMB)).setText("GB");
        }
        
        // Builds the legend here when an earlier attempt left layerDrawable null, for example
        // because the legend view had no width yet.
        LinearLayout legendImage = (LinearLayout) header.findViewById(R.id.imageViewLegend);
		if (legendImage != null && layerDrawable == null){
			prepareLegend();
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (data!=null) {
			try {
				// Totals are rebuilt from zero on every load so repeated loads do not accumulate.
				resetFields();
				if (data.moveToFirst()) {
					do {
		                Double total = data.getDouble(data.getColumnIndex("sum"));
		                String appTotal = data.getString(data.getColumnIndex("application"));
		                // A null application or 'Total' sets the grand total, and every other row
		                // adds to totalApp. All rows, including the total row, go into parts.
		                if (appTotal == null || appTotal.equals("Total"))
		                	this.total = total;
		                else
		                	totalApp += total;
		                parts.add(total);	                
					} while (data.moveToNext());
					if (totalApp > total)
						total = totalApp;
				}
			rowsCount = data.getCount();
			} catch (IllegalStateException e) {
				resetFields();
			} finally {
				// Rewinds the cursor so the adapter starts from the first row.
				data.moveToFirst();
			}
		}
		// With no usage the list is shown at once and no legend is built.
		if (total == 0)
			setListShownNoAnimation(true);
		else{
			prepareLegend();
		}
		super.onLoadFinished(loader, data);
	}

	private void resetFields() {
		parts.clear();
		this.totalApp = 0;
		this.total = 0;
		rowsCount = 0;
	}

	/**
	 * Positions 0 to 7 each have their own colour, and any later position reuses color7.
	 */
	int getLegendColor(int part, int rows){
		int legendBgColor;
		switch (part) {
		case 0:
			legendBgColor = getResources().getColor(R.color.color0);
			break;
		case 1:
			legendBgColor = getResources().getColor(R.color.color1);
			break;
		case 2:
			legendBgColor = getResources().getColor(R.color.color2);
			break;
		case 3:
			legendBgColor = getResources().getColor(R.color.color3);
			break;
		case 4:
			legendBgColor = getResources().getColor(R.color.color4);
			break;
		case 5:
			legendBgColor = getResources().getColor(R.color.color5);
			break;
		case 6:
			legendBgColor = getResources().getColor(R.color.color6);
			break;
		case 7:
			legendBgColor = getResources().getColor(R.color.color7);
			break;
		default:
			legendBgColor = getResources().getColor(R.color.color7);
			break;
		}
		return legendBgColor;
	}
	
	/**
	 * Position n uses dot_color n+1, and positions 7 and above share dot_color8.
	 */
	Drawable getDotColorDrawable(int part){
		Drawable legendBgDrawable;
		switch (part) {
		case 0:
			legendBgDrawable = getResources().getDrawable(R.drawable.dot_color1);
			break;
		case 1:
			legendBgDrawable = getResources().getDrawable(R.drawable.dot_color2);
			break;
		case 2:
			legendBgDrawable = getResources().getDrawable(R.drawable.dot_color3);
			break;
		case 3:
			legendBgDrawable = getResources().getDrawable(R.drawable.dot_color4);
			break;
		case 4:
			legendBgDrawable = getResources().getDrawable(R.drawable.dot_color5);
			break;
		case 5:
			legendBgDrawable = getResources().getDrawable(R.drawable.dot_color6);
			break;
		case 6:
			legendBgDrawable = getResources().getDrawable(R.drawable.dot_color7);
			break;
		case 7:
			legendBgDrawable = getResources().getDrawable(R.drawable.dot_color8);
			break;
		default:
			legendBgDrawable = getResources().getDrawable(R.drawable.dot_color8);
			break;
		}
		return legendBgDrawable;
	}
	
	/**
	 * Returns without building anything while the legend view has zero width, which is the case
	 * before the header is laid out.
	 */
	private void prepareLegend(){
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		View legendImage = header.findViewById(R.id.imageViewLegend);
		int legendWidth = legendImage.getWidth();
		if (legendWidth == 0)
			return;

		// Parts narrower than the minimum are widened; the extra width is
		// taken from the wide parts.
		int gap = 2;
		int bigElementsCount = 0;
		int pixelsIDontNeed = 0;
		ArrayList<Integer> proportions = new ArrayList<Integer>();
		for (int i = 0; i < rowsCount; i++) {
			int drawableWidth = 0;
			// The 'Total' row's segment covers only the share not used by listed apps.
			if (parts.get(i) == total)
				drawableWidth = (int) (legendWidth * ((total-totalApp)/total));
			else
				drawableWidth = (int) (legendWidth * (parts.get(i).doubleValue()/total));
			// Example with a 300 px legend and total 100: rows 60, 30 and 0.5 plus the 'Total' row
			// give widths 180, 90, 1 and 28. The 1 px row is 1 short of the 2 px gap, so
			// pixelsIDontNeed is 1, and the two segments wider than 30 px count as big.
			if (drawableWidth < gap){
				pixelsIDontNeed += gap-drawableWidth;
			}
			if (drawableWidth>legendWidth*0.1)
				bigElementsCount++;
			proportions.add(Integer.valueOf(drawableWidth));
		}
		if (proportions.size()>0 && getActivity() != null){ 
			if (layerDrawable==null)
				layerDrawable = new LinearLayout(getActivity());
	        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	        layerDrawable.setLayoutParams(lp);
			layerDrawable.removeAllViews();
			for (int i = 0; i < proportions.size(); i++) {
				int pWidth = proportions.get(i);
				if (pWidth < gap)
					pWidth = gap;
				// Continuing the example, the first big segment loses ceil(1/2) = 1 px and becomes
				// 179, and the debt drops to 0. The small segment is padded to 2, so the bar
				// totals 299 px.
				if (pWidth>legendWidth*0.1 && pixelsIDontNeed > 0 && bigElementsCount > 0){
					int minus = (int) Math.ceil((double)pixelsIDontNeed/bigElementsCount);
					pWidth = pWidth - minus;
					pixelsIDontNeed -= minus;
					bigElementsCount--;
				}
				LinearLayout drawable = new LinearLayout(getActivity());
				drawable.setBackgroundColor(getLegendColor(i, rowsCount));
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(pWidth, LinearLayout.LayoutParams.MATCH_PARENT);
				drawable.setLayoutParams(lp1);
				layerDrawable.addView(drawable);
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The header is inflated once and reused afterwards. Its layout listener ignores passes
		// with zero height, then removes itself and runs updateLegend.
		if (header == null) {
			header = inflater.inflate(R.layout.details_header, null);
			Utils.updateAppFont(header, getActivity());
			final View headerView = header;
			ViewTreeObserver vto = headerView.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					if (headerView.getHeight() == 0){
						// wait until the header has been laid out
						return;
					}
					ViewTreeObserver obs = headerView.getViewTreeObserver();
					obs.removeGlobalOnLayoutListener(this);
					updateLegend();
				}
			});
		}
		// Added before super.onActivityCreated sets the list adapter, because ListView on older
		// platform versions rejects header views added after an adapter.
		getListView().addHeaderView(header);
		getListView().setFadingEdgeLength(0);
		getListView().setOverscrollFooter(null);
		getListView().setOverscrollHeader(null);
		getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
		getListView().setCacheColorHint(Color.TRANSPARENT);
		getListView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
	            return false;
			}
		});
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void updateContent() {
		if (getActivity() != null){
			// Restarts loader 0 so a new query runs with the current arguments; without an
			// activity nothing happens.
			getLoaderManager().restartLoader(0, null, this);
		}
	}

	
	/**
	 * Needs an attached activity and an inflated header. The visibility switches use total from
	 * the last load, so an empty result shows the no-usage view and hides the legend and the list.
	 */
	public void updateLegend() {
		if (layerDrawable != null){
			LinearLayout legendImage = (LinearLayout) header.findViewById(R.id.imageViewLegend);
			legendImage.removeAllViews();
			legendImage.addView(layerDrawable);
		}
		getActivity().findViewById(R.id.no_usage_details).setVisibility(total > 0?View.GONE:View.VISIBLE);
		getActivity().findViewById(R.id.bgLegend).setVisibility(total > 0?View.VISIBLE:View.GONE);
		getListView().setVisibility(total > 0?View.VISIBLE:View.GONE);
	}

}
