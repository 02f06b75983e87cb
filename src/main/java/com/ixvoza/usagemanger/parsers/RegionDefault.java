/*
 * Typed accessor over one region's plist dict. Each getter reads a single key and casts it:
 * Integer for integer elements, Boolean for true/false elements. An absent key yields null, except
 * in isShowChangeCountryAlert, which falls back to false. Daily and monthly settings share one
 * layout: an enabled flag and its default, plus a threshold group and a repeat group. Each group
 * holds a min, max, interval, value and default value.
 */
package com.ixvoza.usagemanger.parsers;

import java.util.HashMap;

public class RegionDefault {

	/**
	 * The map passed to the constructor is held as is. getDict hands back that same map, so
	 * changes to it show up through every getter.
	 */
	HashMap<String, Object> dict;

	private static final String REGIONNAME = "RegionName";
	/**
	 * Key strings must match the plist exactly, spelling included.
	 */
	private static final String SHOWCHANGECONTRYALERT = "ShowChangeContryAlert";
	private static final String DAILYENABLED = "DailyEnabled";
	private static final String DAILYENABLEDDEFAULT = "DailyEnabledDefault";

	/**
	 * Daily threshold keys, each read as an Integer.
	 */
	private static final String DAILYTHRESHOLDMIN = "DailyThresholdMin";
	private static final String DAILYTHRESHOLDMAX = "DailyThresholdMax";
	private static final String DAILYTHRESHOLDINTERVAL = "DailyThresholdInterval";
	private static final String DAILYTHRESHOLDVALUE = "DailyThresholdValue";
	private static final String DAILYTHRESHOLDVALUEDEFAULT = "DailyThresholdValueDefault";

	/**
	 * Daily repeat keys, with the same min, max, interval, value and default layout as the
	 * threshold keys.
	 */
	private static final String DAILYREPEATMIN = "DailyRepeatMin";
	private static final String DAILYREPEATMAX = "DailyRepeatMax";
	private static final String DAILYREPEATINTERVAL = "DailyRepeatInterval";
	private static final String DAILYREPEATVALUE = "DailyRepeatValue";
	private static final String DAILYREPEATVALUEDEFAULT = "DailyRepeatValueDefault";

	private static final String MONTHLYENABLED = "MonthlyEnabled";
	private static final String MONTHLYENABLEDDEFAULT = "MonthlyEnabledDefault";

	/**
	 * Monthly threshold keys, laid out like the daily ones.
	 */
	private static final String MONTHLYTHRESHOLDMIN = "MonthlyThresholdMin";
	private static final String MONTHLYTHRESHOLDMAX = "MonthlyThresholdMax";
	private static final String MONTHLYTHRESHOLDINTERVAL = "MonthlyThresholdInterval";
	private static final String MONTHLYTHRESHOLDVALUE = "MonthlyThresholdValue";
	private static final String MONTHLYTHRESHOLDVALUEDEFAULT = "MonthlyThresholdValueDefault";

	/**
	 * Monthly repeat keys, laid out like the daily ones.
	 */
	private static final String MONTHLYREPEATMIN = "MonthlyRepeatMin";
	private static final String MONTHLYREPEATMAX = "MonthlyRepeatMax";
	private static final String MONTHLYREPEATINTERVAL = "MonthlyRepeatInterval";
	private static final String MONTHLYREPEATVALUE = "MonthlyRepeatValue";
	private static final String MONTHLYREPEATVALUEDEFAULT = "MonthlyRepeatValueDefault";

	public String getRegionName() {
		return (String) dict.get(REGIONNAME);
	}

	public boolean isShowChangeCountryAlert() {
		// Checks for null before the cast, so an absent key gives false instead of a failed
		// unboxing. A non-Boolean value still throws ClassCastException.
		return dict.get(SHOWCHANGECONTRYALERT) != null ? (Boolean) dict
				.get(SHOWCHANGECONTRYALERT) : false;
	}

	/**
	 * Returns the boxed Boolean, which may be null. A caller that unboxes it must handle an absent
	 * key.
	 */
	public Boolean getDailyEnabled() {
		return (Boolean) dict.get(DAILYENABLED);
	}

	public Boolean getDailyEnabledDefault() {
		return (Boolean) dict.get(DAILYENABLEDDEFAULT);
	}

	/**
	 * Integer values come from plist integer elements. A missing key gives null, not 0.
	 */
	public Integer getDailyThresholdMin() {
		return (Integer) dict.get(DAILYTHRESHOLDMIN);
	}

	public Integer getDailyThresholdMax() {
		return (Integer) dict.get(DAILYTHRESHOLDMAX);
	}

	public Integer getDailyThresholdInterval() {
		return (Integer) dict.get(DAILYTHRESHOLDINTERVAL);
	}

	public Integer getDailyThresholdValue() {
		return (Integer) dict.get(DAILYTHRESHOLDVALUE);
	}

	public Integer getDailyThresholdValueDefault() {
		return (Integer) dict.get(DAILYTHRESHOLDVALUEDEFAULT);
	}

	public Integer getDailyRepeatMin() {
		return (Integer) dict.get(DAILYREPEATMIN);
	}

	public Integer getDailyRepeatMax() {
		return (Integer) dict.get(DAILYREPEATMAX);
	}

	public Integer getDailyRepeatInterval() {
		return (Integer) dict.get(DAILYREPEATINTERVAL);
	}

	public Integer getDailyRepeatValue() {
		return (Integer) dict.get(DAILYREPEATVALUE);
	}

	public Integer getDailyRepeatValueDefault() {
		return (Integer) dict.get(DAILYREPEATVALUEDEFAULT);
	}

	public Boolean getMonthlyEnabled() {
		return (Boolean) dict.get(MONTHLYENABLED);
	}

	public Boolean getMonthlyEnabledDefault() {
		return (Boolean) dict.get(MONTHLYENABLEDDEFAULT);
	}

	public Integer getMonthlyThresholdMin() {
		return (Integer) dict.get(MONTHLYTHRESHOLDMIN);
	}

	public Integer getMonthlyThresholdMax() {
		return (Integer) dict.get(MONTHLYTHRESHOLDMAX);
	}

	public Integer getMonthlyThresholdInterval() {
		return (Integer) dict.get(MONTHLYTHRESHOLDINTERVAL);
	}

	public Integer getMonthlyThresholdValue() {
		return (Integer) dict.get(MONTHLYTHRESHOLDVALUE);
	}

	public Integer getMonthlyThresholdValueDefault() {
		return (Integer) dict.get(MONTHLYTHRESHOLDVALUEDEFAULT);
	}

	public Integer getMonthlyRepeatMin() {
		return (Integer) dict.get(MONTHLYREPEATMIN);
	}

	public Integer getMonthlyRepeatMax() {
		return (Integer) dict.get(MONTHLYREPEATMAX);
	}

	public Integer getMonthlyRepeatInterval() {
		return (Integer) dict.get(MONTHLYREPEATINTERVAL);
	}

	public Integer getMonthlyRepeatValue() {
		return (Integer) dict.get(MONTHLYREPEATVALUE);
	}

	public Integer getMonthlyRepeatValueDefault() {
		return (Integer) dict.get(MONTHLYREPEATVALUEDEFAULT);
	}

	public HashMap<String, Object> getDict() {
		return dict;
	}

	/**
	 * The map's keys are expected to use the constant names declared above.
	 */
	public RegionDefault(HashMap<String, Object> dictt) {
		this.dict = dictt;
	}

	@Override
	public String toString() {
		// Requires both DailyEnabled and MonthlyEnabled to be present, since both are unboxed. For
		// example, region X with daily true, min 5 and monthly false gives "Xdaily5"; with daily
		// false as well it gives "X ".
		return getRegionName()
				+ (getDailyEnabled() ? "daily" + getDailyThresholdMin() : " ")
				+ (getMonthlyEnabled() ? "monthly" + getMonthlyThresholdMin()
						: "");
	}
}
