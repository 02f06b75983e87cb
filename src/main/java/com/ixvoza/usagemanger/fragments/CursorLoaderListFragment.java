package com.ixvoza.usagemanger.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvoza.usagemanger.DataProvider;
import com.ixvoza.usagemanger.R;
import com.ixvoza.usagemanger.Utils;

/**
 * Base list over loader 0; subclasses give cursor fields and view ids in matching order.
 */
public abstract class CursorLoaderListFragment extends ListFragment 
		implements LoaderManager.LoaderCallbacks<Cursor>, SimpleCursorAdapter.ViewBinder{

	protected SimpleCursorAdapter mAdapter;

	static final String[] PROVIDER_PROJECTION = new String[] {
		DataProvider.KEY_ID,
		DataProvider.KEY_TIME,
		DataProvider.KEY_TYPE,
		DataProvider.KEY_APPLICATION,
		DataProvider.KEY_DATA,
		DataProvider.KEY_LOCATION,
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.setHasOptionsMenu(true);

		// Create an empty adapter we will use to display the loaded data.
		mAdapter = createListAdapter();
		mAdapter.setViewBinder(this);
		setListAdapter(mAdapter);

		// Start out with a progress indicator.
		setListShown(false);

		// Prepare the loader. Either re-connect with an existing one,
		// or start a new one.
		getLoaderManager().initLoader(0, null, this);
	}
	
	protected SimpleCursorAdapter createListAdapter() {
		// Starts with no cursor; the loader delivers cursors. prepareListItem runs after binding,
		// so it sees the bound text.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(),
				getLayoutListItem(),
				null,
				getCursorFields(),
				getLayoutIds(),
				0){
					@Override
					public View getView(final int position, final View convertView, final ViewGroup parent) {
						View v = super.getView(position, convertView, parent);
						prepareListItem(v, position);
						Utils.updateAppFont(v, getActivity());
						return v;
					}
		};
		return adapter;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
	
	@Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // false lets SimpleCursorAdapter bind other views as plain text.
        boolean bound = false;
        
        if (view.getId() == R.id.textDataMobile || 
        		view.getId() == R.id.textDataWifi
        		|| view.getId() == R.id.textData) {
	        	String d = cursor.getString(columnIndex);
	        	// Bytes to MB: "5242880" gives 5.0; unparseable text gives 0.
	        	double val = parseDouble(d)/1024/1024;
	        	d = formatDouble(val);
	        	((TextView) view).setText(d);
	        	bound = true;
        }
        return bound;
    }


	protected String formatDouble(double val) {
		String d;
		d = Utils.formatDouble(val);
		return d;
	}
	
	protected int getLayoutListItem(){
		return R.layout.usage_list_item;
	}
	
	protected abstract String[] getCursorFields();
	protected abstract int[] getLayoutIds();
	
	public boolean onQueryTextChange(String newText) {
		// Called when the action bar search text has changed; restart the
		// loader to do a new query.
		getLoaderManager().restartLoader(0, null, this);
		return true;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		try{
			// Swap the new cursor in; the old cursor is closed.
			mAdapter.changeCursor(data);
		}catch (Exception e){
			// On a swap failure the loader is abandoned, yet the list is still shown.
			loader.abandon();
		}

		// The list should now be shown.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onDestroyView() {
		// The adapter is detached before the list view goes away.
		setListAdapter(null);
		super.onDestroyView();
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed.  We need to make sure we are no
		// longer using it.
		mAdapter.changeCursor(null);
	}
	
	/**
	 * null or non-numeric input gives 0 instead of throwing.
	 */
	protected double parseDouble(String s) {
    	double val = 0;
    	try{
    		val = Double.parseDouble(s);
    	} catch(Exception e) {
    		val = 0;
    	}
    	return val;
	}
	
	/**
	 * Arguments are ignored; returns this for chaining.
	 */
	public Fragment setParams(int id, int icon) {
		return this;
	}
	
	protected abstract String getSubSelect();
	protected void prepareListItem(View v, int position){
		// Setting a listener makes the row clickable, so a tap is consumed by the row itself.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
			}
		});		
	}
}
