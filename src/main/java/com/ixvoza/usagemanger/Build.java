/*
 * Holds build-wide switches: a logging flag that starts from BuildConfig and can be turned off at
 * run time, a crash-report flag, and a crash-reporting ID parsed once from a raw resource and then
 * cached.
 */
package com.ixvoza.usagemanger;

import android.content.Context;

import com.ixvoza.usagemanger.parsers.HockeyKeysParser;

import java.io.InputStream;

public class Build {
	private static HockeyKeysParser parser;
	private static boolean needLogging = BuildConfig.needLogging;
	public static String getHockeyID(Context context) {
		if (parser == null) {
			parser = new HockeyKeysParser();
			InputStream stream = context.getResources().openRawResource(R.raw.hockey);
			parser.parseSettings(stream);
		}
		return parser.getLive();
	}

	public static void setNeedLogging(boolean needLogging) {
		Build.needLogging = needLogging;
	}

	public static boolean isNeedLogging() {
		return needLogging;
	}

	public static boolean isNeedCrashTest() {
		return BuildConfig.needCrashTest;
	}
}
