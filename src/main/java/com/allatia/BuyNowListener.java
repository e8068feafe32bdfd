/*
 * Handles the licence dialog's buy choice: it views the market URI built from the activity's
 * package, then finishes the activity.
 */
package com.allatia;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's store page, then closes the activity.
 */
final class BuyNowListener implements DialogInterface.OnClickListener {
	private JNexusInterface jni;

	BuyNowListener(JNexusInterface jni) {
		this.jni = jni;
	}

	public final void onClick(DialogInterface dialog, int which) {
		jni.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + jni.getPackageName())));
		jni.finish();
	}
}
