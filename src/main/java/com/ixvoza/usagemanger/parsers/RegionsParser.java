/*
 * Exposes a parsed plist list of region dictionaries by position. Position 0 is a built-in
 * "Domestic" entry that uses the default settings name, and each later position n reads parsed
 * dictionary n-1. getCountries looks a region up by name across those positions.
 */
package com.ixvoza.usagemanger.parsers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RegionsParser extends PListParser {

	private static final String REGION_NAME = "RegionName";
	private static final String REGION_SETTINGS_FILE_NAME = "RegionSettingsFileName";
	private static final String COUNTRIES = "Countries";
	private static final String DEFAULTSETTINGS = "defaultsettings";
	private List<HashMap<String, Object>> result;
	public RegionsParser() {}

	/**
	 * Must run before any getter, since result stays null until then.
	 */
	public void parseRegions(InputStream input) {
		result = super.parse(input, true);
	}

	/**
	 * The count includes the built-in entry, so 3 parsed dictionaries give 4.
	 */
	public int getItemCount() {
		return (result.size()+1);
	}

	public String getRegionSettingsFileName(int location) {
		if (location == 0)
			return DEFAULTSETTINGS;
		else
			return (String) result.get(location - 1).get(REGION_SETTINGS_FILE_NAME);
	}

	public String getRegionName(int location) {
		String ret = null;
		if (location == 0)
			ret = "Domestic";
		else
			ret = (String) result.get(location - 1).get(REGION_NAME);
		return ret;
	}

	@SuppressWarnings("unchecked")
	public ArrayList<Country> getCountries(String region) {
		ArrayList<Country> ret = null;
		for (int index = 1; index < getItemCount(); index++) {
			String regionI = getRegionName(index);
			if (region.equals(regionI)) {
				ArrayList<HashMap<String, Object>> countries = (ArrayList<HashMap<String, Object>>) result.get(index - 1).get(COUNTRIES);
				ret = new ArrayList<Country>();
				if (countries != null) {
					Iterator<HashMap<String, Object>> iterator = countries.iterator();
					while (iterator.hasNext()) {
						HashMap<String, Object> dict = iterator.next();
						ret.add(new Country(dict));
					}
				}
				break;
			}
		}
		return ret;
	}
}
