/*
 * Parses a settings plist and keeps only its first dictionary. The getters then read the billing
 * start day, whether thresholds are editable and the list of region defaults from that dictionary.
 */
package com.ixvoza.usagemanger.parsers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SettingsParser extends PListParser {

	private static final String BILLINGSTARTDATE = "BillingStartDate";
	private static final String THRESHOLDSEDITABLE = "ThresholdsEditable";
	private static final String REGIONDEFAULTS = "RegionDefaults";
	private HashMap<String, Object> result;

	public SettingsParser() {
	}

	/**
	 * Must be called before the getters. It relies on the parse yielding at least one dictionary.
	 */
	public void parseSettings(InputStream input) {
		List<HashMap<String, Object>> parsed = super.parse(input, false);
		result = (parsed.get(0));
	}

	public int getItemCount() {
		return (result.size() + 1);
	}

	/**
	 * Returns null when the key is absent.
	 */
	public Boolean getThresholdsEditable() {
		return (Boolean) result.get(THRESHOLDSEDITABLE);
	}
	
	public Integer getBillingStartDate() {
		return (Integer) result.get(BILLINGSTARTDATE);
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<RegionDefault> getDefaults() {
		ArrayList<RegionDefault> ret = new ArrayList<RegionDefault>();
		List<HashMap<String, Object>> defaults = (List<HashMap<String, Object>>) result.get(REGIONDEFAULTS);
		Iterator<HashMap<String, Object>> iterator = defaults.iterator();
		while (iterator.hasNext()) {
			HashMap<String, Object> dict = iterator.next();
			RegionDefault regionDefault = new RegionDefault(dict); 
			ret.add(regionDefault);
		}
		return ret;
	}
}
