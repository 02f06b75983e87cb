/*
 * Keeps a background Android service that records cumulative traffic counters, per-app counters,
 * connection type and network/SIM country in the app's content provider, and raises usage alerts.
 * onCreate registers a connectivity receiver and builds the MonitorTraffic helper. handleCommand
 * then switches foreground state and, for background or action-less starts, runs updateSimInfo.
 * Its first markSIMUpdate call starts a fixed-rate timer whose ticks run
 * MonitorTraffic.updateTraffic on a separate thread. The public update and alert methods write
 * through batched ContentProviderOperations, and share wifiConnected, currentInterval,
 * updateTimer, mForeground and guiReceiver with the receiver and timer paths.
 */
package com.ixvoza.usagemanger;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixvoza.usagemanger.parsers.RegionDefault;
import com.ixvoza.usagemanger.parsers.SettingsParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class MonitorService extends Service {
	/**
	 * Intent extra key under which a caller passes a ResultReceiver; handleCommand reads it only
	 * for background or action-less starts.
	 */
	public static final String EXTRA_RECEIVER = "extra_receiver";

	public static final String ACTION_START = "com.ixvoza.usagemanger.service.START";
	public static final String ACTION_BACKGROUND = "com.ixvoza.usagemanger.service.BACKGROUND";
	
	static final String ACTION_FOREGROUND = "com.ixvoza.usagemanger.service.FOREGROUND";

	/**
	 * Status codes sent to guiReceiver: RUNNING when a background start is handled, FINISHED once
	 * for each monthly alert shown.
	 */
	static public final int STATUS_RUNNING = 1;
	static public final int STATUS_FINISHED = 3;
	static public final int STATUS_ERROR = 2;

	/**
	 * Timer period in milliseconds (30 seconds) between traffic refreshes.
	 */
	public static final int NETWORK_TRAFFIC_INTERVAL = 30000;

	SmsManager sm;
	TelephonyManager tm;
	WifiManager wifi;

	/**
	 * Last Wi-Fi state seen by mConnectivityReceiver; it starts false, so the first broadcast that
	 * reports Wi-Fi connected counts as a change.
	 */
	boolean wifiConnected;

	/**
	 * Created on the first markSIMUpdate call and cancelled in onDestroy or when a new interval is
	 * scheduled.
	 */
	Timer updateTimer;

	public boolean isWifiConnected() {
		return wifiConnected;
	}

	/**
	 * True after a non-background start; passed to NotificationUtils so alerts know the service
	 * state.
	 */
	boolean mForeground = false;
	MonitorTraffic monTraffic = null;
	/**
	 * Set or cleared on every handleCommand; null means no GUI listener for status codes.
	 */
	private ResultReceiver guiReceiver;

	/**
	 * Activity opened when the user taps the service notification; subclasses can override it.
	 */
	protected Class getLaunchActivityClass() {
		return MobileUsage.class;
	}

	/** Called when the service is first created. */
	@Override
	public void onCreate() {
		super.onCreate();

		// From Android O a started service must call startForeground promptly, so it does so here
		// before any command is handled.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			moveToForeground();
		}

		sm = SmsManager.getDefault();

		wifi = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);

		// Register for broadcast intents to know when Wi-Fi connections
		// are made or broken.
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// The same receiver is registered for two actions, so one Wi-Fi change can arrive twice;
		// the receiver acts only when the state actually flips.
		IntentFilter filter2 = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(mConnectivityReceiver, filter);
		registerReceiver(mConnectivityReceiver, filter2);
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		// Creates one MonitorTraffic bound to this service; brackgroundTrafficRefresh and
		// markSIMUpdate use it later.
		if (monTraffic == null)
			monTraffic = new MonitorTraffic(this);
	}

	/**
	 * Posts a minimum-priority notification with id 101 and enters the foreground; handleCommand
	 * may replace it with a notification under a different id or stop the foreground state.
	 */
	private void moveToForeground() {
		Intent notificationIntent = new Intent(this, getLaunchActivityClass());
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		CharSequence text = getText(R.string.foreground_service_started);

		int drawable = R.drawable.v4_0;

		Notification notification = new NotificationCompat.Builder(this)
				.setContentTitle(getText(R.string.usage_title))
				.setContentText(text).setSmallIcon(drawable)
				.setContentIntent(pendingIntent).setPriority(NotificationCompat.PRIORITY_MIN).build();

		int NOTIFICATION_ID = 101;
		super.startForeground(NOTIFICATION_ID, notification);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		handleCommand(intent);
	}

	/**
	 * Both the legacy onStart and onStartCommand route to handleCommand, so older and newer
	 * platforms behave the same.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent);
		// Sticky: the system may recreate the service with a null intent, which handleCommand
		// treats as a foreground start that also refreshes SIM info.
		return START_STICKY;
	}

	public boolean isForeground() {
		return mForeground;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Queues a delete with no selection, so every per-app raw row is removed, not one
	 * application's.
	 */
	private void prepareAppRawDelete(ArrayList<ContentProviderOperation> operations) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newDelete(DataProvider.RAW_APP_USAGE_URI);

		operations.add(builder.build());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopForeground(true);
		// One unregister removes both filters registered in onCreate.
		unregisterReceiver(mConnectivityReceiver);
		if (updateTimer != null)
			updateTimer.cancel();
	}

	/**
	 * Stores each app's cumulative rx/tx. It first tries an update that only matches if the
	 * counters did not go down. If nothing matched, the row is missing or the counters were reset,
	 * so the app's rows are replaced. Example: stored rx 500, new rx 800 updates in place; new rx
	 * 300 matches nothing, so rows are deleted and 300 is inserted as the new baseline.
	 */
	public void updateApplicationUsage(ArrayList<AppUsageData> data, MonitorTraffic.DeltaHolder trafficDeltaChecker) {
		for (int i = 0; i < data.size(); i++) {
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			AppUsageData _data = data.get(i);
			prepareAppUpdate(_data.getName(), _data.getRx(), _data.getTx(), trafficDeltaChecker,
                    operations);

			ArrayList<ContentProviderOperation> insertOperations = new ArrayList<ContentProviderOperation>();
			// Each app gets its own batch, so result[0] is that app's single update.
			ContentProviderResult[] result = DataProvider.applyBatch(operations,this);
			if (result != null && result.length != 0 && result[0].count != 0)
				continue;

			prepareAppRawDeleteByName(insertOperations, _data.getName());
			prepareAppInsert(_data.getName(), _data.getRx(), _data.getTx(), insertOperations);
			// After the insert this update matches the new row with equal values, so the stored
			// values stay rx and tx.
			prepareAppUpdate(_data.getName(), _data.getRx(), _data.getTx(), trafficDeltaChecker,
                    insertOperations);
			
			DataProvider.applyBatch(insertOperations,this);
		}
	}

	private void prepareAppRawDeleteByName(ArrayList<ContentProviderOperation> operations, String appName) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newDelete(DataProvider.RAW_APP_USAGE_URI);
		builder.withSelection("application = ? ", new String[] { appName });
		operations.add(builder.build());
	}

	/**
	 * A null type leaves out the selection and deletes every raw usage row.
	 */
	private void prepareRawDelete(ArrayList<ContentProviderOperation> operations, String type) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newDelete(DataProvider.RAW_USAGE_URI);
		if (type != null)
			builder.withSelection("type = ? ", new String[] { type });
		operations.add(builder.build());
	}

	/**
	 * Any intent that is not ACTION_BACKGROUND, including null or action-less ones, puts the
	 * service in the foreground. Only background, null or action-less intents pick up a receiver
	 * and run updateSimInfo. ACTION_START therefore goes foreground without refreshing SIM info.
	 */
	void handleCommand(Intent intent) {
		checkForCrashes();

		if ((intent == null || intent.getAction() == null)
				|| !ACTION_BACKGROUND.equals(intent.getAction())) {
			mForeground = true;

			CharSequence text = getText(R.string.foreground_service_started);

			int drawable = R.drawable.v4_0;

			PendingIntent contentIntent = PendingIntent
					.getActivity(this, 0, new Intent(this,
                            this.getLaunchActivityClass()), 0);

			Notification notification = new NotificationCompat.Builder(this)
					.setContentTitle(getText(R.string.usage_title))
					.setContentText(text).setSmallIcon(drawable)
					.setContentIntent(contentIntent).build();

			// The string resource id doubles as the notification id here, unlike the 101 used by
			// moveToForeground.
			startForeground(R.string.foreground_service_started, notification);
		} else {
			mForeground = false;
			stopForeground(true);
		}

		// Any explicit action other than BACKGROUND drops the previous GUI receiver.
		if ((intent != null && intent.getAction() != null)
				&& !ACTION_BACKGROUND.equals(intent.getAction()))
			guiReceiver = null;
		else {
			// notify the receiver, if any, that work has started
			if (intent != null) {
				guiReceiver = intent.getParcelableExtra(EXTRA_RECEIVER);
				if (guiReceiver != null)
					guiReceiver.send(STATUS_RUNNING, null);
			}

			// Also starts the traffic timer on the first call, through markSIMUpdate.
			updateSimInfo();
		}
	}

	private void checkForCrashes() {
		// Crash reporting registers only when Build says a crash test is needed; the listener
		// auto-uploads and bypasses the default handler.
		if (!Build.isNeedCrashTest())
			return;

		CrashManager.register(this, Build.getHockeyID(this),
				new CrashManagerListener() {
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

	/**
	 * Lets trim and toUpperCase run on values that may be null.
	 */
	private String empIfNull(String value) {
		return value == null ? "" : value;
	}

	private void prepareAppUpdate(String appName, long rx, long tx, MonitorTraffic.DeltaHolder trafficDeltaChecker,
                                  ArrayList<ContentProviderOperation> operations) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(DataProvider.RAW_APP_USAGE_URI);
		builder.withValue(DataProvider.KEY_RAW_RX, rx);
		builder.withValue(DataProvider.KEY_RAW_TX, tx);
		// The row changes only while stored rx and tx are both at or below the new values, so a
		// counter reset leaves the update count at zero.
		builder.withSelection("application = ? AND rx <= ? AND tx <= ?", new String[]{appName, String.valueOf(rx), String.valueOf(tx)});
		operations.add(builder.build());
	}

	private void addApplication(String appName, ArrayList<ContentProviderOperation> operations) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(DataProvider.APPLICATIONS_URI);
		builder.withValue(DataProvider.KEY_APPLICATION, appName);
		operations.add(builder.build());
	}

	/**
	 * Despite the parameter names, callers pass the absolute counters, not deltas.
	 */
	private void prepareAppInsert(String appName, long rxDelta, long txDelta, ArrayList<ContentProviderOperation> operations) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(DataProvider.RAW_APP_USAGE_URI);
		builder.withValue(DataProvider.KEY_RAW_RX, rxDelta);
		builder.withValue(DataProvider.KEY_RAW_TX, txDelta);
		builder.withValue(DataProvider.KEY_APPLICATION, appName);
		operations.add(builder.build());
	}

	private void prepareUpdate(UsageData data, ArrayList<ContentProviderOperation> operations) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(DataProvider.RAW_USAGE_URI);
		builder.withValue(DataProvider.KEY_RAW_STAT, data.getRawUsage());
		// Like prepareAppUpdate, a smaller new raw_stat than the stored one makes the update match
		// zero rows, which updateTotalUsage treats as a reset.
		builder.withSelection("type = ? AND raw_stat <= ?", new String[]{data.getType(), String.valueOf(data.getRawUsage())});
		operations.add(builder.build());
	}
	
	

	/**
	 * Zero means the refresh timer has not been scheduled yet.
	 */
	int currentInterval = 0;

	/**
	 * Compares the current network and SIM countries with the saved row id 1 and queues updates
	 * for SIM country, current location and network country. When the network country changes it
	 * may show a change-country alert and resets the daily alert deadline. It ends by making sure
	 * the refresh timer runs.
	 */
	private void markSIMUpdate(String networkCountryIso, String simCountryIso,
			ArrayList<ContentProviderOperation> operations) {
		int needInterval = NETWORK_TRAFFIC_INTERVAL;
		String savedNetworkCountry = null;
		String savedSimCountry = null;
		
		// An empty or null network country skips all country handling but still reaches the timer
		// setup below.
		if (networkCountryIso != null && networkCountryIso.length() > 0) {
			networkCountryIso = networkCountryIso.toUpperCase();
			
			// get current region and country
			String currentRegionName = null;
			String currentCountryName = null;
			// Same network and SIM country means home network; otherwise the region and country
			// name come from the country info table by ISO code.
			boolean isDomestic = networkCountryIso.equalsIgnoreCase(simCountryIso);
			if (isDomestic)
				currentRegionName = "Domestic";
			else {
				Cursor cCountry = DataProvider
						.saveQuery(
								this,
								DataProvider.COUNTRY_INFO_URI,
								new String[] { "region,country" },
								"iso = ?",
								new String[] { networkCountryIso }, null);

				if (cCountry != null && cCountry.moveToFirst()) {
					currentRegionName = cCountry.getString(cCountry
							.getColumnIndex("region"));
					currentCountryName = cCountry.getString(cCountry
							.getColumnIndex("country"));
					cCountry.close();
				} else if (cCountry != null) {
					cCountry.close();
				}
			}

			// An unknown ISO code, or an empty region, falls back to this catch-all region, and
			// currentCountryName then stays null.
			if (currentRegionName == null || currentRegionName.length() == 0)
				currentRegionName = "Rest of World";
			
			// get saved sim_country and network_country
			Cursor c = DataProvider.saveQuery(this, DataProvider.TEL_INFO_URI, new String[] { DataProvider.KEY_NETWORK_COUNTRY, DataProvider.KEY_SIM_COUNTRY }, "id = 1",
					null,null);
			if (c != null) {
				c.moveToFirst();
				savedNetworkCountry = c.getString(c.getColumnIndex(DataProvider.KEY_NETWORK_COUNTRY));
				savedSimCountry = c.getString(c.getColumnIndex(DataProvider.KEY_SIM_COUNTRY));
				c.close();
			}
			
			// use the new sim value if we got one, otherwise keep the saved one
			String simCountryToUpdate;
			// A missing SIM country keeps the saved one, so the check below queues no SIM update.
			if (simCountryIso != null && simCountryIso.length() != 0)
				simCountryToUpdate = simCountryIso.toUpperCase();
			else
				simCountryToUpdate = savedSimCountry;
			
			// Only an existing saved value that differs is rewritten; a null saved SIM country is
			// never filled here.
			if (savedSimCountry != null && !savedSimCountry.equalsIgnoreCase(simCountryToUpdate)) {
				// update SIM
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newUpdate(DataProvider.TEL_INFO_URI);
				builder.withSelection("id = ? ", new String[] { "1" });
				builder.withValue(DataProvider.KEY_SIM_COUNTRY, empIfNull(simCountryToUpdate).trim().toUpperCase());
				operations.add(builder.build());
			}
			
			
			// if we did change network since last time
			if (savedNetworkCountry != null && !savedNetworkCountry.equalsIgnoreCase(networkCountryIso)) {
				// Runs only on a real change between two known network countries; the first
				// recording of a country has no saved value and shows no alert.
				SettingsParser settings = DataProvider.getSettings(getApplicationContext(), currentRegionName);
				
				ArrayList<RegionDefault> defaults = settings.getDefaults();
				boolean alert = false;
				int zoneID = 0;
				
				// The index of the matching region default becomes zoneID, which picks
				// region-specific alert strings; with no match, alert stays false.
				for (int i = 0; i< defaults.size(); i++) {
					RegionDefault d = defaults.get(i);
					if (currentRegionName.equalsIgnoreCase(d.getRegionName())) {
						alert = d.isShowChangeCountryAlert();
						zoneID = i;
						break;
					}
				}
								
				if (alert) {
					// make an alert
					NotificationUtils nu = NotificationUtils.getInstance(getApplicationContext());
				
					Integer title = R.string.CHANGE_COUNTRY_ALERT_TITLE;
					Integer message = R.string.CHANGE_COUNTRY_ALERT_MESSAGE;
					
					// Region-specific strings such as the title with suffix 2 replace the generic
					// ones only when that resource exists.
					if (isResourcesExist(getApplicationContext(), "CHANGE_COUNTRY_ALERT_TITLE_REGION_"+zoneID))
						title = getRecourcesId(getApplicationContext(), "CHANGE_COUNTRY_ALERT_TITLE_REGION_"+zoneID);
					
					if (isResourcesExist(getApplicationContext(), "CHANGE_COUNTRY_ALERT_MESSAGE_REGION_"+zoneID))
						message = getRecourcesId(getApplicationContext(), "CHANGE_COUNTRY_ALERT_MESSAGE_REGION_"+zoneID);
								
					// The message is a format string that takes the country name.
					nu.showNotification(getApplicationContext().getString(title), String.format(getApplicationContext().getString(message), currentCountryName), mForeground);
				}
				
				
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newUpdate(DataProvider.CURRENT_LOCATION_URI);
				builder.withSelection("id = ? ", new String[] { "1" });
				builder.withValue("loc", currentRegionName);
				operations.add(builder.build());
				// the daily alert deadline was counted for the old zone
				monTraffic.deltaHolder.setDeadline(0);
			}

			// The network country row is always rewritten, even when unchanged.
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newUpdate(DataProvider.TEL_INFO_URI);
			builder.withSelection("id = ? ", new String[] { "1" });
			builder.withValue(DataProvider.KEY_NETWORK_COUNTRY, empIfNull(networkCountryIso).trim().toUpperCase());
			operations.add(builder.build());
		}
		
		// needInterval is constant, so this block runs only on the first call; later calls keep
		// the running timer.
		if (this.currentInterval != needInterval) {
			this.currentInterval = needInterval;
			if (updateTimer != null)
				updateTimer.cancel();
			
			updateTimer = new Timer(new Date().toString());
			// First run is immediate (delay 0), then every currentInterval milliseconds.
			updateTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					refreshTrafficData();
				}
			}, 0, this.currentInterval);
		}
	}
	
	/**
	 * getIdentifier returns 0 for an unknown name, so zero means absent. Hyphens become
	 * underscores because resource names cannot contain them, and any exception also counts as
	 * absent.
	 */
	private static boolean isResourcesExist(Context ctx, String str_resources_name) {
		int i = 0;

		try {
			String name = str_resources_name.replace("-", "_");
			String packName = ctx.getPackageName();
			i = ctx.getResources().getIdentifier(name, "string", packName);
		} catch (Exception e) {
		}
		return i != 0;
	}
	
	/**
	 * Same lookup without the exception guard; the caller checks isResourcesExist first.
	 */
	private static Integer getRecourcesId(Context ctx, String str_resources_name) {
		String name = str_resources_name;
			name = name.replace("-", "_");
		String packName = ctx.getPackageName();
		return ctx.getResources().getIdentifier(name, "string", packName);
	}
	
	private void markTypeUpdate(ArrayList<ContentProviderOperation> operations) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newUpdate(DataProvider.CURRENT_TYPE_URI);
		// No selection, so every row of the current-type table gets "W" for Wi-Fi or "M" for
		// mobile.
		builder.withValue(DataProvider.KEY_TYPE, isWifiConnected() ? "W" : "M");

		operations.add(builder.build());
	}

	/**
	 * Generic preparation of insert of the received data
	 */
	private void prepareInsert(ArrayList<ContentProviderOperation> operations,
			UsageData data, Uri insertUri) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(insertUri);
		builder.withValue(DataProvider.KEY_RAW_STAT, data.getRawUsage());
		builder.withValue(DataProvider.KEY_TYPE, data.getType());

		operations.add(builder.build());
	}

	/**
	 * Tries one conditional update per usage type in a single batch, then resets every type whose
	 * update matched no row. A reset also wipes all per-app raw rows, so app baselines restart
	 * along with the totals. Empty input does nothing.
	 */
	public void updateTotalUsage(ArrayList<UsageData> data) {
		if (data.size() > 0) {
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			int i;
			for (i = 0; i < data.size(); i++) {
				UsageData _data = data.get(i);
				prepareUpdate(_data, operations);
			}
			
			// Results come back in operation order, so result[i] belongs to data.get(i).
			ContentProviderResult[] result = DataProvider.applyBatch(operations,this);
			if (result != null) {
				ArrayList<ContentProviderOperation> insertOperations = new ArrayList<ContentProviderOperation>();
				for (i = 0; i < result.length; i++) {
					if (result[i].count != 0)
						continue;

					Log.i("updateTotalUsage",
							"reset");
					UsageData _data = data.get(i);
					
					// delete old rows
					prepareRawDelete(insertOperations, _data.getType());
					// Queued once for each reset type; repeating the delete is harmless.
					prepareAppRawDelete(insertOperations);
					// insert new row
					prepareInsert(insertOperations, _data, DataProvider.RAW_USAGE_URI);
				}
				DataProvider.applyBatch(insertOperations,this);
			}
		}
	}

	/**
	 * Passes the current timer interval so MonitorTraffic can scale its work to the period.
	 */
	private Runnable brackgroundTrafficRefresh = new Runnable() {
		@Override
		public void run() {
			monTraffic.updateTraffic(currentInterval);
		}
	};

	private Thread trafficThread;

	/**
	 * Starts a new worker only when the previous one has finished; a tick that arrives while an
	 * update is still running is skipped.
	 */
	private void refreshTrafficData() {
		if (trafficThread == null || !trafficThread.isAlive()) {
			trafficThread = new Thread(null, brackgroundTrafficRefresh,
					"traffic_data");
			trafficThread.start();
		}
	}

	/**
	 * Reacts to Wi-Fi state transitions. On a change it refreshes country info and the connection
	 * type. It deletes all raw totals and per-app rows, so the next sample becomes a fresh
	 * baseline for the new connection.
	 */
	private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// Without a connectivity service or Wi-Fi info, wifiConnected keeps its previous
			// value.
			if (connManager == null)
				return;
			NetworkInfo mWifi = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWifi == null)
				return;

			boolean preWifiConnected = wifiConnected;
			wifiConnected = mWifi.isConnected();

			if (preWifiConnected != wifiConnected) {
				ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

				// Wi-Fi state changed, refresh SIM info and clear raw data
				markSIMUpdate(tm.getNetworkCountryIso(),
						tm.getSimCountryIso(), operations);
				markTypeUpdate(operations);

				prepareRawDelete(operations, null);
				
				// clear raw app data
				prepareAppRawDelete(operations);
				
				DataProvider.applyBatch(operations,MonitorService.this);
			}
		}
	};

	/**
	 * These methods and checkForAlerts synchronize on the service, so daily and monthly checks
	 * never run at the same time.
	 */
	public synchronized void checkForDailyAlerts(MonitorTraffic.DeltaHolder trafficDeltaChecker) {
		checkForAlerts(trafficDeltaChecker, true);
	}

	public synchronized void checkForMonthlyAlerts()
	{
		checkForAlerts(null, false);
	}

	/**
	 * Reads unshown alerts of one kind (daily or monthly) and the matching summary view. From the
	 * view it decides whether the alert limit is reached and, for daily checks, how many bytes
	 * remain until the next alert. It then notifies each unshown alert and marks them shown.
	 */
	private synchronized void checkForAlerts(MonitorTraffic.DeltaHolder trafficDeltaChecker, boolean daily) {
		NotificationUtils nu = NotificationUtils
				.getInstance(getApplicationContext());
		// alerts not shown yet
		Cursor cursor = DataProvider.saveQuery(this, DataProvider.ALERTS_URI, new String[]{"*"},  "showen = 0 AND monthly = " + (daily? 0 : 1),
                null, "time desc");
		
		// A maxAlerts of -1 means unlimited, so the flag stays false.
		boolean limitReached = false; // when we got certain number of alerts shown, this flag will be set to true

		
		Cursor c = DataProvider.saveQuery(this, daily ? DataProvider.ALERT_VIEW_URI : DataProvider.MONTH_ALERT_VIEW_URI, new String[]{"*"},  null,
				null, null);

		String repeat = null;
		String country = null;
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					int maxAlerts = c.getInt(c.getColumnIndex("maxAlerts"));
					int currentCount = c.getInt(c.getColumnIndex("count"));
	
					// check if we got limit reached
					if (maxAlerts != -1 && currentCount >= maxAlerts) {
						limitReached = true;
					}
					
					// get next interval to send alert 
					repeat = c.getString(c.getColumnIndex("repeatEvery"));
					country = c.getString(c.getColumnIndex("country"));
					
					if (trafficDeltaChecker != null) {
						// set traffic daily alert thread deadline
						if (!limitReached) {
		
							// sum, lastAlert and threshold are read only when a delta checker is
							// given, which is only on the daily path.
							long currentUsage = c.getLong(c.getColumnIndex("sum"));
							long lastUsage = c.getLong(c.getColumnIndex("lastAlert"));
							double deadline;
							
							if (currentCount == 0) {
								//first alert is on it's way
								int threshold = c.getInt(c.getColumnIndex("threshold"));
								// Before any alert, the remaining budget is the threshold in MB
								// minus usage. Example: threshold 100 and usage 60 MiB give 40
								// MiB, or 41943040 bytes.
								deadline = (threshold * 1024L * 1024) - currentUsage;
							}
							else {
								// After an alert, the next one comes repeatEvery MB past the last
								// alert's usage. Example: lastAlert 100 MiB, repeat "50", usage
								// 120 MiB give 30 MiB. A null or non-numeric repeat throws; the
								// catch below logs it and the deadline is not set.
								deadline = lastUsage + (Double.parseDouble(repeat) * 1024 * 1024) - currentUsage;
							}
							trafficDeltaChecker.setDeadline(deadline);
						}
						else
						{
							// -1 marks that no further daily alerts are due.
							trafficDeltaChecker.setDeadline(-1);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				c.close();
			}
		}

		if (cursor != null) {
			try {
				ContentValues values = new ContentValues(1);
				values.put("showen", true);

				// add alerts
				if (cursor.moveToFirst()) {
					// Column indexes are resolved once before looping over rows ordered by newest
					// time first.
					int iloc = cursor.getColumnIndex("loc");
					int itime = cursor.getColumnIndex(DataProvider.KEY_TIME);
					int iclock = cursor.getColumnIndex("clock");
					int idata = cursor.getColumnIndex(DataProvider.KEY_DATA);

					do {
						// Stored data is in bytes and is shown in MB. Example: 5242880 becomes 5.
						// After the loop, every row with the same monthly flag is set as shown,
						// not only the rows read.
						String alertLoc = cursor.getString(iloc);
						String alertTime = cursor.getString(itime);
						String alertClock = cursor.getString(iclock);
						String alertRawData = cursor.getString(idata);

						// raw bytes to MB
						nu.createNotification(Utils.formatDouble(Utils.parseDouble(alertRawData)
								/ (1024 * 1024)), alertLoc, country, alertTime,
								alertClock, mForeground, limitReached,
								repeat != null ? repeat : "", daily);

						// A monthly check sends FINISHED once for each alert shown, not once per
						// check.
						if (!daily && this.guiReceiver != null)
							guiReceiver.send(STATUS_FINISHED, null);
					} while (cursor.moveToNext());

					// mark all inserted rows as shown
					getContentResolver().update(DataProvider.ALERTS_URI,values, "monthly = " + (daily? 0 : 1) ,null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				cursor.close();
			}
		}
	}
	
	/**
	 * Refreshes country info and connection type in one batch; the first call also starts the
	 * refresh timer through markSIMUpdate.
	 */
	public void updateSimInfo() {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		markSIMUpdate(tm.getNetworkCountryIso(),
				tm.getSimCountryIso(), operations);
		
		markTypeUpdate(operations);
		
		DataProvider.applyBatch(operations,this);
	}
	
	/**
	 * Builds one text report from the log view, reading columns by position. The header fields
	 * come from the first row only, and columns 12 to 14 (app, rx, tx) are printed for every row.
	 * The report is appended to the log file; an empty view writes nothing.
	 */
	public void logState() {
		Cursor c = DataProvider.saveQuery(this, DataProvider.LOG_VIEW_URI, new String[]{"*"},  null,
				null,null);
		
		if (c != null)
		{
			try {
			if (c.moveToFirst()) {
				
				StringBuilder sb = new StringBuilder();
				
				sb.append("===================\r\n");
				sb.append("DateTime:\t\t" + c.getString(3) + "\r\n");
				sb.append("SIM MMC:\t\t" + c.getString(0) + "\r\n");
				
				sb.append("Network MCC:\t\t" + c.getString(1) + "\r\n");				
				sb.append("Location:\t\t" + c.getString(2) + "\r\n");
				
				sb.append("TrafficStats: Totals\r\n");
				
				sb.append("Wifi In\t\t" + c.getString(4) +"\t\t ("+c.getString(8)+")\r\n");
				sb.append("Wifi Out\t\t" + c.getString(5) +"\t\t ("+c.getString(9)+")\r\n");
				sb.append("Cellular In\t\t" + c.getString(6) +"\t\t ("+c.getString(10)+")\r\n");
				sb.append("Cellular Out\t\t" + c.getString(7) +"\t\t ("+c.getString(11)+")\r\n");
				
				sb.append("TrafficStats: Active Apps\r\n");
				sb.append("[List of applications, rx, tx]\r\n");
				
				do {
					sb.append(c.getString(12)+ ":\t\t\t" + c.getString(13) +"\t "+c.getString(14)+"\r\n");
				}
				while (c.moveToNext());
					
				write2Log(sb.toString());
			}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				c.close();
			}
		}
	}

	/**
	 * Appends the text plus CRLF to usageManager.log in the external storage root, using the
	 * platform default charset. Nothing is written when that directory is not writable, and I/O
	 * errors are only logged.
	 */
	public static void write2Log(	String str) {
		File sdCard = Environment.getExternalStorageDirectory();
		File file = new File (sdCard, "usageManager.log");

		if (sdCard.canWrite()) {
		FileOutputStream fOut;
				try {
					fOut = new FileOutputStream(file,true);
				

					str += "\r\n";
					fOut.write(str.getBytes());
					fOut.close();
				} catch (IOException e) {
					Log.e("test", "Could not read/write file "+e.getMessage());
				}
		}
	}
	
}
