/*
 * Each cancel builds a new ACTION_DOWN event and hands it to onKeyDown with the same key code; no
 * key-up is sent.
 */
package com.allatia;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Cancelling answers the engine's question (dialog 3) as the key KEYCODE_N, through the activity's key path.
 */
final class DismissListener implements DialogInterface.OnCancelListener {
	private JNexusInterface jni;

	DismissListener(JNexusInterface jni) {
		this.jni = jni;
	}

	public final void onCancel(DialogInterface dialog) {
		jni.onKeyDown(KeyEvent.KEYCODE_N, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_N));
	}
}
