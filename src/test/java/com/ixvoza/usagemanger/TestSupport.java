package com.ixvoza.usagemanger;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Shared steps of the tests: start the app as a user would and wait for the work it hands to threads. */
public final class TestSupport {

	private TestSupport() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper, with delayed posts due within the given time. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Loops the main looper until the condition holds (loaders, AsyncTask and the service use real threads). */
	public static void waitFor(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > deadline)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The screen MobileUsage shows: the visible fragment in its content view. */
	public static Fragment shown(MobileUsage activity) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f.isVisible() && f.getId() == android.R.id.content)
				return f;
		return null;
	}

	/** Marks the terms as accepted, as TCFragment's Accept does, so the start goes to the usage screen. */
	public static void acceptTerms() {
		context().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("firstLaunch2", false).commit();
	}

	/** Starts MobileUsage and lets the loading screen pass. */
	public static ActivityController<MobileUsage> start() {
		ActivityController<MobileUsage> controller = Robolectric.buildActivity(MobileUsage.class).setup();
		idle(2500);
		return controller;
	}

	/** Texts of the visible TextViews (and Buttons) under the view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view == null || view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	/** The first visible TextView (or Button) under the view showing exactly this text, or null. */
	public static TextView findText(View view, String text) {
		if (view == null || view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return (TextView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** True once the monitor service's first traffic tick has stored its counters and its traffic thread is done. */
	public static boolean firstTickDone() {
		// rows first: once they are there the traffic thread has started, so its absence means it is done
		Cursor c = context().getContentResolver().query(DataProvider.RAW_USAGE_URI, null, null, null, null);
		try {
			if (c.getCount() == 0)
				return false;
		} finally {
			c.close();
		}
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("traffic_data"))
				return false;
		return true;
	}

	/** Runs the monitor service that the usage screen started, up to its first tick, then stops its timer so the test ticks it. */
	public static MonitorService runService() {
		MonitorService service = Robolectric.buildService(MonitorService.class,
				shadowOf((Application) context()).getNextStartedService()).create().startCommand(0, 1).get();
		waitFor("first tick", TestSupport::firstTickDone);
		service.updateTimer.cancel();
		return service;
	}
}
