/*
 * Read-only view over one parsed plist dict, giving access to its country name, code and MCC
 * string list by key. A missing key yields null, and a value of the wrong type throws
 * ClassCastException on read.
 */
package com.ixvoza.usagemanger.parsers;

import java.util.ArrayList;
import java.util.HashMap;

public class Country {

	private static final String COUNTRY_NAME = "countryName";
	private static final String COUNTRY_CODE = "countryCode";
	private static final String MCC = "MCC";

	HashMap<String, Object> dict;

	public String getCountryCode() {
		return (String) dict.get(COUNTRY_CODE);
	}

	public String getCountryName() {
		return (String) dict.get(COUNTRY_NAME);
	}

	public ArrayList<String> getMCC() {
		return (ArrayList<String>) dict.get(MCC);
	}

	public Country(HashMap<String, Object> dictionary) {
		this.dict = dictionary;
	}

}
