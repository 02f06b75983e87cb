/*
 * Robolectric tests that drive MonitorService end to end. The usage screen starts the service, and
 * the tests set shadow TrafficStats counters and TelephonyManager country codes by hand. Each tick
 * calls MonitorTraffic.updateTraffic directly; stored usage is then read back through DataProvider
 * URIs, and posted notifications are inspected or opened as AlertDialogActivity. The tests cover
 * growth storage, daily, repeat and monthly alerts, counter resets, Wi-Fi attribution, zone choice
 * by country and logging. tearDown cancels the service timer and restores the shadow counters and
 * the logging switch, so no state carries into the next test.
 */
package com.ixvoza.usagemanger;

import static com.ixvoza.usagemanger.TestSupport.acceptTerms;
import static com.ixvoza.usagemanger.TestSupport.context;
import static com.ixvoza.usagemanger.TestSupport.idle;
import static com.ixvoza.usagemanger.TestSupport.start;
import static com.ixvoza.usagemanger.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
	private static final int MB = 1024 * 1024;
	private ActivityController<MobileUsage> screen;
	private ServiceController<MonitorService> controller;
	private MonitorService service;

	@Before
	public void setUp() {
		// the app keeps one NotificationUtils per process, each test has a new application
		ReflectionHelpers.setStaticField(NotificationUtils.class, "instance", null);
	}

	@After
	public void tearDown() {
		if (service != null)
			service.updateTimer.cancel();
		ShadowTrafficStats.restoreDefaults();
		// Logging is a static switch on Build, so it is turned off again for later tests.
		Build.setNeedLogging(false);
	}

	private static ShadowApplication app() {
		return shadowOf((Application) context());
	}

	/**
	 * Totals are mobile plus Wi-Fi, because MonitorTraffic derives Wi-Fi as total minus mobile.
	 */
	private static void counters(int mobileRx, int mobileTx, int wifiRx, int wifiTx) {
		ShadowTrafficStats.setMobileRxBytes(mobileRx);
		ShadowTrafficStats.setMobileTxBytes(mobileTx);
		ShadowTrafficStats.setTotalRxBytes(mobileRx + wifiRx);
		ShadowTrafficStats.setTotalTxBytes(mobileTx + wifiTx);
	}

	/** Opens the usage screen and runs the service it starts, with these countries, until its first tick is stored. */
	private Intent monitor(String network, String sim) {
		acceptTerms();
		screen = start();
		// Takes the service intent the screen sent and runs it through a ServiceController, since
		// Robolectric only records started services.
		Intent intent = app().getNextStartedService();
		controller = Robolectric.buildService(MonitorService.class, intent).create();
		service = controller.get();
		// Countries are set before startCommand runs, so the service sees them from its first
		// command.
		shadowOf(service.tm).setNetworkCountryIso(network);
		shadowOf(service.tm).setSimCountryIso(sim);
		controller.startCommand(0, 1);
		waitFor("first tick", TestSupport::firstTickDone);
		return intent;
	}

	private void tick() {
		// Runs one traffic update on the test thread instead of waiting for the service's timer.
		service.monTraffic.updateTraffic(MonitorService.NETWORK_TRAFFIC_INTERVAL);
		idle(0);
	}

	private void wifi(boolean on, String network) {
		shadowOf(service.tm).setNetworkCountryIso(network);
		// Reports the Wi-Fi state through the shadow ConnectivityManager and then broadcasts a
		// connectivity change, so the service learns of it the way it does on a device.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
						on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(0);
	}

	private void appCounters(String name, long rx, long tx) {
		// Feeds one app's cumulative counters straight to the service with a null DeltaHolder,
		// skipping the installed-app scan.
		service.updateApplicationUsage(new ArrayList<AppUsageData>(Arrays.asList(new AppUsageData(name, rx, tx))), null);
	}

	private static long query(Uri uri, String column, String selection, String... args) {
		Cursor c = context().getContentResolver().query(uri, new String[] { column }, selection, args, null);
		try {
			// Returns -1 when the query yields no row.
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	private static long usage(String loc, String type, String app) {
		// Total stored bytes for one zone, type and application, summed over all matching rows.
		return query(DataProvider.USAGE_URI, "sum(data)", "loc = ? AND type = ? AND application = ?", loc, type, app);
	}

	private static String zone() {
		Cursor c = context().getContentResolver().query(DataProvider.CURRENT_LOCATION_URI, null, null, null, null);
		c.moveToFirst();
		String loc = c.getString(c.getColumnIndex("loc"));
		c.close();
		return loc;
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String text(Notification n) {
		// Joins title and text with a colon; find and the assertions match this form by prefix.
		return n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT);
	}

	private static Notification find(String text) {
		for (Notification n : notifications())
			if (text(n).startsWith(text))
				return n;
		return null;
	}

	/** Opens the notification's AlertDialogActivity and returns the activity; its dialog is the latest one. */
	private static AlertDialogActivity open(Notification n) {
		// Rebuilds the activity from the intent saved in the notification's PendingIntent, as a
		// tap would.
		return Robolectric.buildActivity(AlertDialogActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
	}

	@Test
	public void usageScreenStartsMonitorThatStoresGrowthAndGoesForegroundOnLeaving() {
		counters(1000, 500, 4000, 2000);
		Intent intent = monitor("de", "de");
		// The screen starts the service in background mode and passes a DetachableResultReceiver
		// to get results back.
		assertEquals(MonitorService.ACTION_BACKGROUND, intent.getAction());
		assertTrue(intent.getParcelableExtra(MonitorService.EXTRA_RECEIVER) instanceof DetachableResultReceiver);
		assertFalse(service.isForeground());
		// The first tick's counters are the baseline, so only growth is stored: 3 MB mobile in, 1
		// MB out and 2 MB Wi-Fi in.
		counters(1000 + 3 * MB, 500 + MB, 4000 + 2 * MB, 2000);
		tick();
		assertEquals(3 * MB, usage("Domestic", "MR", "Total"));
		assertEquals(MB, usage("Domestic", "MS", "Total"));
		assertEquals(2 * MB, usage("Domestic", "WR", "Total"));
		// the landscape day chart: today's hours of Domestic mobile from day_usage
		Cursor c = context().getContentResolver().query(DataProvider.DAY_LAND_URI, null, null, null, null);
		c.moveToFirst();
		long day = 0;
		for (int i = 0; i < c.getColumnCount(); i++)
			day += c.getColumnName(i).equals("sum") ? c.getLong(i) : 0;
		c.close();
		// Mobile in and out together: 3 MB + 1 MB = 4 MB.
		assertEquals(4 * MB, day);
		screen.pause().stop().destroy();
		Intent leave = app().getNextStartedService();
		// Leaving the screen sends ACTION_START, which moves the service to the foreground with
		// its monitoring notification.
		assertEquals(MonitorService.ACTION_START, leave.getAction());
		controller.withIntent(leave).startCommand(0, 2);
		assertTrue(service.isForeground());
		Notification n = shadowOf(service).getLastForegroundNotification();
		assertEquals("Usage Manager: Monitoring your data usage", text(n));
		assertEquals(MobileUsage.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		controller.destroy();
		// destroy cancels the timer, and a cancelled java.util.Timer throws on schedule.
		assertThrows(IllegalStateException.class, () -> service.updateTimer.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
	}

	@Test
	public void crossingDailyThresholdShowsAlertOnceAndOkOnlyClosesWhileAppIsOnScreen() {
		counters(0, 0, 0, 0);
		monitor("de", "de");
		// 55 MB from a zero baseline passes the first daily threshold and posts one alert.
		counters(55 * MB, 0, 0, 0);
		tick();
		assertEquals(1, notifications().size());
		// 10 MB more reach the deadline: the check shows the second alert, not the first again
		counters(65 * MB, 0, 0, 0);
		tick();
		assertEquals(2, notifications().size());
		AlertDialogActivity activity = open(find("Daily usage alert: You have used 55.0 MB"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Daily usage alert", shadowOf(dialog).getTitle());
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message, message.startsWith("You have used 55.0 MB in Domestic (Germany) on "));
		assertTrue(message, message.endsWith(". The next alert comes after 10 MB more."));
		// Cleared so the later check sees only activities started by the OK click; with the usage
		// screen still open, OK just finishes the dialog.
		app().clearNextStartedActivities();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(activity.isFinishing());
		assertNull(app().getNextStartedActivity());
	}

	// Past 2 GB a service that starts afresh still shows the next repeat when it is due.
	@Test
	public void repeatAlertPastTwoGigabytesComesAfterARestart() {
		counters(0, 0, 0, 0);
		monitor("de", "de");
		ContentValues v = new ContentValues();
		// A threshold of 1900 MB repeating every 500 MB puts the next alert at 2400 MB.
		v.put("threshold", 1900);
		v.put("repeatEvery", 500);
		context().getContentResolver().update(DataProvider.SETTINGS_URI, v, "loc = ?", new String[] { "Domestic" });
		counters(1950 * MB, 0, 0, 0);
		tick();
		assertTrue(find("Daily usage alert: You have used 1950.0 MB") != null);
		// the counters restart from 0 (a reboot) and 150 MB more take the day past 2 GB
		counters(0, 0, 0, 0);
		tick();
		counters(150 * MB, 0, 0, 0);
		tick();
		// as onCreate does for a restarted service
		service.monTraffic = new MonitorTraffic(service);
		// A fresh MonitorTraffic has no previous mobile reading and no deadline. This tick
		// therefore adds nothing to the delta and asks the service for the daily deadline again.
		tick();
		// The drop to 0 followed by 150 MB took the day to 2100 MB. The rise from 150 to 510 MB
		// adds 360 MB, making 2460 MB, which is past the 2400 MB repeat.
		counters(510 * MB, 0, 0, 0);
		tick();
		assertTrue(find("Daily usage alert: You have used 2460.0 MB") != null);
	}

	// A rotated alert keeps the one dialog it restores.
	@Test
	public void recreatedAlertShowsOneDialog() {
		Intent intent = new Intent(context(), AlertDialogActivity.class).putExtra(AlertDialogActivity.TITLE, "Daily usage alert")
				.putExtra(AlertDialogActivity.MESSAGE, "You have used 55.0 MB");
		ActivityController<AlertDialogActivity> alert = Robolectric.buildActivity(AlertDialogActivity.class, intent).setup();
		alert.recreate();
		// One fragment after recreate means the restored dialog fragment is not joined by a second
		// one.
		assertEquals(1, alert.get().getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void loggingAppendsStateEachTickAndFirstLaunchDeletesIt() throws Exception {
		Build.setNeedLogging(true);
		counters(0, 0, 0, 0);
		monitor("de", "de");
		// the host has no per-app counters: the app row a tick would store is fed as MonitorTraffic feeds it
		appCounters("Caf\u00e9", 100, 50);
		counters(MB, 0, 0, 0);
		File log = new File(Environment.getExternalStorageDirectory(), "usageManager.log");
		tick();
		tick();
		String text = new String(Files.readAllBytes(log.toPath()));
		// Two ticks append two state blocks, so splitting on the separator yields three pieces.
		assertEquals(3, text.split("===================").length);
		assertTrue(text, text.contains("Location:\t\tDomestic\r\n"));
		// 1048576 bytes is the 1 MB received on mobile since the zero baseline.
		assertTrue(text, text.contains("Cellular In\t\t1048576\t\t (1048576)\r\n"));
		// in the platform charset, as the app writes it
		assertTrue(text, text.endsWith(new String("Caf\u00e9:\t\t\t100\t 50\r\n\r\n".getBytes())));
		// Setting firstLaunch2 makes the next MobileUsage start act as a first launch, which
		// removes the log.
		context().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("firstLaunch2", true).commit();
		Robolectric.buildActivity(MobileUsage.class).setup();
		assertFalse(log.exists());
	}

	@Test
	public void countersAreGuardedAndStartAfreshAfterResetOrWifiChange() {
		counters(10 * MB, 0, 0, 0);
		monitor("de", "de");
		// A reading below the baseline, 10 MB dropping to 2 MB, is taken as a reset. Only the
		// later rise from 2 MB to 3 MB, 1 MB, is stored.
		counters(2 * MB, 0, 0, 0);
		tick();
		counters(3 * MB, 0, 0, 0);
		tick();
		assertEquals(MB, usage("Domestic", "MR", "Total"));
		appCounters("Mail", 100, 50);
		// 100/50 is the baseline, and 300/80 adds 200 in and 30 out. The drop to 10/5 adds
		// nothing, and 60/25 adds 50 and 20, giving 250 in and 50 out.
		appCounters("Mail", 300, 80);
		appCounters("Mail", 10, 5);
		appCounters("Mail", 60, 25);
		assertEquals(250, usage("Domestic", "MR", "Mail"));
		assertEquals(50, usage("Domestic", "MS", "Mail"));
		wifi(true, "de");
		// Turning Wi-Fi on clears the raw counter baselines in both tables, so the next readings
		// start afresh.
		assertEquals(0, query(DataProvider.RAW_USAGE_URI, "count(*)", null));
		assertEquals(0, query(DataProvider.RAW_APP_USAGE_URI, "count(*)", null));
		// The first tick after the change sets the new baseline. The second adds 2 MB of Wi-Fi and
		// leaves mobile at the earlier 1 MB.
		counters(3 * MB, 0, 4 * MB, 0);
		tick();
		counters(3 * MB, 0, 6 * MB, 0);
		tick();
		assertEquals(2 * MB, usage("Domestic", "WR", "Total"));
		assertEquals(MB, usage("Domestic", "MR", "Total"));
		// app traffic while on Wi-Fi counts as Wi-Fi
		appCounters("Mail", 100, 50);
		// The rise from 100 to 400 received is counted as 300 WR, while Mail's MR stays at 250.
		appCounters("Mail", 400, 50);
		assertEquals(300, usage("Domestic", "WR", "Mail"));
		assertEquals(250, usage("Domestic", "MR", "Mail"));
	}

	@Test
	public void countriesPickTheZoneAndRoamingAlertsWhereItsDefaultsAsk() {
		counters(0, 0, 0, 0);
		Intent background = monitor("de", "de");
		assertEquals("Domestic", zone());
		wifi(true, "fr");
		// A French network with a German SIM puts the zone in Europe and posts a roaming notice.
		assertEquals("Europe", zone());
		assertEquals("Roaming: You are now in France. Roaming charges may apply to your data usage.", text(notifications().get(0)));
		counters(MB, 0, 0, 0);
		tick();
		counters(3 * MB, 0, 0, 0);
		tick();
		assertEquals(2 * MB, usage("Europe", "MR", "Total"));
		wifi(false, "xx");
		assertEquals("Rest of World", zone());
		// The change to an unknown country posts a second notification.
		assertEquals(2, notifications().size());
		wifi(true, "de");
		assertEquals("Domestic", zone());
		// Returning to the home country posts nothing new.
		assertEquals(2, notifications().size());
		// a SIM of another country brings the defaults of its region back over the stored settings
		ContentValues v = new ContentValues();
		v.put("threshold", 70);
		context().getContentResolver().update(DataProvider.SETTINGS_URI, v, "loc = ?", new String[] { "Domestic" });
		shadowOf(service.tm).setSimCountryIso("at");
		// Re-running the background command makes the service read the Austrian SIM, and the 70
		// set just before is replaced by 50.
		controller.withIntent(background).startCommand(0, 2);
		assertEquals(50, query(DataProvider.SETTINGS_URI, "threshold", "settings.loc = ?", "Domestic"));
		assertEquals(1, query(DataProvider.CURRENT_TYPE_URI, "count(*)", null));
	}

	@Test
	public void monthlyAlertTurnsScreenToMonthAndAlertFromForegroundOpensItsTab() {
		counters(0, 0, 0, 0);
		// German SIM on a French network, so the zone is Europe from the start.
		monitor("fr", "de");
		counters(210 * MB, 0, 0, 0);
		tick();
		// 210 MB passes this zone's monthly threshold, and the open screen switches to its month
		// tab.
		assertTrue(screen.get().findViewById(R.id.month).isSelected());
		screen.pause().stop().destroy();
		controller.withIntent(app().getNextStartedService()).startCommand(0, 2);
		counters(260 * MB, 0, 0, 0);
		tick();
		// This monthly alert at 260 MB is posted after the service went to the foreground.
		open(find("Monthly usage alert: You have used 260.0 MB in Europe (France) on "));
		app().clearNextStartedActivities();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		Intent opened = app().getNextStartedActivity();
		// OK on this alert starts the usage screen, and the tab extra from the notification
		// selects the month tab there.
		assertEquals(MobileUsage.class.getName(), opened.getComponent().getClassName());
		MobileUsage usage = Robolectric.buildActivity(MobileUsage.class, opened).setup().get();
		idle(500);
		assertTrue(usage.findViewById(R.id.month).isSelected());
		// The daily alert from the 210 MB tick; cancelling its dialog finishes the activity.
		AlertDialogActivity daily = open(find("Daily usage alert: You have used 210.0 MB in Europe (France) on "));
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle(0);
		assertTrue(daily.isFinishing());
	}

	@Test
	public void roamingIntoAZoneWithALowerThresholdAlertsAtTheNextTick() {
		counters(0, 0, 0, 0);
		Intent background = monitor("de", "de");
		shadowOf(service.tm).setNetworkCountryIso("at");
		// Re-running the command with an Austrian network switches the zone to Europe before any
		// tick.
		controller.withIntent(background).startCommand(0, 2);
		assertEquals("Europe", zone());
		// 23 MB passes Europe's 20 MB but not the 50 MB Domestic deadline of the first tick
		counters(23 * MB, 0, 0, 0);
		// The tick checks against Europe's lower threshold right away instead of waiting for the
		// old Domestic deadline.
		tick();
		assertTrue(find("Daily usage alert: You have used 23.0 MB in Europe (Austria) on ") != null);
	}
}
