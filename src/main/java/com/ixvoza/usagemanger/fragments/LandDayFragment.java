/*
 * Supplies LandFragment with everything for today's hourly usage chart in landscape: the item
 * layout, a CursorLoader on DataProvider.DAY_LAND_URI, the cursor column names, the view ids and
 * the bar labels. The projection asks for _id, a total and 24 columns sum0 to sum23.
 * getCursorFields and getLayoutIds each return 26 entries in the same order: total with textTotal,
 * _id with y_axis, and sumN with vertical_progressbarN. getLabel turns a bar's id into its hour
 * number.
 */
package com.ixvoza.usagemanger.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoza.usagemanger.DataProvider;
import com.ixvoza.usagemanger.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class LandDayFragment extends LandFragment  {

	ArrayList<String> hoursList = null;

	@Override
	protected int getLayoutListItem()  {
		return R.layout.landscape_day;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)  {
		final View root = super.onCreateView(inflater,container,savedInstanceState);
		return root;

	}
	

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args)  {
		final Date now = new Date();
		final GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(now);
		calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		final ArrayList<String> projection = new ArrayList<String>();
		// Gives each row the constant _id column that Android cursor adapters expect.
		projection.add("1 as _id");
		// For today's local date, it sums data per hour over day_usage rows whose loc and first
		// type letter match landscape_settings, then keeps the largest hourly sum. With hours at
		// 10, 40 and 25, total is 40, not 75.
		projection.add("(select max(usaget.sum) as sum from (Select sum(data) as sum from day_usage,landscape_settings where " +
				"day_usage.loc = landscape_settings.loc and day_usage.day = date('now','localtime') " +
				" and substr(day_usage.\"type\",1,1) = landscape_settings.type" +
				" group by hour) as usaget) as total") ;
		// Every X is replaced by the index, so i = 5 gives "(usage5.sum) as 'sum5'". The usage0 to
		// usage23 aliases are not defined here and must come from the query behind DAY_LAND_URI.
		for (int i = 0; i < 24; i++) {
			projection.add("(usageX.sum) as 'sumX'".replaceAll("X", String.valueOf(i)));
		}

		final Uri uri = DataProvider.DAY_LAND_URI;

		// No selection, arguments or sort order are passed; the URI alone decides the rows.
		return new CursorLoader(getActivity(), uri,projection.toArray(new String[projection.size()]),
				null,  null, null);
	}


	public static LandFragment newInstance()  {
		return new LandDayFragment();
	}

	@Override
	protected String[] getCursorFields()  {
		// The list is built once and cached, and every call returns a new array copied from it.
		if (hoursList == null) {
			hoursList = new ArrayList<String>();
			hoursList.add("total");
			hoursList.add("_id");

			for (int i = 0; i < 24; i++) {
				hoursList.add("sum"+String.valueOf(i));
			}
		}
		return hoursList.toArray(new String[hoursList.size()]);
	}

	@Override
	protected int[] getLayoutIds()  {
		return new int[] { R.id.textTotal,  R.id.y_axis,  R.id.vertical_progressbar0, R.id.vertical_progressbar1,
				R.id.vertical_progressbar2, R.id.vertical_progressbar3, R.id.vertical_progressbar4,
				R.id.vertical_progressbar5, R.id.vertical_progressbar6, R.id.vertical_progressbar7,
				R.id.vertical_progressbar8, R.id.vertical_progressbar9, R.id.vertical_progressbar10,
				R.id.vertical_progressbar11, R.id.vertical_progressbar12, R.id.vertical_progressbar13,
				R.id.vertical_progressbar14, R.id.vertical_progressbar15, R.id.vertical_progressbar16,
				R.id.vertical_progressbar17, R.id.vertical_progressbar18, R.id.vertical_progressbar19,
				R.id.vertical_progressbar20, R.id.vertical_progressbar21, R.id.vertical_progressbar22,
				R.id.vertical_progressbar23 };
	}

	@Override
	protected String getSubSelect()  {
		return null;
	}

	/**
	 * Returns the bar number as text, so vertical_progressbar7 gives "7". Ids 24 to 31 are mapped
	 * too, though getLayoutIds lists only 0 to 23. Any other id gives an empty label.
	 */
	private CharSequence getHourOfDay(final View v) {

		String day;
		switch (v.getId()) {
		case R.id.vertical_progressbar0:
			day = "0";
			break;
		case R.id.vertical_progressbar1:
			day = "1";
			break;
		case R.id.vertical_progressbar2:
			day = "2";
			break;
		case R.id.vertical_progressbar3:
			day = "3";
			break;
		case R.id.vertical_progressbar4:
			day = "4";
			break;
		case R.id.vertical_progressbar5:
			day = "5";
			break;
		case R.id.vertical_progressbar6:
			day = "6";
			break;
		case R.id.vertical_progressbar7:
			day = "7";
			break;
		case R.id.vertical_progressbar8:
			day = "8";
			break;
		case R.id.vertical_progressbar9:
			day = "9";
			break;
		case R.id.vertical_progressbar10:
			day = "10";
			break;
		case R.id.vertical_progressbar11:
			day = "11";
			break;
		case R.id.vertical_progressbar12:
			day = "12";
			break;
		case R.id.vertical_progressbar13:
			day = "13";
			break;
		case R.id.vertical_progressbar14:
			day = "14";
			break;
		case R.id.vertical_progressbar15:
			day = "15";
			break;
		case R.id.vertical_progressbar16:
			day = "16";
			break;
		case R.id.vertical_progressbar17:
			day = "17";
			break;
		case R.id.vertical_progressbar18:
			day = "18";
			break;
		case R.id.vertical_progressbar19:
			day = "19";
			break;
		case R.id.vertical_progressbar20:
			day = "20";
			break;
		case R.id.vertical_progressbar21:
			day = "21";
			break;
		case R.id.vertical_progressbar22:
			day = "22";
			break;
		case R.id.vertical_progressbar23:
			day = "23";
			break;
		case R.id.vertical_progressbar24:
			day = "24";
			break;
		case R.id.vertical_progressbar25:
			day = "25";
			break;
		case R.id.vertical_progressbar26:
			day = "26";
			break;
		case R.id.vertical_progressbar27:
			day = "27";
			break;
		case R.id.vertical_progressbar28:
			day = "28";
			break;
		case R.id.vertical_progressbar29:
			day = "29";
			break;
		case R.id.vertical_progressbar30:
			day = "30";
			break;
		case R.id.vertical_progressbar31:
			day = "31";
			break;
		default:
			day = "";
			break;
		}
		return day;
	}

	@Override
	protected CharSequence getLabel(final View v)  {
		return (getHourOfDay(v));
	}

}
