package com.allatia;

import android.content.DialogInterface;

/**
 * A dialog button handler that only finishes the activity; unlike BuyNowListener, it opens nothing
 * first.
 */
final class QuitListener implements DialogInterface.OnClickListener {
	private JNexusInterface jni;

	QuitListener(JNexusInterface jni) {
		this.jni = jni;
	}

	public final void onClick(DialogInterface dialog, int which) {
		jni.finish();
	}
}
