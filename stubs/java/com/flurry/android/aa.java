package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry SDK's session starter (see FlurryAgent).
 */
public final class aa {
	public static void a(Context context, String appId) {
		FlurryAgent.sessionAppId = appId;
	}
}
