/*
 * Tests the date rules in Utils and the two plist parsers. The date tests parse and format with
 * one minute-level pattern, so each expected period start or difference reads as a local date and
 * time. The parser tests feed small plist bodies wrapped in a fixed header, so each test shows
 * only the keys it checks.
 */
package com.ixvoza.usagemanger;

import static com.ixvoza.usagemanger.TestSupport.context;
import static java.util.Calendar.DATE;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.WEEK_OF_YEAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ixvoza.usagemanger.parsers.Country;
import com.ixvoza.usagemanger.parsers.RegionDefault;
import com.ixvoza.usagemanger.parsers.RegionsParser;
import com.ixvoza.usagemanger.parsers.SettingsParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private static final String F = "yyyy-MM-dd HH:mm";

	/**
	 * Parses the date, finds the start of the billing period containing it using the bill day
	 * stored in context, and formats the result back in the US locale.
	 */
	private static String start(String date) {
		return Utils.formatDate(Utils.getStartOfPeriod(Utils.parseDateString(date, F), context()), F, Locale.US);
	}

	private static long diff(String later, String earlier, int field) {
		return Utils.getDateDiff(Utils.parseDateString(later, F), Utils.parseDateString(earlier, F), field);
	}

	/**
	 * Wraps a body in the XML declaration and the plist element, so the parsers read it as a whole
	 * document.
	 */
	private static InputStream plist(String body) {
		return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\">" + body + "</plist>").getBytes());
	}

	// The period starts at 00:00 of the latest billing day, clamped to short months, and lasts until the next one.
	@Test
	public void billingPeriodStartsOnTheClampedBillingDay() {
		Context c = context();
		// The default bill day is 1, so 15 March falls in the period that began on 1 March.
		assertEquals("2024-03-01 00:00", start("2024-03-15 10:30"));
		assertEquals(0, Utils.getBillShift(c));
		Utils.setStartBill(15, c);
		// The shift is the bill day minus one: day 15 gives 14.
		assertEquals(14, Utils.getBillShift(c));
		assertEquals("2024-03-15 00:00", start("2024-03-15 23:59"));
		// One minute before the 15th is still in the period that began on 15 February.
		assertEquals("2024-02-15 00:00", start("2024-03-14 23:59"));
		Utils.setStartBill(31, c);
		// Bill day 31 is clamped to the last day of a short month, which is the 29th in leap-year
		// February 2024.
		assertEquals("2024-02-29 00:00", start("2024-02-29 08:00"));
		// 28 February comes before the clamped 29th, so the current period began on 31 January.
		assertEquals("2024-01-31 00:00", start("2024-02-28 08:00"));
		// 30 March comes before 31 March, so the period began on the clamped 29 February.
		assertEquals("2024-02-29 00:00", start("2024-03-30 08:00"));
		// Uses today's period: adding getDaysOfPeriod days to its start lands exactly on the next
		// start, and the day before that still belongs to the first period.
		Date first = Utils.getStartOfPeriod(new Date(), c);
		Calendar next = Calendar.getInstance();
		next.setTime(first);
		next.add(DATE, Utils.getDaysOfPeriod(c));
		assertEquals(next.getTime(), Utils.getStartOfPeriod(next.getTime(), c));
		next.add(DATE, -1);
		assertEquals(first, Utils.getStartOfPeriod(next.getTime(), c));
	}

	// Whole days, weeks and months by local dates: across month ends, a 23-hour DST day, and backwards.
	@Test
	public void dateDiffCountsWholeStepsByLocalDates() {
		TimeZone zone = TimeZone.getDefault();
		// Berlin is set so that 31 March 2024 is a 23-hour day. The finally block restores the
		// zone for other tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			// Counts by local dates from 31 January to 1 March, which is 30 days in 2024, even
			// though the real elapsed time is one hour less.
			assertEquals(30, diff("2024-03-01 00:00", "2024-01-31 23:00", DATE));
			assertEquals(1, diff("2024-03-31 12:00", "2024-03-30 12:00", DATE));
			// 29 days backwards is -4 whole weeks; the part week is dropped toward zero.
			assertEquals(-4, diff("2024-01-01 00:00", "2024-01-30 00:00", WEEK_OF_YEAR));
			// 29 February is the clamped counterpart of the 31st, so it completes one month, while
			// 28 February does not.
			assertEquals(1, diff("2024-02-29 00:00", "2024-01-31 00:00", MONTH));
			assertEquals(0, diff("2024-02-28 00:00", "2024-01-31 00:00", MONTH));
			// 10 March is before 15 March, so only one whole month lies between them backwards,
			// not two.
			assertEquals(-1, diff("2024-01-15 00:00", "2024-03-10 00:00", MONTH));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	// English ordinal suffixes, with 11 to 13 taking "th".
	@Test
	public void numberSuffixes() {
		StringBuilder s = new StringBuilder();
		for (int n : new int[] { 4, 11, 12, 13, 21, 22, 23 })
			s.append(n).append(Utils.getNumberSuffix(n, context())).append(' ');
		assertEquals("4th 11th 12th 13th 21st 22nd 23rd ", s.toString());
	}

	// Regions come after the fixed Domestic at 0, with their dicts of countries and string arrays of MCCs.
	@Test
	public void regionsParserPutsDomesticFirst() {
		RegionsParser p = new RegionsParser();
		p.parseRegions(plist("<array><dict><key>RegionName</key><string>Europe</string>"
				+ "<key>RegionSettingsFileName</key><string>eu-settings</string><key>Countries</key><array>"
				+ "<dict><key>countryName</key><string>Germany</string><key>countryCode</key><string>DE</string>"
				+ "<key>MCC</key><array><string>262</string></array></dict>"
				+ "<dict><key>countryName</key><string>USA</string><key>countryCode</key><string>US</string>"
				+ "<key>MCC</key><array><string>310</string><string>311</string></array></dict></array></dict>"
				+ "<dict><key>RegionName</key><string>Rest of World</string></dict></array>"));
		// Three items from two plist dicts, because Domestic is always placed first at index 0.
		assertEquals(3, p.getItemCount());
		assertEquals("Domestic defaultsettings", p.getRegionName(0) + " " + p.getRegionSettingsFileName(0));
		assertEquals("Europe eu-settings", p.getRegionName(1) + " " + p.getRegionSettingsFileName(1));
		assertEquals("Rest of World", p.getRegionName(2));
		ArrayList<Country> eu = p.getCountries("Europe");
		assertEquals("DE Germany [262], US USA [310, 311]", eu.get(0).getCountryCode() + " " + eu.get(0).getCountryName() + " "
				+ eu.get(0).getMCC() + ", " + eu.get(1).getCountryCode() + " " + eu.get(1).getCountryName() + " " + eu.get(1).getMCC());
		assertEquals(0, p.getCountries("Rest of World").size());
		// Domestic has no country list at all and gives null, while a region without a Countries
		// key gives an empty list.
		assertNull(p.getCountries("Domestic"));
	}

	// A settings plist: an integer and false at the top, an array of region dicts holding integers and true.
	@Test
	public void settingsParserReadsRegionDefaults() {
		SettingsParser s = new SettingsParser();
		s.parseSettings(plist("<dict><key>BillingStartDate</key><integer>15</integer><key>ThresholdsEditable</key><false/>"
				+ "<key>RegionDefaults</key><array><dict><key>RegionName</key><string>Domestic</string>"
				+ "<key>DailyEnabledDefault</key><true/><key>DailyThresholdValue</key><integer>50</integer></dict>"
				+ "<dict><key>RegionName</key><string>Europe</string><key>ShowChangeContryAlert</key><true/></dict></array></dict>"));
		assertEquals(Integer.valueOf(15), s.getBillingStartDate());
		assertEquals(Boolean.FALSE, s.getThresholdsEditable());
		ArrayList<RegionDefault> d = s.getDefaults();
		assertEquals(2, d.size());
		RegionDefault home = d.get(0);
		// Domestic has no ShowChangeContryAlert key and reads false; Europe sets it and reads
		// true.
		assertEquals("Domestic true 50 false", home.getRegionName() + " " + home.getDailyEnabledDefault() + " "
				+ home.getDailyThresholdValue() + " " + home.isShowChangeCountryAlert());
		assertEquals("Europe true", d.get(1).getRegionName() + " " + d.get(1).isShowChangeCountryAlert());
	}
}
