/*
 * Replaces a single method of ShadowActivity and keeps the rest of its behaviour, so every
 * activity in these tests gets Android's argument-aware dialog handling.
 */
package com.allatia;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's own showDialog(int, Bundle) calls onCreateDialog(int) and drops the arguments,
 * which Android hands to onCreateDialog(int, Bundle); this runs Android's own showDialog instead,
 * so the activity's dialogs are made as on a device. Named in robolectric.properties.
 */
@Implements(Activity.class)
public class RealShowDialogShadow extends ShadowActivity {
	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		// Calling realActivity.showDialog here would route back into this shadow and recurse. The
		// reflector with @Direct instead invokes Activity's own body on the real activity.
		return reflector(ActivityDialogs.class, realActivity).showDialog(id, args);
	}

	/**
	 * Accessor that Robolectric's reflector binds to Activity, so that Activity's methods can be
	 * called by signature.
	 */
	@ForType(Activity.class)
	interface ActivityDialogs {
		@Direct
		boolean showDialog(int id, Bundle args);
	}
}
