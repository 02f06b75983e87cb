/*
 * Calls the subclass's onUpdate on the UI thread right away and then every 30 seconds while the
 * fragment is resumed. The timer is created in onResume, and cancelled and dropped in onPause.
 */
package com.ixvoza.usagemanger.fragments;

import com.ixvoza.usagemanger.BaseFragment;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AutoRefreshBaseFragment extends BaseFragment {

	private static final long UPDATE_INTERVAL = 30000; 
	Timer updateTimer;

	public AutoRefreshBaseFragment() {
		super();
	}

	@Override
	public void onPause() {
		if (updateTimer != null) {
			synchronized (updateTimer) {
				updateTimer.cancel();
				updateTimer.purge();
				updateTimer = null;
			}
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		updateTimer = new Timer(new Date().toString());
		synchronized (updateTimer) {
			if (updateTimer != null) {
				updateTimer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						// Timer threads cannot touch views, so the callback is posted to the UI
						// thread; this needs the fragment to still have an activity.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								onUpdate();
							}
						});
					}
				}, 0, UPDATE_INTERVAL);
			}
		}
		super.onResume();
	}

	protected abstract void onUpdate();

}
