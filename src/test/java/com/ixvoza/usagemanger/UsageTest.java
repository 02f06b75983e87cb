/*
 * Drives the usage screens end to end under Robolectric, with traffic counters set through
 * ShadowTrafficStats. startWithService accepts the terms, zeroes the counters, starts the app and
 * runs the MonitorService to its first tick with its timer cancelled. From then on only tick()
 * drives traffic updates. Assertions read the rendered screen as joined visible text, find views
 * by their exact text, and check circle drawables through shadows. Loaders and the service work on
 * real threads, so checks on loaded data go through waitFor.
 */
package com.ixvoza.usagemanger;

import static com.ixvoza.usagemanger.TestSupport.acceptTerms;
import static com.ixvoza.usagemanger.TestSupport.context;
import static com.ixvoza.usagemanger.TestSupport.findText;
import static com.ixvoza.usagemanger.TestSupport.idle;
import static com.ixvoza.usagemanger.TestSupport.runService;
import static com.ixvoza.usagemanger.TestSupport.start;
import static com.ixvoza.usagemanger.TestSupport.texts;
import static com.ixvoza.usagemanger.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvoza.usagemanger.adapters.DetailsAdapter;
import com.ixvoza.usagemanger.fragments.DetailsFragment;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UsageTest {
	/**
	 * Bytes in a megabyte (2^20). The mobileMB * MB products are int arithmetic, so amounts must
	 * stay below 2048.
	 */
	static final int MB = 1048576;
	ActivityController<MobileUsage> controller;
	MonitorService service;
	View screen;

	@After
	public void tearDown() {
		// This is null when a test fails before start(), so pausing is skipped.
		if (controller != null)
			controller.pause();
		// ShadowTrafficStats values are static, so restoring them keeps one test's counters out of
		// the next.
		ShadowTrafficStats.restoreDefaults();
	}

	/** Starts the app past the terms and runs the service the usage screen asked for, up to its first tick. */
	private MobileUsage startWithService() {
		// With the terms accepted, start() lands on the usage screen and not on TCFragment.
		acceptTerms();
		// The counters read zero at the service's first tick, so the amounts later given to tick()
		// are the ones the screens show.
		traffic(0, 0);
		controller = start();
		MobileUsage activity = controller.get();
		screen = activity.getWindow().getDecorView();
		// runService takes the next started-service intent, so it can only run after start() has
		// shown the usage screen.
		service = runService();
		return activity;
	}

	/**
	 * Wi-Fi is set only as total minus mobile, and transmit stays zero. For example, traffic(40,
	 * 30) gives 41943040 mobile and 73400320 total received bytes.
	 */
	private static void traffic(int mobileMB, int wifiMB) {
		ShadowTrafficStats.setMobileRxBytes(mobileMB * MB);
		ShadowTrafficStats.setMobileTxBytes(0);
		ShadowTrafficStats.setTotalRxBytes((mobileMB + wifiMB) * MB);
		ShadowTrafficStats.setTotalTxBytes(0);
	}

	private void tick(int mobileMB, int wifiMB) {
		traffic(mobileMB, wifiMB);
		// The timer was cancelled in runService, so this direct call is the only update the
		// service makes.
		service.monTraffic.updateTraffic(30000);
	}

	private static String landSettings() {
		// Reads the first row and joins loc, type and mode, for example "Domestic M Week".
		Cursor c = context().getContentResolver().query(DataProvider.LAND_SETTINGS_URI, null, null, null, null);
		c.moveToFirst();
		String s = c.getString(c.getColumnIndex("loc")) + " " + c.getString(c.getColumnIndex("type")) + " "
				+ c.getString(c.getColumnIndex("mode"));
		c.close();
		return s;
	}

	private static String shown(View view) {
		// Empty TextViews leave runs of spaces once the texts are joined, so these collapse to
		// one. For example, "A", "" and "B" give "A B".
		return String.join(" ", texts(view)).replaceAll(" +", " ").trim();
	}

	private String title() {
		return ((TextView) screen.findViewById(R.id.usage_title)).getText().toString();
	}

	private void click(String text) {
		findText(screen, text).performClick();
	}

	private View zone(String name) {
		// A zone row is the parent of its name label, so the threshold and circle lookups stay
		// within that zone.
		return (View) findText(screen, name).getParent();
	}

	private static int circle(View row) {
		// Compares the resource id the background drawable was created from against R.drawable
		// ids.
		return shadowOf(row.findViewById(R.id.imageViewMobile).getBackground()).getCreatedFromResId();
	}

	private static ViewPager pager(View view) {
		// isShown skips pagers hidden under an ancestor, so the result is the first visible pager
		// in depth-first order.
		if (view instanceof ViewPager && view.isShown())
			return (ViewPager) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ViewPager found = pager(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	private static int legendParts(ListFragment list) {
		ViewGroup legend = (ViewGroup) list.getListView().findViewById(R.id.imageViewLegend);
		// Gives -1 while the legend is empty, otherwise the number of segments in its first child.
		// That number is compared with the row count.
		return legend.getChildCount() == 0 ? -1 : ((ViewGroup) legend.getChildAt(0)).getChildCount();
	}

	/** Cursors the provider holds open, once the loaders have settled. */
	private static int openCursors() throws InterruptedException {
		AtomicInteger open = ReflectionHelpers.getStaticField(DataProvider.class, "sCursorCounter");
		int last = -1;
		// Loops until the count stays unchanged across a 300 ms sleep and a 100 ms idle, since
		// loaders close their cursors on other threads.
		while (open.get() != last) {
			last = open.get();
			Thread.sleep(300);
			idle(100);
		}
		return last;
	}

	// Traffic read by the service shows per zone under Day, Week and Month, with alert circles past the thresholds.
	@Test
	public void usageTabsShowZonesAndAlertCirclesPastThresholds() {
		startWithService();
		// 40 MB is below the Day threshold of 50, so Domestic keeps the plain circle.
		tick(40, 30);
		click("Day");
		waitFor("today's usage", () -> shown(screen).contains("Domestic Cellular 40.0 MB Wi-Fi 30.0 MB"));
		assertEquals("Today", title());
		assertTrue(shown(screen).contains("Europe Cellular 0.0 MB Wi-Fi 0.0 MB Rest of World Cellular 0.0 MB Wi-Fi 0.0 MB"));
		assertEquals("50", ((TextView) zone("Domestic").findViewById(R.id.textThreshold)).getText().toString());
		assertEquals(R.drawable.circle_selector, circle(zone("Domestic")));

		// The counter becomes 1100 MB, shown as 1.1 GB, which is past the 1024 threshold, so
		// Domestic gets the alert circle while Europe, at zero, does not.
		tick(1100, 30);
		waitFor("this month's usage", () -> shown(screen).contains("Domestic Cellular 1.1 GB Wi-Fi 30.0 MB"));
		assertEquals("This month", title());
		assertEquals("1024", ((TextView) zone("Domestic").findViewById(R.id.textThreshold)).getText().toString());
		assertEquals(R.drawable.alert_circle_selector, circle(zone("Domestic")));
		assertEquals(R.drawable.circle_selector, circle(zone("Europe")));
		click("Week");
		assertEquals("This week", title());
		waitFor("this week's usage", () -> shown(screen).contains("Domestic Cellular 1.1 GB"));
		// Past the threshold, the Week tab uses an outline circle where Day and Month use the
		// alert one.
		assertEquals(R.drawable.week__outline_circle_selector, circle(zone("Domestic")));
		click("Day");
		waitFor("today's alert", () -> shown(screen).contains("Domestic Cellular 1.1 GB"));
		assertEquals(R.drawable.alert_circle_selector, circle(zone("Domestic")));

		ViewPager days = pager(screen);
		// Page 0 is the "no history" page, titled Yesterday here.
		days.setCurrentItem(0);
		assertEquals("Yesterday", title());
		assertTrue(shown(screen).contains("No usage history before this date"));
		screen.findViewById(R.id.today).performClick();
		// The today button returns the pager to its last page.
		assertEquals(days.getAdapter().getCount() - 1, days.getCurrentItem());
		assertEquals("Today", title());
	}

	// History older than six months pages back to the cutoff, and paging away and back keeps one circles list a day.
	@Test
	public void oldHistoryPagesBackToTheCutoffAndPagesKeepOneList() {
		acceptTerms();
		ContentValues old = new ContentValues();
		// The row is dated well before the cutoff, so the page count stops at the cutoff and does
		// not reach this date.
		old.put("time", "2020-01-01");
		old.put("loc", "Domestic");
		old.put("type", "MR");
		old.put("application", "Total");
		old.put("data", MB);
		context().getContentResolver().insert(DataProvider.USAGE_URI, old);
		controller = start();
		MobileUsage activity = controller.get();
		screen = activity.getWindow().getDecorView();
		click("Day");
		ViewPager days = pager(screen);
		int count = days.getAdapter().getCount();
		// a page a day from the first of the month six months back, after page 0 that says there is no more
		LocalDate cutoff = LocalDate.now().minusMonths(6).withDayOfMonth(1);
		// There is one page for each day from the cutoff through today, plus page 0. A 181-day gap
		// gives 183 pages.
		assertEquals(ChronoUnit.DAYS.between(cutoff, LocalDate.now()) + 2, count);
		int fragments = activity.getSupportFragmentManager().getFragments().size();
		// Paging three days back and returning three times must not add fragments.
		for (int i = 0; i < 3; i++) {
			days.setCurrentItem(count - 4);
			idle(100);
			days.setCurrentItem(count - 1);
			idle(100);
		}
		assertEquals(fragments, activity.getSupportFragmentManager().getFragments().size());
		waitFor("today's zones", () -> shown(screen).contains("Domestic Cellular 0.0 MB Wi-Fi 0.0 MB"));
	}

	// Each header tap cycles and stores its value; the chart of the stored period draws the stored zone and type.
	@Test
	@Config(qualifiers = "land")
	public void landscapeHeaderCyclesSettingsAndChartsFollow() throws InterruptedException {
		MobileUsage activity = startWithService();
		tick(60, 30);
		// The header starts from stored settings of Day, Cellular and Domestic.
		assertTrue(shown(screen).startsWith("Usage Manager Period Type Zone Today - Cellular - Domestic"));
		// Each entry holds the stored mode after one headerMode tap, the title prefix, and an axis
		// label that chart must show.
		String[][] periods = { { "Week", "This week", "Mon" }, { "Month", "This month", "28" },
				{ "Year", "", "Jan" }, { "Day", "Today", "23" } };
		for (String[] p : periods) {
			activity.findViewById(R.id.headerMode).performClick();
			// The labels fit a 60 MB top scaled to 66 in five steps of 13.2. The Wi-Fi chart below
			// gives 33 from 30 MB in the same way.
			waitFor(p[0] + " chart", () -> shown(screen).contains(" MB 66 52.8 39.6 26.4 13.2 0"));
			assertEquals("Domestic M " + p[0], landSettings());
			assertTrue(title().startsWith(p[1]) && title().endsWith(" - Cellular - Domestic"));
			assertTrue(texts(screen).contains(p[2]));
			// Among these periods, the label "60" appears only in the Week and Month charts.
			assertEquals(p[0].startsWith("Week") || p[0].startsWith("Month"), texts(screen).contains("60"));
		}
		activity.findViewById(R.id.headerData).performClick();
		waitFor("Wi-Fi chart", () -> shown(screen).contains(" MB 33 26.4 19.8 13.2 6.6 0"));
		assertEquals("Domestic W Day", landSettings());
		assertEquals("Today - Wi-Fi - Domestic", title());
		activity.findViewById(R.id.headerRegion).performClick();
		// Europe has had no traffic, so its chart ends with the empty message.
		waitFor("Europe chart", () -> shown(screen).endsWith("No usage in this period"));
		assertEquals("Europe W Day", landSettings());
		assertEquals("Today - Wi-Fi - Europe", title());
		// each stored change is read once, and that cursor is closed
		int before = openCursors();
		for (int i = 0; i < 3; i++)
			context().getContentResolver().notifyChange(DataProvider.LAND_SETTINGS_URI, null);
		assertEquals(before, openCursors());
	}

	// Details for a zone and type list each app's MB per direction, the rest as "Other", over a legend bar.
	@Test
	public void detailsListAppsPerDirectionWithOtherAndLegend() {
		MobileUsage activity = startWithService();
		ArrayList<AppUsageData> apps = new ArrayList<AppUsageData>();
		apps.add(new AppUsageData("Browser", 0, 0));
		apps.add(new AppUsageData("Mail", 0, 0));
		// The zero counts come before the tick, and the later counts come after it, so the second
		// call carries 20/5 MB and 3/1 MB.
		service.updateApplicationUsage(apps, null);
		tick(40, 30);
		apps.clear();
		apps.add(new AppUsageData("Browser", 20 * MB, 5 * MB));
		apps.add(new AppUsageData("Mail", 3 * MB, MB));
		service.updateApplicationUsage(apps, null);

		// The details screen takes today's date filter, the Cellular type, the zone, and the
		// current title.
		activity.changeFragment(new DetailsFragment().setParams("\"time\"= date('now','-0 day','localtime')", "M",
				"Domestic", title()), true);
		// The details adapter arrives only after its loader finishes on another thread.
		waitFor("details", () -> pager(screen).getAdapter() instanceof DetailsAdapter);
		DetailsAdapter pages = (DetailsAdapter) pager(screen).getAdapter();
		// Other is the zone's mobile traffic less the listed apps. Total is 40 - (25 + 4) = 11 and
		// Received is 40 - 23 = 17. Sent has no Other row, since transmit is zero.
		String[] expected = { "Browser 25.00 MB Other 11.00 MB Mail 4.00 MB", "Browser 20.00 MB Other 17.00 MB Mail 3.00 MB",
				"Browser 5.00 MB Mail 1.00 MB" };
		String[] tabs = { "Total", "Received", "Sent" };
		for (int i = 0; i < 3; i++) {
			click(tabs[i]);
			ListFragment list = (ListFragment) pages.getItem(i);
			// This is copied to an effectively final variable so the lambda can use it.
			int page = i;
			waitFor(tabs[i] + " list and legend", () -> shown(list.getListView()).equals(expected[page])
					&& legendParts(list) == list.getListAdapter().getCount());
		}
		assertTrue(shown(screen).startsWith("Usage Manager Domestic - Cellular Total Received Sent"));
	}
}
