/*
 * Main activity that fills its whole content area with one fragment at a time: a loading screen,
 * then the terms screen on first launch or the usage screen after, with intro, settings, help and
 * alert-history screens opened through the show methods. Screen changes are mostly posted through
 * a Handler and end in changeFragment, which either replaces the content or pushes the target onto
 * the back stack over hidden cached screens. A first-launch preference picks the start screen and
 * orientation and, once cleared, lets onDestroy start the monitor service. It also asks for
 * runtime and usage-access permissions and hosts a day-only billing-date picker.
 */
package com.ixvoza.usagemanger;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import com.ixvoza.usagemanger.fragments.AlertHistoryFragment;
import com.ixvoza.usagemanger.fragments.HelpFragment;
import com.ixvoza.usagemanger.fragments.SettingsFragment;
import com.ixvoza.usagemanger.fragments.TCFragment;
import com.ixvoza.usagemanger.fragments.UsageFragment;
import com.ixvoza.usagemanger.fragments.intro.IntroFragment;
import com.ixvoza.usagemanger.fragments.loading.LoadingFragment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class MobileUsage extends FragmentActivity {	
	
	/**
	 * Milliseconds the loading screen stays before the terms screen on first launch; a fifth of
	 * it, 400 ms, before the usage screen on later launches.
	 */
	private static final int LOADING_WAIT = 2000;
	
	private static final int MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS = 100;
	
	public static final int PERMISSIONS_REQUEST = 1;
	
	/**
	 * Cache of reusable screens keyed by simple class name; changeFragment stores only
	 * UsageFragment, SettingsFragment and HelpFragment instances here, and hideOthers hides only
	 * these.
	 */
	HashMap<String, Fragment> fragments = new HashMap<String, Fragment>();
	/**
	 * Reads as true until firstLaunchComplete writes false, so a fresh install starts at the terms
	 * screen.
	 */
	private static final String FIRST_LAUNCH = "firstLaunch2";
	
	private static final String PREFS = "prefs";  //singular setting file for entire app
	/**
	 * Preference key behind isSettingsEditable and setSettingsEditable; its stored value is read
	 * as "editable", default false.
	 */
	private static final String READ_ONLY_SETTINGS = "ThresholdsEditable";
	private IntroFragment introFragment;
	private UsageFragment usageFragment;
	private TCFragment tCFragment;
	private AlertHistoryFragment alertHistoryFragment;
	
	private String[] permissions = new String[] {
	        android.Manifest.permission.INTERNET,
	        android.Manifest.permission.ACCESS_WIFI_STATE,
	        android.Manifest.permission.CHANGE_WIFI_STATE,
	        android.Manifest.permission.RECEIVE_BOOT_COMPLETED,
	        android.Manifest.permission.READ_PHONE_STATE,
	        android.Manifest.permission.ACCESS_NETWORK_STATE};
	
	
	//Returns the permissions that have not been granted yet
	protected ArrayList<String> getPermissionsToRequest() {
	    ArrayList<String> notGrantedPermissions = new ArrayList<String>();
	    for (int i = 0; i < permissions.length; i++) {
	        if (ContextCompat.checkSelfPermission(this,
	                        permissions[i])
	                != PackageManager.PERMISSION_GRANTED) {
	        	notGrantedPermissions.add(permissions[i]);
	        }
	    }

	    // Storage is asked for only while logging is enabled, so a run with logging off never
	    // requests it.
	    if (Build.isNeedLogging()) {
	        if (ContextCompat.checkSelfPermission(this,
	                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
	                != PackageManager.PERMISSION_GRANTED) {
	            notGrantedPermissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
	        }
	    }
	    return notGrantedPermissions;
	}
	
	//Turns logging off if only storage was refused, closes the app if anything else was refused
	@Override
	public void onRequestPermissionsResult(int requestCode,
	        String[] permissions, int[] grantResults) {
	    switch (requestCode) {
	        case PERMISSIONS_REQUEST: {
	        	// grantResults is not read; the grant state is queried again, and once logging is
	        	// off that query no longer lists storage at all.
	        	ArrayList<String> notGranted = getPermissionsToRequest();
	        	if (notGranted.size() == 1 && notGranted.get(0) == android.Manifest.permission.WRITE_EXTERNAL_STORAGE) {
	        		Build.setNeedLogging(false);
	        	} else if (notGranted.size() != 0){
	        		finish();
	        	}
	        	break;
	        }
	    }
	}
	
    /**
     * Opens the system usage-access screen; the outcome returns to onActivityResult under
     * MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS.
     */
    private void requestUsageTrackingPermission() {
            Toast.makeText(this, "Please grant permission to Allow Usage Tracking", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            startActivityForResult(intent , MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS);
    }

    /**
     * Reads the usage-stats app-op for this app's uid; only MODE_ALLOWED counts, so MODE_DEFAULT
     * or MODE_IGNORED read as not granted.
     */
    @TargetApi(android.os.Build.VERSION_CODES.KITKAT)
    private boolean hasUsageTrackingPermission() {
            AppOpsManager appOps = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), getPackageName());
            return (mode == AppOpsManager.MODE_ALLOWED);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The settings screen is reopened each time the user comes back without granting usage
            // access.
            switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS:

                    //After getting permission check it
                    if(!hasUsageTrackingPermission())
                            requestUsageTrackingPermission();
                    
                    break;
            default:
                    break;
            }
            
    }
    
	public static boolean isSettingsEditable(Context context){
		boolean ret = false;
		SharedPreferences myPrefs = context.getSharedPreferences(PREFS, MODE_PRIVATE);
		// Returns false until setSettingsEditable has stored a value.
		return myPrefs.getBoolean(READ_ONLY_SETTINGS, ret);
	}
	
	public static void setSettingsEditable(Context context, boolean value){
		SharedPreferences myPrefs = context.getSharedPreferences(PREFS, MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putBoolean(READ_ONLY_SETTINGS, value);
		prefsEditor.commit();
	}
	
	private boolean isFirstLaunch(){
		SharedPreferences myPrefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		return myPrefs.getBoolean(FIRST_LAUNCH, true);
	}
	
	/**
	 * Called from termsAccepted; afterwards the next onCreate skips the terms screen and unlocks
	 * rotation, and onDestroy starts the monitor service.
	 */
	private void firstLaunchComplete(){
		SharedPreferences myPrefs = getSharedPreferences(PREFS, MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putBoolean(FIRST_LAUNCH, false);
		prefsEditor.commit();
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
	    // Handed to the activity recreated after a configuration change; onCreate reads this 0 as
	    // the loading interval, so the usage screen returns without the 400 ms wait.
	    return new Integer(0);
	}
	
	/**
	 * Billing Cycle Date
	 */

	private AlertDialog dlgBillDate;
	private SettingsFragment settingsFragment;
	private HelpFragment helpFragment;
	private LoadingFragment loadingFragment;
	/**
	 * Click handler for the billing-date control; the dlgBillDate check stops a second picker
	 * opening while one is showing.
	 */
	public void onBillingDateChange(View v) {
		if( dlgBillDate ==null || 
				!dlgBillDate.isShowing() ){
			dlgBillDate = createDialog(BILL_DATE_DIALOG_ID);
			dlgBillDate.show();
			
			// Dialog buttons exist only after show(), so relabelling has to follow it.
			Button ok = dlgBillDate.getButton(DialogInterface.BUTTON_POSITIVE);
			if(ok != null) ok.setText(R.string.set);
			Button cancel = dlgBillDate.getButton(DialogInterface.BUTTON_NEGATIVE);
			cancel.setText(R.string.cancel);
			
			Utils.updateAppFont(dlgBillDate.getWindow().getDecorView(), this);

		}
	}
	
	private static final int BILL_DATE_DIALOG_ID = 0;
	protected AlertDialog createDialog(int id) {
		// Only BILL_DATE_DIALOG_ID yields a dialog; any other id makes create() return null.
		DateTimeAlertDialogBuilder builder = new DateTimeAlertDialogBuilder(this, id);
		return builder.create();
	}
   /**
    * Builder subclass used only for its create(): the base dialog it builds is never shown and
    * serves just to supply a themed context for the date picker.
    */
   public class DateTimeAlertDialogBuilder extends android.app.AlertDialog.Builder {
        int id;

        public DateTimeAlertDialogBuilder(Context arg0, int id) {
                super(arg0);
                this.id = id;
        }

        @Override
        public AlertDialog create() {
                final AlertDialog superDialog = super.create();
                Context context = superDialog.getContext();
                DatePickerDialog dialog = null;
                switch (id) {
                // The picker opens on January, a 31-day month, so any stored day from 1 to 31 can
                // be preset, e.g. a stored 15 opens on the 15th.
                case (BILL_DATE_DIALOG_ID):
                	//Monthly Bill Date
                    dialog = new DatePickerDialog2(context, R.style.dataPickerDialog, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                	// Only the day of month is stored; the year and month are
                                	// ignored.
                                	Utils.setStartBill(dayOfMonth, MobileUsage.this );
                                }
                        }, 2013, 0, Utils.getStartBill(MobileUsage.this));                       
                        
                        break;
             
                default:
                        dialog = null;
                }
                return dialog;
        }

	}
	
	/**
	 * Date picker whose title is always the billing-date string and whose month and year columns
	 * are hidden on start, leaving a day-only choice.
	 */
	public class DatePickerDialog2 extends DatePickerDialog {
        /**
         * Bundle keys read back in onRestoreInstanceState; a missing key yields 0, and updateTitle
         * ignores the values anyway.
         */
        private static final String DAY = "day";
        private static final String MONTH = "month";
        private static final String YEAR = "year";

		public DatePickerDialog2(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, theme, callBack, year, monthOfYear, dayOfMonth);
			updateTitle(year, monthOfYear, dayOfMonth);
		}
		
		@Override
		protected void onStart() {
			super.onStart();

			// Runs on every start, so the columns stay hidden each time the dialog is shown again.
			hideFields();
		}
		
        private void hideFields() {
			// Hide the month and year spinners so only the day can be picked.
			try {
				// From Lollipop the columns are found by the platform's internal view ids, and an
				// id of 0 leaves that column as is; any exception in either branch is swallowed
				// and the dialog keeps all columns.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					int monthId = Resources.getSystem().getIdentifier("month", "id", "android");
					if (monthId != 0) {
						View monthPicker = findViewById(monthId);
						if (monthPicker != null)
							monthPicker.setVisibility(View.GONE);
					}
					int yearId = Resources.getSystem().getIdentifier("year", "id", "android");
					if (yearId != 0) {
						View yearPicker = findViewById(yearId);
						if (yearPicker != null)
							yearPicker.setVisibility(View.GONE);
					}
				} else {
					// Before Lollipop the superclass is DatePickerDialog itself; its private
					// mDatePicker field is read by reflection, then its month and year picker or
					// spinner fields, whichever names that platform uses.
					Field[] dataPickerDialogFields = getClass().getSuperclass().getDeclaredFields();
					for (Field datePickerDialogField : dataPickerDialogFields) {
						if (datePickerDialogField.getName().equals("mDatePicker")) {
							datePickerDialogField.setAccessible(true);
							DatePicker datePicker = (DatePicker) datePickerDialogField.get(this);
							Field datePickerFields[] = datePickerDialogField.getType().getDeclaredFields();
							for (Field datePickerField: datePickerFields) {
								if (datePickerField.getName().equals("mYearPicker")
										|| datePickerField.getName().equals("mYearSpinner"))
									hideField(datePicker, datePickerField);
								if (datePickerField.getName().equals("mMonthPicker")
										|| datePickerField.getName().equals("mMonthSpinner"))
									hideField(datePicker, datePickerField);
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
		
	    /**
	     * Makes a private view field readable and hides the view it holds; a null value throws,
	     * and hideFields catches it.
	     */
	    private void hideField(DatePicker datePicker, Field datePickerField)
				throws IllegalAccessException {
			datePickerField.setAccessible(true);
			View dayPicker = (View) datePickerField.get(datePicker);
			dayPicker.setVisibility(View.GONE);
		}
		
		@Override
		public void onDateChanged(DatePicker view, int year, int month,
				int day) {

			// The title is set again after super so it stays the billing-date string whatever day
			// is picked.
			super.onDateChanged(view, year, month, day);
			updateTitle(year, month, day);
		}

		@Override
		public void onRestoreInstanceState(Bundle savedInstanceState) {
			super.onRestoreInstanceState(savedInstanceState);

			int year = savedInstanceState.getInt(YEAR);
			int month = savedInstanceState.getInt(MONTH);
			int day = savedInstanceState.getInt(DAY);
			updateTitle(year, month, day);
		}

		/**
		 * The date arguments are unused; the title is always the billing-date string.
		 */
		private void updateTitle(int year, int month, int day) {
			String ret = getString(R.string.billingdatepage);
			setTitle(ret);
		}
     }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of the saved state keeps old fragments from being restored, so
		// every start builds its screens afresh through changeFragment.
		super.onCreate(null);	

		findViewById(android.R.id.content).setBackgroundColor(Color.WHITE);
		// After a configuration change this holds 0 from onRetainCustomNonConfigurationInstance;
		// on a fresh start it is null and LOADING_WAIT, 2000 ms, is used.
		Object obj = getLastCustomNonConfigurationInstance();
		Integer loadingInterval = null;
	    if (obj instanceof Integer) {
	    	loadingInterval = (Integer)obj;
	    }
	    if (loadingInterval == null) {
	    	loadingInterval = new Integer(LOADING_WAIT);
	    }

		// The first run, through terms and intro, is locked to portrait; later runs follow the
		// sensor.
		if (isFirstLaunch()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	   // Replaces the content at once, so the loading screen shows while the next screen waits in
	   // the Handler.
	   changeFragment(new LoadingFragment(), false);
		
		if (isFirstLaunch()) {
			// The terms screen always waits the full LOADING_WAIT, even after a configuration
			// change.
			changeFragmentWithDelay(gettCFragment(), false, LOADING_WAIT);

			//Remove the old log file
			try {
				// Best effort: any failure reaching external storage is ignored.
				File sdCard = Environment.getExternalStorageDirectory();
				File logFile = new File(sdCard, "usageManager.log");
				logFile.delete();
			} catch (Exception e) {
			}
		} else {
			// getUsageFragment also asks for any missing permissions before the screen appears.
			UsageFragment usage = getUsageFragment();
			if (getIntent() != null && getIntent().getExtras() != null) {
				// Intent extras, such as the tab passed from AlertDialogActivity, become the usage
				// screen's arguments.
				usage.setArguments(getIntent().getExtras());
			}
			// 2000 / 5 = 400 ms on a fresh start, 0 / 5 = 0 ms after a configuration change.
			changeFragmentWithDelay(usage, false, loadingInterval / 5 );
		}

		checkForUpdates();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered on every resume but only when the crash-test flag is set; stored crash
		// reports are uploaded without asking the user.
		checkForCrashes();
	}

	private void checkForCrashes() {
		if (Build.isNeedCrashTest()) {
			CrashManager.register(this, Build.getHockeyID(this), new CrashManagerListener() {
				@Override
				public boolean shouldAutoUploadCrashes() {
					return true;
				}

				@Override
				public boolean ignoreDefaultHandler() {
					return true;
				}
			});
		}
	}

	private void checkForUpdates() {
	}
	
	
	public void changeFragmentWithDelay(final Fragment fragment, final boolean addToStack, int millis){	
		// Bound to the calling thread's looper. The posted change still runs if the activity has
		// gone away; its fragment manager then drops the commit.
		Handler handler = new Handler(); 
	    // A delay of 0 still posts, so the change runs only after the current call returns.
	    handler.postDelayed(new Runnable() { 
	         public void run() { 
	        	 changeFragment(fragment, addToStack);
	         } 
	    }, millis); 
		
	}
	
	/**
	 * Uses the window's root content view as the container, so each screen covers the whole
	 * window.
	 */
	public void changeFragment(Fragment fragment, boolean addToStack) {
		changeFragment(fragment, android.R.id.content, addToStack);
	}
	
	/**
	 * Fragments outside the cache are never hidden here.
	 */
	private void hideOthers(FragmentTransaction ft, Fragment except) {
		for (Iterator<Fragment> iterator = fragments.values().iterator(); iterator.hasNext();) {
			Fragment f = iterator.next();
			if (f.isHidden() == false && f.equals(except) == false)
				ft.hide(f);
		}
	}
	
	public void changeFragment(Fragment fragment, int rId, boolean addToStack){
		FragmentTransaction ft = null;
		FragmentManager fm = getSupportFragmentManager();
		
		// hold marks a cacheable type: its add-and-hide is committed on its own and a fresh
		// transaction then shows it, while a non-cacheable back-stack fragment is added, shown and
		// pushed in one transaction.
		boolean hold = true;
		// For a cached class on a back-stack change the stored instance replaces the one passed
		// in, so a second showSettings(true) shows the first SettingsFragment again.
		if (fragments.containsKey(fragment.getClass().getSimpleName())) {
			if (addToStack) {
				fragment = fragments.get(fragment.getClass().getSimpleName());
			}
		} else {
			if (fragment instanceof UsageFragment || fragment instanceof SettingsFragment || fragment instanceof HelpFragment) {
				fragments.put(fragment.getClass().getSimpleName(), fragment);
				hold = true;
			} else {
				hold = false;
			}
			
			// Added hidden first so the show step below has an attached fragment to reveal.
			if (addToStack) {
				ft = fm.beginTransaction();
				ft.add(rId, fragment);
				ft.hide(fragment);
				if (hold)
					try {
						// An IllegalStateException, thrown here once state has been saved, is
						// ignored.
						ft.commit();
					} catch (IllegalStateException e) {
						
					}
			}
		}

		if (addToStack) {
			if (hold)
				ft = fm.beginTransaction();
			
			hideOthers(ft, fragment);
			ft.show(fragment);
		} else {
			// replace removes whatever is in the container, cached screens included, and goes on
			// no back stack.
			ft = fm.beginTransaction();
			ft.replace(rId, fragment);
		}
			
		if(addToStack){		
			// Pressing back pops this transaction, undoing the show and the hides.
			ft.addToBackStack(null);
		}
		
		// Once state has been saved, for example when a delayed post runs late, the change is still
		// made, as the activity is not recreated on return.
		try {
			ft.commitAllowingStateLoss();
		} catch (IllegalStateException e) {
		}
	}
	
	@Override
	protected void onDestroy() {
		// Runs on every destroy, configuration changes included, once the first launch is done.
		super.onDestroy();
		
		//Start the monitor service once the first launch is complete
	    if (!isFirstLaunch()) {
	    	Intent intent = new Intent(MonitorService.ACTION_START);
			intent.setClass(this, MonitorService.class);
			// From Android O a start from the background needs startForegroundService, after which
			// the service has to call startForeground within the platform's time limit.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				startForegroundService(intent);
			} else {
				startService(intent);
			}


	    }		
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home is consumed here and closes the activity.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			finish();		
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	

	
	
	private UsageFragment getUsageFragment() {
		// Each call re-checks runtime permissions and usage access and asks for any that are
		// missing, as a side effect of fetching the screen.
		ArrayList<String> notGrantedPermissions = getPermissionsToRequest();

		if (notGrantedPermissions != null && notGrantedPermissions.size() != 0) {
			ActivityCompat.requestPermissions(this,
					notGrantedPermissions.toArray(new String[notGrantedPermissions.size()]),
					PERMISSIONS_REQUEST);
		}
		// Usage access is an app-op granted in system settings, not a runtime permission, so it is
		// asked for separately, from Lollipop on.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && !hasUsageTrackingPermission())
			requestUsageTrackingPermission();
		
		// One instance per activity; the cache in changeFragment holds this same object once it is
		// passed there.
		if(usageFragment == null){
			usageFragment = new UsageFragment();
		}
		
		return usageFragment;
	}
	
	/**
	 * The lazy getters below keep one instance of each screen per activity, so repeated shows
	 * reuse the same fragment.
	 */
	public TCFragment gettCFragment() {	
		if(tCFragment == null){
			tCFragment = TCFragment.newInstance();
		}
		return tCFragment;
	}

	public IntroFragment getIntroFragment(){
		if(introFragment == null){
			introFragment = IntroFragment.newInstance();
		}
		return introFragment;
	}
	
	public LoadingFragment getLoadingFragment(){
		if(loadingFragment == null){
			loadingFragment = new LoadingFragment();
		}
		return loadingFragment;
	}
	
	public SettingsFragment getSettingsFragment(){
		if(settingsFragment == null){
			settingsFragment = SettingsFragment.newInstance();
		}
		return settingsFragment;
	}
	
	public HelpFragment getHelpFragment(){
		if(helpFragment == null){
			helpFragment = HelpFragment.newInstance();
		}
		return helpFragment;
	}
	
	public  AlertHistoryFragment getAlertHistoryFragment(){
		if(alertHistoryFragment == null){
			alertHistoryFragment = AlertHistoryFragment.newInstance();
		}
		return alertHistoryFragment;
	}
	
	
	public void termsAccepted() {	
		// Shows the intro without a back stack, then clears the first-launch flag so the next
		// start goes straight to the usage screen.
		changeFragmentWithDelay(getIntroFragment(), false, 0);
		firstLaunchComplete();
	}
	
	public void intoductionCompleted() {
		// Replaces the intro with the usage screen, asking for any missing permissions on the way.
		changeFragmentWithDelay(getUsageFragment(), false, 0);
	}
	
	public void showIntoduction(boolean toWait) {
		IntroFragment introFragment = getIntroFragment();
		// toWait both marks a repeat viewing and pushes the intro onto the back stack, so back
		// returns to the prior screen; false is the first-run flow, which replaces the content.
		introFragment.firstRun = !toWait;
		changeFragmentWithDelay(introFragment, toWait, 0);
	}
	
	public void showSettings(boolean toWait) {
		// Settings and help are cacheable, so on a back-stack change they are added hidden once
		// and later only shown again.
		changeFragmentWithDelay(getSettingsFragment(), toWait, 0);
	}
	
	public void showHelp(boolean toWait) {
		changeFragmentWithDelay(getHelpFragment(), toWait, 0);
	}
	
	public void showAlertHistory(boolean toWait) {
		// Alert history is not a cached type, so on a back-stack change it is added, shown and
		// pushed in a single transaction.
		changeFragmentWithDelay(getAlertHistoryFragment(), toWait, 0);
	}
}
