/*
 * Parses plist XML with android.sax element listeners into HashMaps. Each dict under plist, or
 * under plist/array when withArray is set, becomes one map. A key's text is saved, and the next
 * string, integer, true or false value is stored under it. An array inside such a dict collects
 * nested dicts, and each nested dict may hold arrays of strings. Parsing state lives in static
 * fields, so every call shares it.
 */
package com.ixvoza.usagemanger.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PListParser {

	private static final String PLIST = "plist";
	private static final String ARRAY = "array";
	private static final String KEY = "key";
	private static final String DICT = "dict";
	private static final String STRING = "string";
	private static final String INTEGER = "integer";
	private static final String FALSE = "false";
	private static final String TRUE = "true";

	/**
	 * Static state shared by all instances and calls. The stacks hold the enclosing dict and key
	 * while a nested dict is being filled.
	 */
	private static Stack<HashMap<String, Object>> distStack = new Stack<HashMap<String, Object>>();
	private static Stack<String> keyStack = new Stack<String>();
	private static HashMap<String, Object> dist;
	private static ArrayList<HashMap<String, Object>> distArray;
	private static String key;
	private static ArrayList<String> stringArray;

	protected List<HashMap<String, Object>> parse(InputStream is,
			boolean withArray) {

		ArrayList<HashMap<String, Object>> dists = new ArrayList<HashMap<String, Object>>();

		RootElement root = new RootElement(PLIST);
		
		Element document = null;
		
		// With withArray set, the dicts must sit inside plist/array, and requireChild makes that
		// array mandatory.
		if (withArray){
			 document = root.requireChild(ARRAY);
		}

		Element distItem;
		if (document != null){
			distItem = document.getChild(DICT);
		}else {
			distItem = root.getChild(DICT);
		}
		
		distItem.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				
				// Each top-level dict starts a fresh map, which replaces the previous one in dist.
				dist = new HashMap<String, Object>();

			}

		});



		
// Scalar values directly inside the top-level dict.
listernKeyString(distItem);
		

		// When such an array ends, key holds the array's own key again, because each nested dict
		// pops it back when it ends.
		distItem.getChild(ARRAY).setStartElementListener(
				new StartElementListener() {
					@Override
					public void start(Attributes attributes) {
						
						distArray = new ArrayList<HashMap<String, Object>>();

					}

				});
		
		distItem.getChild(ARRAY).setEndElementListener(
				new EndElementListener() {
					@Override
					public void end() {
						
						dist.put(key, distArray);

					}

				});

		

		// nested dicts save the enclosing dict and key until they end
		distItem.getChild(ARRAY).getChild(DICT)
				.setStartElementListener(new StartElementListener() {
					@Override
					public void start(Attributes attributes) {
						if (dist != null) {
							distStack.push(dist);
							keyStack.push(key);
						}
						dist = new HashMap<String, Object>();

					}

				});
		
		// Nested dicts get the scalar listeners plus string-array handling. Top-level dicts get no
		// string-array handling.
		listernKeyString(distItem.getChild(ARRAY).getChild(DICT));
		listernStringArray(distItem.getChild(ARRAY).getChild(DICT));

		distItem.getChild(ARRAY).getChild(DICT)
				.setEndElementListener(new EndElementListener() {
					@Override
					public void end() {
						// Stores the finished nested map, then restores the parent map and key for
						// the siblings that follow.
						distArray.add(dist);
						
						if (!distStack.empty())
							dist = distStack.pop();
						if (!keyStack.empty())
							key = keyStack.pop();
					
		
					}

				});

		final ArrayList<HashMap<String, Object>> list = dists;
		// Each completed top-level dict is appended, in document order.
		distItem.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				list.add(dist);
			

			}

		});

		try {
			// Input is read as UTF-8. Any exception, such as a non-numeric integer element, prints
			// a stack trace and makes the result null.
			Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (SAXException e) {
			e.printStackTrace();
			dists = null;
		} catch (Exception e) {
			e.printStackTrace();
			dists = null;
		}
		return dists;

	}

	/**
	 * A value is stored under the most recent key element, so a key must come before its value. A
	 * repeated key overwrites the earlier value in the same map.
	 */
	private static void listernKeyString(Element distItem) {
		distItem.getChild(KEY).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						
						key = body;

					}

				});
		
	

		distItem.getChild(STRING).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						dist.put(key, body);
					}

				});
	
		
		
		distItem.getChild(INTEGER).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						// The text must be a valid int. Otherwise NumberFormatException ends the
						// parse, and parse returns null.
						dist.put(key, new Integer(body));
					}

				});
		
		distItem.getChild(TRUE).setEndElementListener(
				new EndElementListener() {
					@Override
					public void end() {
						dist.put(key, new Boolean(true));
					}

				});
		
		distItem.getChild(FALSE).setEndElementListener(
				new EndElementListener() {
					@Override
					public void end() {
						dist.put(key, new Boolean(false));
					}

				});
		
	}

	/**
	 * Handles arrays of strings. For example, key MCC followed by an array of strings a and b
	 * gives the entry MCC -> [a, b]. The list is stored under the current key when the array
	 * closes.
	 */
	private static void listernStringArray(Element distItem) {
		
	
		distItem.getChild(ARRAY).setStartElementListener(
				new StartElementListener() {
					@Override
					public void start(Attributes attributes) {
						
						stringArray = new ArrayList<String>();

					}

				});
		
		distItem.getChild(ARRAY).setEndElementListener(
				new EndElementListener() {
					@Override
					public void end() {
						
						dist.put(key, stringArray);

					}

				});
		
		distItem.getChild(ARRAY).getChild(STRING).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						stringArray.add(body);
					}

				});
	
	}

}
