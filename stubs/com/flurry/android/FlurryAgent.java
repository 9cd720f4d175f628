// Stand-in for the Flurry analytics SDK: sends nothing; with logging on, writes each session start
// and end and each event to the Android log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
	private static boolean logEnabled;

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void init(Context context, String apiKey) {}

	public static void onStartSession(Context context, String apiKey) {
		log("session start");
	}

	public static void onEndSession(Context context) {
		log("session end");
	}

	public static void logEvent(String event) {
		log("event: " + event);
	}

	public static void onEvent(String event) {
		logEvent(event);
	}

	private static void log(String line) {
		if (logEnabled) Log.i("FlurryAgent", line);
	}
}
