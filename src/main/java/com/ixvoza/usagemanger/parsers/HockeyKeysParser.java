/*
 * Reads a plist whose root holds a single dict and exposes two string entries from it.
 * parseSettings must run before either getter; it keeps only the first dict parsed.
 */
package com.ixvoza.usagemanger.parsers;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class HockeyKeysParser extends PListParser {
	
	private static final String HockeyLive = "HockeyLive";
	private static final String HockeyBeta = "HockeyBeta";
	private HashMap<String, Object> result;

	public HockeyKeysParser() {
	}

	public void parseSettings(InputStream is) {

		List<HashMap<String, Object>> set = super.parse(is, false);

		result = set.get(0);
	}

	public String getLive() {
		return (String) result.get(HockeyLive);
	}

	public String getBeta() {
		return (String) result.get(HockeyBeta);
	}

}
