/*
 * Immutable pair of a traffic type code, such as MR or WS, and its raw byte counter.
 */
package com.ixvoza.usagemanger;

public class UsageData {
	private final String type;
	private final long rawUsage;

	public UsageData(String type, long rawUsage) {
		this.type = type;
		this.rawUsage = rawUsage;
	}

	public String getType() {
		return type;
	}

	public long getRawUsage() {
		return rawUsage;
	}
}
