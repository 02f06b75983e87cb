/*
 * Runs UI tests through MobileUsage that click buttons and read the fragment that is currently
 * shown. They check the terms, introduction, alert history and help screens. Each click is
 * followed by an idle period, so posted fragment changes finish before the next check. The terms
 * test starts without acceptTerms, so acceptance is done through the button and must carry over to
 * the next start.
 */
package com.ixvoza.usagemanger;

import static com.ixvoza.usagemanger.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.ixvoza.usagemanger.fragments.*;
import com.ixvoza.usagemanger.fragments.intro.IntroFragment;
import com.ixvoza.usagemanger.fragments.intro.IntroFragmentPage;

import java.text.SimpleDateFormat;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Clicking posts work to the main looper, and the idle lets the resulting fragment change
	 * complete before the caller reads the screen.
	 */
	private static void click(View v) {
		v.performClick();
		idle(100);
	}

	private static void click(MobileUsage a, int id) {
		click(shown(a).getView().findViewById(id));
	}

	/**
	 * Finds the row through its topic text, then clicks the Open button that shares that text's
	 * parent view.
	 */
	private static void openRow(MobileUsage a, String topic) {
		click(((View) findText(shown(a).getView(), topic).getParent()).findViewById(R.id.topicButton));
	}

	private static String page(Fragment f) {
		return shadowOf((WebView) f.getView().findViewById(R.id.help_webview)).getLastLoadedUrl();
	}

	// The terms page loads tc_url; Accept opens the introduction and the next start skips the terms.
	@Test
	public void termsLoadTheirPageAndAcceptOpensIntroAndIsRemembered() {
		MobileUsage a = start().get();
		assertTrue(shown(a) instanceof TCFragment);
		assertEquals("file:///android_asset/tc.html", page(shown(a)));
		click(a, R.id.btnAccept);
		assertTrue(shown(a) instanceof IntroFragment);
		// A second start after Accept goes straight to usage, skipping both the terms and the
		// introduction.
		assertTrue(shown(start().get()) instanceof UsageFragment);
	}

	// Four slides with title, picture and text; Next turns to Finish on the last, which opens usage.
	@Test
	public void introShowsFourSlidesAndFinishOpensUsage() {
		MobileUsage a = start().get();
		click(a, R.id.btnAccept);
		Fragment intro = shown(a);
		Button next = (Button) intro.getView().findViewById(R.id.btnNextFinish);
		for (int i = 1; i <= 4; i++) {
			View page = null;
			// The pager holds several page fragments at once, and the user-visible hint picks the
			// one on screen.
			for (Fragment f : intro.getChildFragmentManager().getFragments())
				if (f instanceof IntroFragmentPage && f.getUserVisibleHint())
					page = f.getView();
			String key = "introduction_slide" + i;
			assertEquals(Arrays.asList(string(a, key + "_title"), string(a, key + "_content")), texts(page));
			assertNotNull(((ImageView) page.findViewById(R.id.imageViewInfro)).getDrawable());
			assertEquals(i < 4 ? "Next" : "Finish", next.getText().toString());
			click(next);
		}
		assertTrue(shown(a) instanceof UsageFragment);
	}

	private static String string(MobileUsage a, String name) {
		return a.getString(a.getResources().getIdentifier(name, "string", a.getPackageName()));
	}

	// Skip after the terms opens usage; from Help, Skip and Next are hidden and Back returns to Help.
	@Test
	public void introSkipOpensUsageAndFromHelpBackReturns() {
		MobileUsage a = start().get();
		click(a, R.id.btnAccept);
		click(a, R.id.btnSkip);
		assertTrue(shown(a) instanceof UsageFragment);
		// The first header tap opens settings, and the header tap there opens help.
		click(a, R.id.headerButton);
		click(a, R.id.headerButton);
		openRow(a, "Introduction");
		assertTrue(shown(a) instanceof IntroFragment);
		assertEquals(View.INVISIBLE, shown(a).getView().findViewById(R.id.btnSkip).getVisibility());
		assertEquals(View.INVISIBLE, shown(a).getView().findViewById(R.id.btnNextFinish).getVisibility());
		a.onBackPressed();
		idle(100);
		assertTrue(shown(a) instanceof HelpFragment);
	}

	// Empty layout first; after the service counts 1100 MB, the daily and monthly alerts are listed.
	@Test
	public void alertHistoryIsEmptyThenListsServiceAlerts() {
		acceptTerms();
		ShadowTrafficStats.setMobileRxBytes(0);
		MobileUsage a = start().get();
		click(a, R.id.headerButton);
		click(a, R.id.buttonAlertHistory);
		assertEquals(Arrays.asList("Alert history", "No alerts yet"), texts(shown(a).getView()));
		a.onBackPressed();
		idle(100);
		MonitorService service = runService();
		// 1100 shifted left by 20 is 1100 MB in bytes, 1153433600, which still fits in an int.
		ShadowTrafficStats.setMobileRxBytes(1100 << 20);
		service.monTraffic.updateTraffic(30000);
		click(a, R.id.buttonAlertHistory);
		final ViewGroup list = (ViewGroup) shown(a).getView().findViewById(android.R.id.list);
		waitFor("the alerts", () -> list.getChildCount() == 2);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 2; i++)
			rows.add(String.join(" ", texts(list.getChildAt(i))).replaceAll("\\d\\d:\\d\\d", "hh:mm"));
		String head = "Domestic " + new SimpleDateFormat("EEE yy-MM-dd,", Locale.US).format(new Date()) + " hh:mm ";
		// The rows are compared as sets because the test does not fix which of the two alerts is
		// listed first.
		assertEquals(new HashSet<String>(Arrays.asList(head + "1100.0 MB Daily", head + "1100.0 MB Monthly")),
				new HashSet<String>(rows));
	}

	// Help's four rows and version; each web row opens its page in WebViewFragment under its title.
	@Test
	public void helpListsRowsAndVersionAndOpensPages() {
		acceptTerms();
		MobileUsage a = start().get();
		click(a, R.id.headerButton);
		click(a, R.id.headerButton);
		assertEquals(Arrays.asList("Help", "Open ›", "Support", "Open ›", "Introduction", "Open ›", "Zones", "Open ›",
				"Terms and conditions", "Version 2.3.2"), texts(shown(a).getView()));
		// Each row title is paired with the base name of the asset page it must load.
		String[][] rows = { { "Support", "support" }, { "Zones", "zone" }, { "Terms and conditions", "tc" } };
		for (String[] row : rows) {
			openRow(a, row[0]);
			assertTrue(shown(a) instanceof WebViewFragment);
			assertEquals(Arrays.asList(row[0]), texts(shown(a).getView()));
			assertEquals("file:///android_asset/" + row[1] + ".html", page(shown(a)));
			a.onBackPressed();
			idle(100);
		}
	}
}
