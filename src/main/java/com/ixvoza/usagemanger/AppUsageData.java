/*
 * Immutable value pairing an application label with the received and sent byte counts that
 * MonitorTraffic reads for its uid.
 */
package com.ixvoza.usagemanger;

public class AppUsageData {
	private final String name;
	private final long rx;
	private final long tx;

	public AppUsageData(String name, long rx, long tx) {
		this.name = name;
		this.rx = rx;
		this.tx = tx;
	}

	public String getName() {
		return name;
	}

	public long getRx() {
		return rx;
	}

	public long getTx() {
		return tx;
	}
}
