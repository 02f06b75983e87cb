/*
 * Runs the usage screen: seven ViewPagers (three portrait ones for day, week and month, and four
 * landscape ones for day, week, month and year) are stacked in one holder, and exactly one is made
 * visible at a time by showPagerFor. The landscape mode, type and region live in the provider's
 * LAND_SETTINGS_URI row; tab taps write that row, and a ContentObserver reads it back to pick the
 * landscape pager and the title parts. Creating the view first reads the earliest usage time,
 * which the portrait adapters need, and then attaches adapters, applies the current orientation
 * and scrolls every pager to its last page. A periodic update checks whether the day has rolled
 * over and re-notifies the report and landscape URIs, and a result from the monitor service
 * switches to the month tab.
 */
package com.ixvoza.usagemanger.fragments;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoza.usagemanger.DataProvider;
import com.ixvoza.usagemanger.DetachableResultReceiver;
import com.ixvoza.usagemanger.MobileUsage;
import com.ixvoza.usagemanger.MonitorService;
import com.ixvoza.usagemanger.R;
import com.ixvoza.usagemanger.adapters.BaseAdapter;
import com.ixvoza.usagemanger.adapters.DayAdapter;
import com.ixvoza.usagemanger.adapters.LandDayAdapter;
import com.ixvoza.usagemanger.adapters.LandMonthAdapter;
import com.ixvoza.usagemanger.adapters.LandWeekAdapter;
import com.ixvoza.usagemanger.adapters.LandYearAdapter;
import com.ixvoza.usagemanger.adapters.MonthAdapter;
import com.ixvoza.usagemanger.adapters.WeekAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Suppresses the warnings for deprecated calls such as getColor(int) and setOnPageChangeListener
 * used below.
 */
@SuppressWarnings("deprecation")
public class UsageFragment extends AutoRefreshBaseFragment implements DetachableResultReceiver.Receiver {
    Handler handler = new Handler();
    /**
     * Cached end of the current day (23:59:59); null means it must be recomputed on the next
     * getMidnight call.
     */
    Date midnight = null;
    ViewPager day_pager;
    ViewPager week_pager;
    ViewPager month_pager;
    ViewPager land_day_pager;
    ViewPager land_week_pager;
    ViewPager land_month_pager;
    ViewPager land_year_pager;
    private DayAdapter dayAdapter;
    private WeekAdapter weekAdapter;
    private MonthAdapter monthAdapter;
    private LandDayAdapter landDayAdapter;
    private LandWeekAdapter landWeekAdapter;
    private LandMonthAdapter landMonthAdapter;
    private LandYearAdapter landYearAdapter;
    /**
     * Id of the pager currently shown; it is one of the three portrait tab ids or one of the four
     * land_* ids, and getCurrentPager and getCurrentAdapter both key off it.
     */
    int selectedItem = R.id.day;
    /**
     * Portrait tab to return to when the device leaves landscape; it is also the tab whose mode is
     * written back to the landscape settings.
     */
    int retLandScapeItem = R.id.day;
    /**
     * Earliest usage time as read from the provider, or null when there is no row; it is passed to
     * the portrait adapters.
     */
    private String minTime;
    BaseAdapter mAdapter;
    public String mType, mRegion;
    public ContentObserver settingsObserver;
    /**
     * Guards retLandScapeItem so that repeated landscape configurations do not overwrite the saved
     * portrait tab with a land_* id.
     */
    private boolean isInPortrait = true;
    /**
     * Tab requested through the "tab" argument; 0 means none was requested.
     */
    private int initialTab = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passes null so the superclass restores no saved state and the screen is always rebuilt
        // from scratch.
        super.onCreate(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        mType = getActivity().getString(R.string.Cellular);
        mRegion = getActivity().getString(R.string.StartRegion);
        root = inflater.inflate(R.layout.main, container, false);
        HeaderFragment header = new HeaderFragment().setParams(R.string.usage_title, R.drawable.settings_selector, false);
        if (getArguments() != null) {
            // Only a non-zero value changes the start tab; see setAdapterPostExecute.
            initialTab = getArguments().getInt("tab");
        }
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MobileUsage) getActivity()).showSettings(true);
            }
        });
        getChildFragmentManager().beginTransaction()
                .replace(R.id.main_header, header)
                .commit();

        // Reuses the header variable for the landscape header, which has no icon (0) and so no
        // click handler.
        header = new LandHeaderFragment().setParams(R.string.usage_title, 0, false);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.land_header, header)
                .commit();

        // start background service
        Intent serviceIntent = new Intent(MonitorService.ACTION_BACKGROUND);
        // The receiver lets MonitorService report back through onReceiveResult, and the Handler
        // delivers those callbacks on the main thread.
        DetachableResultReceiver receiver = new DetachableResultReceiver(new Handler());
        receiver.setReceiver(UsageFragment.this);
        serviceIntent.putExtra(MonitorService.EXTRA_RECEIVER, receiver);
        serviceIntent.setClass(getActivity(), MonitorService.class);
        // API level 26 and up needs a foreground service start
        if(Build.VERSION.SDK_INT>=26)
            getActivity().startForegroundService(serviceIntent);
        else
            getActivity().startService(serviceIntent);

        Button today = (Button) findViewById(R.id.today);
        if (today != null) {
            today.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps the visible pager to its newest page with a smooth scroll.
                    gotoLastPage(getCurrentPager(), getCurrentAdapter(), true);
                }
            });

        }

        // Only the portrait tab buttons get listeners; landscape pagers are chosen through the
        // settings observer.
        setTabListener(R.id.day);
        setTabListener(R.id.week);
        setTabListener(R.id.month);
        day_pager = new ViewPager(getActivity());
        week_pager = new ViewPager(getActivity());
        month_pager = new ViewPager(getActivity());
        land_day_pager = new ViewPager(getActivity());
        land_week_pager = new ViewPager(getActivity());
        land_month_pager = new ViewPager(getActivity());
        land_year_pager = new ViewPager(getActivity());
        // Each pager is created in code, so it is given a view id here, derived from its hash
        // code.
        day_pager.setId(day_pager.hashCode());
        week_pager.setId(week_pager.hashCode());
        month_pager.setId(month_pager.hashCode());
        land_day_pager.setId(land_day_pager.hashCode());
        land_week_pager.setId(land_week_pager.hashCode());
        land_month_pager.setId(land_month_pager.hashCode());
        land_year_pager.setId(land_year_pager.hashCode());
        // The same params with 1-pixel margins are shared by all seven pagers, which are stacked
        // in main_holder; visibility decides which one shows.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = 1;
        params.leftMargin = 1;
        params.rightMargin = 1;
        params.bottomMargin = 1;

        day_pager.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        week_pager.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        month_pager.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        land_day_pager.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        land_week_pager.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        land_month_pager.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        land_year_pager.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ((ViewGroup) root.findViewById(R.id.main_holder)).addView(day_pager, params);
        ((ViewGroup) root.findViewById(R.id.main_holder)).addView(week_pager, params);
        ((ViewGroup) root.findViewById(R.id.main_holder)).addView(month_pager, params);
        ((ViewGroup) root.findViewById(R.id.main_holder)).addView(land_day_pager, params);
        ((ViewGroup) root.findViewById(R.id.main_holder)).addView(land_week_pager, params);
        ((ViewGroup) root.findViewById(R.id.main_holder)).addView(land_month_pager, params);
        ((ViewGroup) root.findViewById(R.id.main_holder)).addView(land_year_pager, params);
        // Clears any landscape adapters left from an earlier view before new ones are built.
        landDayAdapter = null;
        landWeekAdapter = null;
        landMonthAdapter = null;
        landYearAdapter = null;
        // Order matters: this registers the settings observer and reads minTime, both of which
        // setAdapterPostExecute relies on (the portrait adapters take minTime, and
        // applyOrientation's notification needs the observer in place).
        setAdapterdoInBackground();
        setAdapterPostExecute();
        return root;
    }


    /**
     * While hidden the activity is locked to portrait; when shown again it follows the sensor.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
    }


    /**
     * Keeps the layout in step with rotation without recreating the view.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig.orientation);
    }

    /**
     * In landscape this hides the portrait header and tab bar, remembers the portrait tab once,
     * and notifies LAND_SETTINGS_URI so the observer loads the stored mode and shows the matching
     * land_* pager. In portrait it restores the saved tab and writes its mode back to the settings
     * row. Example: portrait on week, then rotate: retLandScapeItem becomes week; a second
     * landscape event leaves it as is; rotating back shows week_pager and stores the Week mode.
     */
    private void applyOrientation(int type) {
        if (type == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.main_header).setVisibility(View.GONE);
            findViewById(R.id.land_header).setVisibility(View.VISIBLE);
            // The tab bar may be missing from some layouts, hence the null checks here and below.
            if (findViewById(R.id.usage_tabbar) != null) {
                findViewById(R.id.usage_tabbar).setVisibility(View.GONE);
            }
            if (isInPortrait) {
                retLandScapeItem = selectedItem;
                isInPortrait = false;
            }
            DataProvider.notifyChangeSave(getActivity(), DataProvider.LAND_SETTINGS_URI, null);
        } else {
            isInPortrait = true;
            findViewById(R.id.main_header).setVisibility(View.VISIBLE);
            findViewById(R.id.land_header).setVisibility(View.GONE);
            if (findViewById(R.id.usage_tabbar) != null) {
                findViewById(R.id.usage_tabbar).setVisibility(View.VISIBLE);
            }
            showPagerFor(retLandScapeItem);
            updateLandscape(retLandScapeItem);
        }
    }


    /**
     * Does nothing when the layout has no button with this id.
     */
    private void setTabListener(final int checkedId) {

        Button tab = (Button) findViewById(checkedId);
        if (tab != null)

            tab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onTabAction(checkedId);
                }
            });

    }

    /**
     * Maps a portrait tab id to its mode string and stores it in the "mode" column of the
     * landscape settings. Any id other than day, week or month falls back to Day, so a land_* id
     * is stored as Day.
     */
    private void updateLandscape(int checkedId) {
        ContentProviderOperation.Builder op = ContentProviderOperation.newUpdate(DataProvider.LAND_SETTINGS_URI);
        String mode = getActivity().getString(R.string.Day);
        if (checkedId == R.id.day) {
            mode = getActivity().getString(R.string.Day);
        } else if (checkedId == R.id.week) {
            mode = getActivity().getString(R.string.Week);
        } else if (checkedId == R.id.month) {
            mode = getActivity().getString(R.string.Month);
        }
        op.withValue("mode", mode);
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(op.build());
        DataProvider.applyBatch(ops, getActivity());
    }


    /**
     * Runs on the calling thread and returns null. It first registers an observer that, on each
     * settings change, re-reads the mode, type and region under the fragment's lock and shows the
     * chosen pager. It then queries min(time) over the usage table to fill minTime. The observer
     * is registered for descendant URIs as well (the true flag).
     */
    protected Void setAdapterdoInBackground() {
        minTime = null;
        settingsObserver = new ContentObserver(handler) {

            @Override
            public void onChange(boolean selfChange) {
                synchronized (UsageFragment.this) {
                    // The observer can fire after the fragment has detached; without an activity
                    // there is nothing to read or show.
                    if (getActivity() != null) {
                        Cursor cursor = DataProvider.saveQuery(getActivity(), DataProvider.LAND_SETTINGS_URI, new String[]{"*"}, null, null, null);
                        if (cursor != null) {
                            readMode(cursor);
                            cursor.close();
                        }
                        showPagerFor(getCheckedRadioButtonId());
                    }
                }
                super.onChange(selfChange);
            }

        };
        getActivity().getContentResolver().registerContentObserver(DataProvider.LAND_SETTINGS_URI, true, settingsObserver);
        Cursor cursor = DataProvider.saveQuery(getActivity(), DataProvider.USAGE_URI, new String[]{"min(time) as time"}, null, null, null);
        if (cursor != null) {
            try {
                readMinHistory(cursor);
            } finally {
                cursor.close();
            }
        }


        // The Void return only satisfies the declared type.
        return null;
    }

    /**
     * Reads the first settings row: type "M" maps to Cellular and any other value to WiFi, and
     * empty mode and region fall back to Day and StartRegion. The mode string picks the land_* id;
     * a mode matching none of the four leaves selectedItem unchanged.
     */
    private void readMode(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            int modeIndex = cursor.getColumnIndex("mode");
            int typeIndex = cursor.getColumnIndex("type");
            int locIndex = cursor.getColumnIndex("loc");
            String mode = cursor.getString(modeIndex);
            mType = cursor.getString(typeIndex).equals("M") ? getString(R.string.Cellular) : getString(R.string.WiFi);
            mRegion = cursor.getString(locIndex);
            if (mode.equals("")) {
                mode = getString(R.string.Day);
            }
            if (mType.equals("")) {
                mType = getString(R.string.Cellular);
            }
            if (mRegion.equals("")) {
                mRegion = getString(R.string.StartRegion);
            }
            if (mode.equals(getString(R.string.Day))) {
                selectedItem = R.id.land_day;
            } else if (mode.equals(getActivity().getString(R.string.Week))) {
                selectedItem = R.id.land_week;
            } else if (mode.equals(getActivity().getString(R.string.Month))) {
                selectedItem = R.id.land_month;
            } else if (mode.equals(getActivity().getString(R.string.Year))) {
                selectedItem = R.id.land_year;
            }
        }


    }


    /**
     * With no row minTime stays null, as set by setAdapterdoInBackground; otherwise it holds the
     * aggregated min(time) value as a string.
     */
    private void readMinHistory(Cursor cursor) {
        if (cursor.moveToFirst()) {
            int timeIndex = cursor.getColumnIndex("time");
            minTime = cursor.getString(timeIndex);
        }
    }

    /**
     * Attaches a new adapter to every pager and one shared listener that refreshes the title on
     * each page change or scroll. It then applies the current orientation and chooses the start
     * pager. In landscape a requested initial tab is replaced by land_month, because the portrait
     * tab ids do not exist there. initialTab is reset to 0 so it is honoured only once. Finally
     * each pager is moved to its last page, the most recent period. Any exception is only printed.
     */
    protected void setAdapterPostExecute() {
        try {
            day_pager.setAdapter(getDayAdapter());
            week_pager.setAdapter(getWeekAdapter());
            month_pager.setAdapter(getMonthAdapter());

            land_day_pager.setAdapter(getLandDayAdapter());
            land_week_pager.setAdapter(getLandWeekAdapter());
            land_month_pager.setAdapter(getLandMonthAdapter());
            land_year_pager.setAdapter(getLandYearAdapter());

            ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    updateTitle();
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    updateTitle();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };

            day_pager.setOnPageChangeListener(listener);
            week_pager.setOnPageChangeListener(listener);
            month_pager.setOnPageChangeListener(listener);


            land_day_pager.setOnPageChangeListener(listener);
            land_week_pager.setOnPageChangeListener(listener);
            land_month_pager.setOnPageChangeListener(listener);
            land_year_pager.setOnPageChangeListener(listener);

            int orientation = getActivity().getResources().getConfiguration().orientation;
            applyOrientation(orientation);
            if (initialTab != 0) {
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    initialTab = R.id.land_month;
                showPagerFor(initialTab);
                initialTab = 0;
            } else
                showPagerFor(getCheckedRadioButtonId());

            gotoLastPage(day_pager, day_pager.getAdapter(), false);
            gotoLastPage(week_pager, week_pager.getAdapter(), false);
            gotoLastPage(month_pager, month_pager.getAdapter(), false);
            gotoLastPage(land_day_pager, land_day_pager.getAdapter(), false);
            gotoLastPage(land_week_pager, land_week_pager.getAdapter(), false);
            gotoLastPage(land_month_pager, land_month_pager.getAdapter(), false);
            gotoLastPage(land_year_pager, land_year_pager.getAdapter(), false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private int getCheckedRadioButtonId() {
        return selectedItem;
    }

    /**
     * Returns null for an id that is not one of the seven pager ids.
     */
    ViewPager getCurrentPager() {
        int id = getCheckedRadioButtonId();
        return id == R.id.day ? day_pager : id == R.id.week ? week_pager : id == R.id.month ? month_pager :
                id == R.id.land_day ? land_day_pager : id == R.id.land_week ? land_week_pager :
                        id == R.id.land_month ? land_month_pager : id == R.id.land_year ? land_year_pager : null;
    }

    /**
     * Same mapping as getCurrentPager but for adapters, which are null until setAdapterPostExecute
     * has run.
     */
    BaseAdapter getCurrentAdapter() {
        int id = getCheckedRadioButtonId();
        return id == R.id.land_day ? landDayAdapter : id == R.id.land_week ? landWeekAdapter : id == R.id.land_month ? landMonthAdapter :
                id == R.id.land_year ? landYearAdapter : id == R.id.day ? dayAdapter : id == R.id.week ? weekAdapter : id == R.id.month ? monthAdapter : null;
    }

    /**
     * Precondition: id must be one of the seven pager ids, since the matching pager is shown
     * without a null check. The day_pager check skips all view work once onDestroyView has cleared
     * the pagers, and the lock keeps this from running at the same time as the observer or
     * onDestroyView. The portrait tab buttons are highlighted only when the layout has them.
     */
    private void showPagerFor(int id) {
        synchronized (this) {
            selectedItem = id;
            if (day_pager != null) {
                day_pager.setVisibility(View.GONE);
                week_pager.setVisibility(View.GONE);
                month_pager.setVisibility(View.GONE);
                land_day_pager.setVisibility(View.GONE);
                land_week_pager.setVisibility(View.GONE);
                land_month_pager.setVisibility(View.GONE);
                land_year_pager.setVisibility(View.GONE);
                getCurrentPager().setVisibility(View.VISIBLE);
                if (((Button) findViewById(R.id.day)) != null) {
                    ((Button) findViewById(R.id.day)).setSelected(id == R.id.day);
                    ((Button) findViewById(R.id.week)).setSelected(id == R.id.week);
                    ((Button) findViewById(R.id.month)).setSelected(id == R.id.month);
                }
                updateUris();
                updateTitle();
            }
        }
    }

    /**
     * In landscape the title is "page title - type - region", for example "March - WiFi - region";
     * in portrait it is the page title alone, and the title is hidden when there is none. The
     * today button is marked selected only on the last page: with 30 pages and item 29 shown, 29
     * == 30 - 1.
     */
    private void updateTitle() {
        if (getActivity() != null) {
            TextView title = (TextView) getActivity().findViewById(R.id.usage_title);
            if (title != null) {
                if (getTitle() != null) {
                    if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        title.setText(getTitle() + " - " + mType + " - " + mRegion);
                    else
                        title.setText(getTitle());
                }
                title.setVisibility(getTitle() != null ? View.VISIBLE : View.GONE);
            }
            Button today = (Button) getActivity().findViewById(R.id.today);
            if (today != null && getCurrentAdapter() != null) {
                int item = getCurrentPager().getCurrentItem();
                today.setSelected(item == getCurrentAdapter().getCount() - 1);
            }
        }
    }

    /**
     * Returns null when there is no current adapter or the page has no title.
     */
    private String getTitle() {
        int item = getCurrentPager().getCurrentItem();
        return getCurrentAdapter() != null ? getCurrentAdapter().getPageTitle(item) != null ? getCurrentAdapter().getPageTitle(item).toString() : null
                : null;
    }

    /**
     * The last page is at index count - 1; an empty adapter yields -1.
     */
    private void gotoLastPage(ViewPager pager, PagerAdapter adapter, boolean smooth) {
        if (pager != null && adapter != null)
            pager.setCurrentItem(adapter.getCount() - 1, smooth);
    }

    @Override
    public void onDestroyView() {
        // Clears the pagers under the same lock as showPagerFor and the observer, so those see
        // null and skip their work; the observer is unregistered so it no longer fires for this
        // view.
        synchronized (this) {
            day_pager = null;
            week_pager = null;
            month_pager = null;
            land_day_pager = null;
            land_week_pager = null;
            land_month_pager = null;
            land_year_pager = null;
            getActivity().getContentResolver().unregisterContentObserver(settingsObserver);
            settingsObserver = null;
        }
        super.onDestroyView();
    }

    /**
     * Notifies the report and all four landscape URIs with no sender observer, so anything
     * watching them reloads.
     */
    void updateUris() {
        DataProvider.notifyChangeSave(getActivity(), DataProvider.REPORT_URI, null);
        DataProvider.notifyChangeSave(getActivity(), DataProvider.YEAR_LAND_URI, null);
        DataProvider.notifyChangeSave(getActivity(), DataProvider.MONTH_LAND_URI, null);
        DataProvider.notifyChangeSave(getActivity(), DataProvider.WEEK_LAND_URI, null);
        DataProvider.notifyChangeSave(getActivity(), DataProvider.DAY_LAND_URI, null);
    }

    /**
     * Each of these getters builds a new adapter on every call and stores it in the field that
     * getCurrentAdapter reads.
     */
    private DayAdapter getDayAdapter() {
        dayAdapter = new DayAdapter(minTime, this, getActivity());
        return dayAdapter;
    }

    private WeekAdapter getWeekAdapter() {
        weekAdapter = new WeekAdapter(minTime, this, getActivity());
        return weekAdapter;
    }

    private MonthAdapter getMonthAdapter() {
        monthAdapter = new MonthAdapter(minTime, this, getActivity());
        return monthAdapter;
    }


    private LandDayAdapter getLandDayAdapter() {
        landDayAdapter = new LandDayAdapter(this, getActivity());
        return landDayAdapter;
    }

    private LandWeekAdapter getLandWeekAdapter() {
        landWeekAdapter = new LandWeekAdapter(this, getActivity());
        return landWeekAdapter;
    }

    private LandMonthAdapter getLandMonthAdapter() {
        landMonthAdapter = new LandMonthAdapter(this, getActivity());
        return landMonthAdapter;
    }

    private LandYearAdapter getLandYearAdapter() {
        landYearAdapter = new LandYearAdapter(this, getActivity());
        return landYearAdapter;
    }

    /**
     * Computes 23:59:59 of today once and caches it. Example: first called at 10:00, it returns
     * 23:59:59 of that day; it stays cached until checkForMidnight finds the time past it and
     * clears the field.
     */
    public Date getMidnight() {
        if (midnight == null) {
            GregorianCalendar cal = new GregorianCalendar();
            Date d = new Date();
            cal.setTime(d);
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            midnight = cal.getTime();
        }
        return midnight;
    }

    /**
     * Marks the call to executeOnExecutor, which the lint check flags for newer API levels.
     */
    @SuppressLint("NewApi")
    public void checkForMidnight() {
        Date now = new Date();
        boolean test = false;
        // Once now is after the cached end of day, the cache is cleared so the next call yields
        // the new day's end.
        if (test || now.after(getMidnight())) {
            midnight = null;
            // doInBackground does no work; the task only queues the refresh behind other tasks on
            // the serial executor, and onPostExecute then runs on the main thread.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    return null;
                }

                protected void onPostExecute(Void result) {
                    // The view may have been destroyed before this runs; the other pagers are
                    // cleared together with day_pager.
                    if (day_pager == null)
                        return;
                    day_pager.invalidate();
                    week_pager.invalidate();
                    month_pager.invalidate();
                    land_day_pager.invalidate();
                    land_week_pager.invalidate();
                    land_month_pager.invalidate();
                    land_year_pager.invalidate();
                    // After the day changes, a new latest page can exist, so every pager is moved
                    // back to its end.
                    gotoLastPage(day_pager, day_pager.getAdapter(), false);
                    gotoLastPage(week_pager, week_pager.getAdapter(), false);
                    gotoLastPage(month_pager, month_pager.getAdapter(), false);
                    gotoLastPage(land_day_pager, land_day_pager.getAdapter(), false);
                    gotoLastPage(land_week_pager, land_week_pager.getAdapter(), false);
                    gotoLastPage(land_month_pager, land_month_pager.getAdapter(), false);
                    gotoLastPage(land_year_pager, land_year_pager.getAdapter(), false);
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void[]) null);
        }
    }

    /**
     * On each refresh this checks for day rollover and then re-notifies the usage URIs.
     */
    @Override
    protected void onUpdate() {
        Log.v("UsageFragment", "onUpdate()");
        checkForMidnight();
        updateUris();
    }

    /**
     * A portrait tab tap both shows the pager and stores the tab's mode, so landscape opens on the
     * same period.
     */
    public void onTabAction(int id) {
        showPagerFor(id);
        updateLandscape(id);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            // When the service signals it has finished, the screen switches to the month tab;
            // other result codes are ignored.
            case MonitorService.STATUS_FINISHED:
                onTabAction(R.id.month);
                break;
        }
    }
}
