/*
 * Checks the timing of MobileUsage's start screens in simulated main-looper time. On a first
 * launch the loading fragment is still shown at 1900 ms and the terms fragment by 2100 ms. Once
 * the terms are accepted, the loading fragment shows at 300 ms and a usage fragment by 500 ms. A
 * second activity, stopped with its state saved during loading, still shows the usage screen after
 * it restarts.
 */
package com.ixvoza.usagemanger;

import static com.ixvoza.usagemanger.TestSupport.acceptTerms;
import static com.ixvoza.usagemanger.TestSupport.idle;
import static com.ixvoza.usagemanger.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.ixvoza.usagemanger.fragments.TCFragment;
import com.ixvoza.usagemanger.fragments.UsageFragment;
import com.ixvoza.usagemanger.fragments.loading.LoadingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstLaunchShowsLoadingThenTermsAfterTwoSeconds() {
		MobileUsage activity = Robolectric.buildActivity(MobileUsage.class).setup().get();
		// 1900 ms and then 200 more bracket the two-second loading delay.
		idle(1900);
		assertEquals(LoadingFragment.class, shown(activity).getClass());
		idle(200);
		assertEquals(TCFragment.class, shown(activity).getClass());
	}

	@Test
	public void laterLaunchShowsUsageAfterFourHundredMilliseconds() {
		acceptTerms();
		MobileUsage activity = Robolectric.buildActivity(MobileUsage.class).setup().get();
		idle(300);
		assertEquals(LoadingFragment.class, shown(activity).getClass());
		idle(200);
		assertTrue(UsageFragment.class.isAssignableFrom(shown(activity).getClass()));
		// left while loading: the usage screen is there on return
		ActivityController<MobileUsage> left = Robolectric.buildActivity(MobileUsage.class).setup();
		// The state is saved and the activity stopped before the 500 ms pass, so the loading delay
		// ends while it is stopped.
		left.pause().saveInstanceState(new Bundle()).stop();
		idle(500);
		left.restart().resume();
		assertTrue(UsageFragment.class.isAssignableFrom(shown(left.get()).getClass()));
	}
}
