/*
 * Tests DataProvider through a ContentResolver and its static applyBatch. They also build an older
 * usage.db by hand to test upgrades, and start MobileUsage and MonitorService to test permission
 * requests, usage access prompts and crash reporting registration. rows turns each query result
 * into one string, so a whole table can be compared in a single assertion. Build's logging flag is
 * static and shared with the app. It is saved when each test instance is built and restored after
 * every test, because the permission test changes it.
 */
package com.ixvoza.usagemanger;

import static com.ixvoza.usagemanger.TestSupport.acceptTerms;
import static com.ixvoza.usagemanger.TestSupport.context;
import static com.ixvoza.usagemanger.TestSupport.start;
import static com.ixvoza.usagemanger.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.Manifest.permission.*;
import static android.app.AppOpsManager.*;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.ExceptionHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAppOpsManager;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

	private static final String[] RUNTIME = { INTERNET, ACCESS_WIFI_STATE, CHANGE_WIFI_STATE, RECEIVE_BOOT_COMPLETED,
			READ_PHONE_STATE, ACCESS_NETWORK_STATE };

	/**
	 * This is read when the test instance is constructed, before the test body runs, so it holds
	 * the value from before any change the test makes.
	 */
	private final boolean logging = Build.isNeedLogging();

	@After
	public void restoreLogging() {
		// Restores the static flag so that a later test does not start with the false left behind
		// by a storage refusal.
		Build.setNeedLogging(logging);
	}

	/**
	 * Joins the columns of a row with commas and ends each row with a semicolon, so two rows of
	 * two columns give a,b;c,d;. A NULL column prints as null and an empty string prints as
	 * nothing. The cursor is closed here, and a null cursor throws.
	 */
	private static String rows(Cursor c) {
		StringBuilder s = new StringBuilder();
		while (c.moveToNext())
			for (int i = 0; i < c.getColumnCount(); i++)
				s.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "," : ";");
		c.close();
		return s.toString();
	}

	// Every URI answers; zones, thresholds and countries come from the plists; a batch writes; a deleted zone refills.
	@Test
	public void providerAnswersEveryUriWithPlistDefaults() {
		ContentResolver r = context().getContentResolver();
		// rows throws on a null cursor, so each assertion checks that the URI is matched and its
		// query runs; the week URI needs an extra path segment.
		for (Uri u : new Uri[] { DataProvider.RAW_USAGE_URI, DataProvider.USAGE_URI, DataProvider.ALERT_VIEW_URI,
				DataProvider.MONTH_ALERT_VIEW_URI, DataProvider.LOG_VIEW_URI, DataProvider.LOCATION_URI,
				DataProvider.CURRENT_LOCATION_URI, DataProvider.RAW_APP_USAGE_URI, DataProvider.APPLICATIONS_URI,
				DataProvider.TEL_INFO_URI, DataProvider.CURRENT_TYPE_URI, DataProvider.LAND_SETTINGS_URI, DataProvider.ALERTS_URI,
				DataProvider.YEAR_LAND_URI, DataProvider.MONTH_LAND_URI, Uri.withAppendedPath(DataProvider.WEEK_LAND_URI, "3"),
				DataProvider.DAY_LAND_URI })
			assertNotNull(u.toString(), rows(r.query(u, null, null, null, null)));
		// Mixes * with computed columns: mw is the first letter of type, sum adds up data, and srt
		// is 1 on Total rows, which the app report then filters on by that alias.
		String[] report = { "*", "substr(type,1,1) as mw", "sum(data) as sum", "application = 'Total' as srt" };
		Cursor zones = r.query(DataProvider.REPORT_URI, report, "application = 'Total'", null, null);
		assertEquals(3, zones.getCount());
		zones.close();
		assertEquals("", rows(r.query(DataProvider.APP_REPORT_URI, report, "\"srt\" != 1", null, null)));
		assertEquals("Domestic,0,50,1024;Europe,1,20,200;Rest of World,2,10,100;", rows(r.query(DataProvider.SETTINGS_URI,
				new String[] { "settings.loc", "zone", "threshold", "mounth_threshold" }, null, null, "zone")));
		// GB belongs to no region. Its region is an empty string rather than NULL, because rows
		// would print null for a NULL.
		assertEquals("204,NL,Europe;235,GB,;262,DE,Europe;311,US,Rest of World;", rows(r.query(DataProvider.COUNTRY_INFO_URI,
				new String[] { "mcc", "iso", "region" }, "mcc in (204, 235, 262, 311)", null, "mcc")));

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// The batch runs in order: insert a raw row, raise its raw_stat from 100 to 300, then
		// delete it. The update and delete have no selection, so each reaches every raw row, and
		// here only the one just inserted exists.
		ops.add(ContentProviderOperation.newInsert(DataProvider.RAW_USAGE_URI).withValue("raw_stat", 100).withValue("type", "MR").build());
		ops.add(ContentProviderOperation.newUpdate(DataProvider.RAW_USAGE_URI).withValue("raw_stat", 300).build());
		ops.add(ContentProviderOperation.newDelete(DataProvider.RAW_USAGE_URI).build());
		ContentProviderResult[] res = DataProvider.applyBatch(ops, context());
		assertEquals(DataProvider.RAW_USAGE_URI + "/1", res[0].uri.toString());
		assertEquals("1,1", res[1].count + "," + res[2].count);
		// The 200 is 300 minus 100, the rise in raw_stat during the batch, and it remains after
		// the raw row is deleted.
		assertEquals("Domestic,MR,Total,200;", rows(r.query(DataProvider.USAGE_URI, new String[] { "loc", "type", "application", "data" }, null, null, null)));

		ContentValues v = new ContentValues();
		v.put("threshold", 99);
		assertEquals(1, r.update(DataProvider.SETTINGS_URI, v, "loc = ?", new String[] { "Europe" }));
		r.delete(DataProvider.SETTINGS_URI, "loc = ?", new String[] { "Europe" });
		// The 99 does not survive: after the delete, the Europe row reads the plist values 20 and
		// 200 again.
		assertEquals("Europe,20,200;", rows(r.query(DataProvider.SETTINGS_URI,
				new String[] { "settings.loc", "threshold", "mounth_threshold" }, "settings.loc = ?", new String[] { "Europe" }, null)));
	}

	/** A database of an old version with the tables of that time that the upgrade keeps, one zone in its settings. */
	private static void oldDatabase(int version) {
		// Written before the test's first query, so the provider opens this file with the version
		// set below and upgrades it from that version.
		File file = context().getDatabasePath("usage.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY, loc VARCHAR, threshold INTEGER, repeatEvery INTEGER, maxAlerts INTEGER)");
		db.execSQL("INSERT INTO settings (loc, threshold, repeatEvery, maxAlerts) VALUES ('Domestic', 70, 5, 3)");
		db.execSQL("CREATE TABLE current_location (id INTEGER PRIMARY KEY, loc VARCHAR)");
		db.execSQL("CREATE TABLE current_phone (id INTEGER PRIMARY KEY, sim_country VARCHAR, network_country VARCHAR)");
		db.execSQL("CREATE TABLE landscape_settings (id INTEGER PRIMARY KEY, loc VARCHAR, type TEXT, mode TEXT DEFAULT '')");
		db.setVersion(version);
		db.close();
	}

	private static final String[] ZONE_THRESHOLDS = { "settings.loc", "threshold", "mounth_threshold" };

	// Upgrading from version 28 keeps the zone, adds the monthly defaults and creates the dropped alert history anew.
	@Test
	public void version28UpgradeKeepsZonesAndRecreatesAlertHistory() {
		oldDatabase(28);
		ContentResolver r = context().getContentResolver();
		// Only the old Domestic row comes back. It keeps its 70 and gets 1024 in the new monthly
		// column, and no other zones are added.
		assertEquals("Domestic,70,1024;", rows(r.query(DataProvider.SETTINGS_URI, ZONE_THRESHOLDS, null, null, "zone")));
		assertEquals("", rows(r.query(DataProvider.ALERTS_URI, new String[] { "monthly", "month_start" }, null, null, null)));
	}

	// Below version 11 the settings are dropped: the upgrade builds them as a new install does.
	@Test
	public void version10UpgradeStartsFromTheDefaults() {
		oldDatabase(10);
		// The old 70 is gone, and all three plist zones appear with their default thresholds.
		assertEquals("Domestic,50,1024;Europe,20,200;Rest of World,10,100;", rows(context().getContentResolver()
				.query(DataProvider.SETTINGS_URI, ZONE_THRESHOLDS, null, null, "zone")));
	}

	// Only the missing runtime permissions are asked for; refusing only storage turns logging off, any other refusal closes.
	@Test
	public void refusedPermissionsTurnLoggingOffOrCloseTheApp() {
		acceptTerms();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Grants everything and then denies one permission, so READ_PHONE_STATE is the only one
		// found missing.
		app.grantPermissions(RUNTIME);
		app.denyPermissions(READ_PHONE_STATE);
		MobileUsage a = start().get();
		assertEquals("[" + READ_PHONE_STATE + "]", Arrays.toString(shadowOf(a).getLastRequestedPermission().requestedPermissions));
		// -1 is PackageManager.PERMISSION_DENIED.
		a.onRequestPermissionsResult(MobileUsage.PERMISSIONS_REQUEST, new String[] { READ_PHONE_STATE }, new int[] { -1 });
		assertTrue(a.isFinishing());

		Build.setNeedLogging(true);
		app.grantPermissions(RUNTIME);
		// Granting again clears the earlier denial of phone state, which leaves storage as the
		// only missing permission.
		app.denyPermissions(WRITE_EXTERNAL_STORAGE);
		a = start().get();
		assertEquals("[" + WRITE_EXTERNAL_STORAGE + "]", Arrays.toString(shadowOf(a).getLastRequestedPermission().requestedPermissions));
		a.onRequestPermissionsResult(MobileUsage.PERMISSIONS_REQUEST, new String[] { WRITE_EXTERNAL_STORAGE }, new int[] { -1 });
		assertFalse(a.isFinishing());
		assertFalse(Build.isNeedLogging());
	}

	// Usage access is asked for once on the usage screen while it is refused (launch extras too), and again on every return until it is allowed.
	@Test
	public void usageAccessIsAskedForUntilAllowed() {
		acceptTerms();
		Context c = context();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RUNTIME);
		ShadowAppOpsManager ops = shadowOf((android.app.AppOpsManager) c.getSystemService(Context.APP_OPS_SERVICE));
		ops.setMode(OPSTR_GET_USAGE_STATS, Process.myUid(), c.getPackageName(), MODE_IGNORED);
		// Launching with tab 1 opens the usage screen directly, and that screen is where the
		// prompt is made.
		ShadowActivity a = shadowOf(Robolectric.buildActivity(MobileUsage.class, new Intent().putExtra("tab", 1)).setup().get());
		Intent asked = a.getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, asked.getAction());
		assertNull(a.getNextStartedActivityForResult());
		// Result code 0 is RESULT_CANCELED: the user returns from settings with access still
		// refused, so a new prompt follows.
		a.receiveResult(asked, 0, null);
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, a.getNextStartedActivityForResult().intent.getAction());
		ops.setMode(OPSTR_GET_USAGE_STATS, Process.myUid(), c.getPackageName(), MODE_ALLOWED);
		a.receiveResult(asked, 0, null);
		assertNull(a.getNextStartedActivityForResult());
	}

	private static Object crashState(String name) throws Exception {
		java.lang.reflect.Field f = CrashManager.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	// CrashManager registers with the HockeyLive id on resume and in the service; with no crash files nothing is sent.
	@Test
	public void crashReportingRegistersOnResumeAndInTheService() throws Exception {
		acceptTerms();
		// Clears the default handler, so the wait below can only succeed once the crash check has
		// installed its own.
		Thread.setDefaultUncaughtExceptionHandler(null);
		MobileUsage a = start().get();
		assertEquals("2d0fe343d532373ec792a8686e404ce4", Build.getHockeyID(a));
		assertEquals(Build.getHockeyID(a), crashState("identifier"));
		assertSame(a, ((WeakReference<?>) crashState("weakContext")).get());
		waitFor("the crash check", () -> Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
		// A result of 0 means no stored crash traces were found, so nothing is sent.
		assertEquals(0, CrashManager.hasStackTraces(new WeakReference<Context>(a)));

		// Starting the service with ACTION_START, flags 0 and start id 1 registers it again, so
		// the manager's context moves from the activity to the service.
		MonitorService s = Robolectric.buildService(MonitorService.class, new Intent(MonitorService.ACTION_START)).create().startCommand(0, 1).get();
		assertSame(s, ((WeakReference<?>) crashState("weakContext")).get());
	}
}
