/*
 * Tests the settings screens by driving MobileUsage with clicks, key events, dialogs and synthetic
 * drags, then reading both the views and the stored settings rows. Changes to the content provider
 * and fragment switches arrive later, so each check polls with waitFor instead of idling a fixed
 * time. The settings list has the billing-day row first, then Domestic, Europe and Rest of World,
 * and the row indices used below follow that order.
 */
package com.ixvoza.usagemanger;

import static com.ixvoza.usagemanger.TestSupport.*;
import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.ixvoza.usagemanger.fragments.*;
import com.ixvoza.usagemanger.wheelscroller.SelectBillDatePicker;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Waits until the fragment is visible and its Domestic row is drawn, since the list fills
	 * after the fragment appears.
	 */
	private static SettingsFragment openSettings(MobileUsage a) {
		a.findViewById(R.id.headerButton).performClick();
		SettingsFragment s = a.getSettingsFragment();
		waitFor("settings", () -> s.isVisible() && findText(s.getView(), "Domestic") != null);
		return s;
	}

	/**
	 * Row 2 is Europe because row 0 holds the billing day and row 1 holds Domestic. The wait ends
	 * only when the zone screen shows the zone's name.
	 */
	private static View openZone(MobileUsage a, SettingsFragment s, int row, String zone) {
		ListView list = (ListView) s.getView().findViewById(android.R.id.list);
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		waitFor(zone, () -> shown(a) instanceof SettingsForZoneFragment && findText(shown(a).getView(), zone) != null);
		return shown(a).getView();
	}

	private static void leave(MobileUsage a, Fragment to) {
		a.onBackPressed();
		waitFor("back", () -> shown(a) == to);
	}

	/**
	 * The column may be an SQL expression, such as several columns joined with |, so one string
	 * compares several values. A zone with no row makes getString throw.
	 */
	private static String stored(String column, String loc) {
		Cursor c = context().getContentResolver().query(DataProvider.SETTINGS_URI, new String[] { column }, "settings.loc = ?", new String[] { loc }, null);
		c.moveToFirst();
		String v = c.getString(0);
		c.close();
		return v;
	}

	/** Taps the settings' billing-day row, which opens MobileUsage's day-only date dialog. */
	private static MobileUsage.DatePickerDialog2 billingDialog(SettingsFragment s) {
		((View) s.getView().findViewById(R.id.textViewStartBillDate).getParent()).performClick();
		// The dialog is picked up as the last one shown, so this must directly follow the tap.
		return (MobileUsage.DatePickerDialog2) ShadowDialog.getLatestDialog();
	}

	/** Opens StartBillDateFragment on the given day, as nothing in the app does. */
	private static SelectBillDatePicker openWheel(MobileUsage a, int day) {
		a.changeFragment(new StartBillDateFragment().setParams(day), true);
		waitFor("wheel", () -> shown(a) instanceof StartBillDateFragment);
		return (SelectBillDatePicker) shown(a).getView().findViewById(R.id.selectBillDatePicker);
	}

	/**
	 * Moves up by items times 40 dp in pixels. Down, move and up come 10 ms apart, and the long
	 * idle lets the wheel settle on a whole day.
	 */
	private static void drag(View wheel, float items) {
		float dy = -items * 40 * wheel.getResources().getDisplayMetrics().density;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 100, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5, 100 + dy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 5, 100 + dy, 0));
		idle(500);
	}

	/** The header's button opens settings; reset restores defaults; history and help open. */
	@Test
	public void settingsListZonesResetsToDefaultsAndOpensHistoryAndHelp() {
		acceptTerms();
		MobileUsage a = start().get();
		ContentValues v = new ContentValues();
		v.put("threshold", 70);
		// Domestic is changed before opening the screen, so its row shows 70 MB with Monthly Off,
		// and the reset has something to restore.
		v.put("enable_monthly", 0);
		context().getContentResolver().update(DataProvider.SETTINGS_URI, v, "loc = ?", new String[] { "Domestic" });
		SettingsFragment s = openSettings(a);
		assertEquals("[Billing start date, 1, st, ›, Domestic, Daily, 70 MB, Monthly, Off, ›, Europe, Daily, 20 MB, Monthly, 200 MB, ›, "
				+ "Rest of World, Daily, 10 MB, Monthly, 100 MB, ›]", texts(s.getView().findViewById(android.R.id.list)).toString());
		s.getView().findViewById(R.id.buttonUseDefault).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("defaults", () -> findText(s.getView(), "1024 MB") != null && findText(s.getView(), "50 MB") != null);
		// After the reset, Domestic stores 50, 1024 and monthly on.
		assertEquals("50|1024|1", stored("threshold||'|'||mounth_threshold||'|'||enable_monthly", "Domestic"));
		s.getView().findViewById(R.id.buttonAlertHistory).performClick();
		waitFor("history", () -> shown(a) instanceof AlertHistoryFragment);
		leave(a, s);
		s.getView().findViewById(R.id.headerButton).performClick();
		waitFor("help", () -> shown(a) instanceof HelpFragment);
	}

	/** A zone's slider and toggles are stored on leaving, both off is refused, its reset restores defaults. */
	@Test
	public void zoneScreenStoresSlidersAndTogglesRefusesBothOffAndResets() {
		acceptTerms();
		MobileUsage a = start().get();
		SettingsFragment s = openSettings(a);
		View z = openZone(a, s, 2, "Europe");
		assertEquals("[Europe, Daily, 20 MB, Repeat every 5 MB, Monthly, 200 MB, Repeat every 50 MB, Use default values]", texts(z).toString());
		SeekBar t = (SeekBar) z.findViewById(R.id.seekBarRegionThreshold);
		// Progress 3 stands for Europe's 20 MB, and one step to the right shows 30 MB.
		assertEquals(3, t.getProgress());
		t.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertNotNull(findText(z, "30 MB"));
		z.findViewById(R.id.buttonDailyToggle).performClick();
		assertFalse(t.isEnabled());
		// Turning monthly off while daily is already off is refused: an Alerts dialog appears and
		// monthly stays selected.
		z.findViewById(R.id.buttonMonthlyToggle).performClick();
		assertNotNull(findText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Alerts"));
		assertTrue(z.findViewById(R.id.buttonMonthlyToggle).isSelected());
		leave(a, s);
		// The threshold of 30 is stored even though daily is turned off.
		assertEquals("30|0|1", stored("threshold||'|'||enable_daily||'|'||enable_monthly", "Europe"));
		waitFor("row shows it", () -> findText(s.getView(), "Off") != null);
		View again = openZone(a, s, 2, "Europe");
		again.findViewById(R.id.buttonUseDefault).performClick();
		waitFor("zone defaults", () -> findText(again, "20 MB") != null);
		leave(a, s);
		assertEquals("20|1|1", stored("threshold||'|'||enable_daily||'|'||enable_monthly", "Europe"));
	}

	/** The row's dialog stores the day and the period starts on it; the wheel shows and stores a day. */
	@Test
	public void billingDayFromDialogAndWheelIsStoredAndStartsThePeriod() {
		acceptTerms();
		MobileUsage a = start().get();
		SettingsFragment s = openSettings(a);
		MobileUsage.DatePickerDialog2 d = billingDialog(s);
		// Only the day matters; the year and month 0 (January) just make 22 a valid date.
		d.getDatePicker().updateDate(2013, 0, 22);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("row", () -> findText(s.getView(), "22") != null && findText(s.getView(), "nd") != null);
		assertEquals(22, Utils.getStartBill(a));
		Calendar c = Calendar.getInstance();
		c.setTime(Utils.getStartOfPeriod(new Date(), a));
		assertEquals(22, c.get(Calendar.DAY_OF_MONTH));
		SelectBillDatePicker p = openWheel(a, Utils.getStartBill(a));
		assertEquals(22, p.getCurrent());
		// A drag of 3.2 days settles on 3, so 22 becomes 25.
		drag(((ViewGroup) p.getChildAt(0)).getChildAt(0), 3.2f);
		leave(a, s);
		assertEquals(25, Utils.getStartBill(a));
		waitFor("row follows", () -> findText(s.getView(), "25") != null && findText(s.getView(), "th") != null);
	}

	/** Without editable settings there is no reset, no hint, and zone rows take no taps. */
	@Test
	public void notEditableSettingsHideResetAndDisableZoneRows() {
		acceptTerms();
		Utils.getStartBill(context());
		// Must be set before the activity starts so the settings screen is built as not editable.
		MobileUsage.setSettingsEditable(context(), false);
		MobileUsage a = start().get();
		SettingsFragment s = openSettings(a);
		assertEquals(View.GONE, s.getView().findViewById(R.id.buttonUseDefault).getVisibility());
		assertEquals(View.GONE, s.getView().findViewById(R.id.settingTextViewInfo).getVisibility());
		ListView list = (ListView) s.getView().findViewById(android.R.id.list);
		// Index 1 is the Domestic zone row.
		assertFalse(list.getAdapter().isEnabled(1));
		assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.imageView1).getVisibility());
	}

	/** Cancel keeps the day; the wheel stops at the 31st and settles back on the nearest day. */
	@Test
	public void billingDayCancelAndWheelBounds() {
		acceptTerms();
		MobileUsage a = start().get();
		SettingsFragment s = openSettings(a);
		MobileUsage.DatePickerDialog2 d = billingDialog(s);
		d.getDatePicker().updateDate(2013, 0, 31);
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(1, Utils.getStartBill(a));
		SelectBillDatePicker p = openWheel(a, 30);
		View wheel = ((ViewGroup) p.getChildAt(0)).getChildAt(0);
		// Dragging 5 days from 30 would go past the end, so the wheel stops at 31.
		drag(wheel, 5);
		assertEquals(31, p.getCurrent());
		// Dragging back by 1.3 settles on the nearest whole day, 30.
		drag(wheel, -1.3f);
		assertEquals(30, p.getCurrent());
	}
}
