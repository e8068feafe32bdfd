/*
 * Keeps the session id and each event's parameter map in static fields shared by every caller.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK, which this build does not have: it sends nothing, it
 * records the session and the events it is given, for the tests to read.
 */
public final class FlurryAgent {
	/** The app id of the running session, or null when none runs. */
	public static String sessionAppId;
	/** Each logged event as "name {key=value, ...}". */
	public static final List<String> events = new ArrayList<String>();

	public static void onStartSession(Context context, String appId) {
		sessionAppId = appId;
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		events.add(eventId + " " + parameters);
	}

	public static void onEndSession(Context context) {
		sessionAppId = null;
	}
}
