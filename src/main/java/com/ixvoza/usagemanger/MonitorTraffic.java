package com.ixvoza.usagemanger;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;

import java.util.ArrayList;
import java.util.HashSet;

public class MonitorTraffic {
	private final MonitorService service;
	final DeltaHolder deltaHolder = new DeltaHolder();
	private long lastMobile = -1;

	/**
	 * Bytes left to the next daily alert (set by MonitorService.checkForAlerts, -1 when the limit is reached)
	 * and the mobile bytes counted since the last daily check.
	 */
	public static class DeltaHolder {
		private double deadline;
		private long counted;

		public void setDeadline(double deadline) {
			this.deadline = deadline;
		}
	}

	public MonitorTraffic(MonitorService service) {
		this.service = service;
	}

	private static void add(ArrayList<UsageData> list, String type, long value) {
		if (value != TrafficStats.UNSUPPORTED)
			list.add(new UsageData(type, value));
	}

	/**
	 * Runs on the service's traffic thread every interval ms: stores the counters, then checks alerts.
	 */
	public void updateTraffic(int interval) {
		try {
			long mr = TrafficStats.getMobileRxBytes();
			long ms = TrafficStats.getMobileTxBytes();
			long tr = TrafficStats.getTotalRxBytes();
			long ts = TrafficStats.getTotalTxBytes();
			ArrayList<UsageData> data = new ArrayList<UsageData>();
			add(data, "MR", mr);
			add(data, "MS", ms);
			// Wi-Fi is total minus mobile; an unsupported mobile counter counts as 0
			add(data, "WR", tr == TrafficStats.UNSUPPORTED ? tr : tr - Math.max(mr, 0));
			add(data, "WS", ts == TrafficStats.UNSUPPORTED ? ts : ts - Math.max(ms, 0));
			service.updateTotalUsage(data);

			PackageManager pm = service.getPackageManager();
			ArrayList<AppUsageData> apps = new ArrayList<AppUsageData>();
			HashSet<Integer> uids = new HashSet<Integer>();
			for (ApplicationInfo info : pm.getInstalledApplications(0)) {
				if (!uids.add(info.uid))
					continue;
				long rx = TrafficStats.getUidRxBytes(info.uid);
				long tx = TrafficStats.getUidTxBytes(info.uid);
				if (rx != TrafficStats.UNSUPPORTED && tx != TrafficStats.UNSUPPORTED && rx + tx > 0)
					apps.add(new AppUsageData(pm.getApplicationLabel(info).toString(), rx, tx));
			}
			service.updateApplicationUsage(apps, deltaHolder);

			long mobile = Math.max(mr, 0) + Math.max(ms, 0);
			if (lastMobile >= 0 && mobile > lastMobile)
				deltaHolder.counted += mobile - lastMobile;
			lastMobile = mobile;
			if (deltaHolder.deadline <= 0 || deltaHolder.counted >= deltaHolder.deadline) {
				service.checkForDailyAlerts(deltaHolder);
				deltaHolder.counted = 0;
			}
			service.checkForMonthlyAlerts();
			if (Build.isNeedLogging())
				service.logState();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
