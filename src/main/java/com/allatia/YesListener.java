/*
 * Each click builds a new ACTION_DOWN event with KEYCODE_Y and passes it to onKeyDown; no matching
 * key-up is sent.
 */
package com.allatia;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Yes answers the engine's question (dialog 3) as the key KEYCODE_Y, through the activity's key path.
 */
final class YesListener implements DialogInterface.OnClickListener {
	private JNexusInterface jni;

	YesListener(JNexusInterface jni) {
		this.jni = jni;
	}

	public final void onClick(DialogInterface dialog, int which) {
		jni.onKeyDown(KeyEvent.KEYCODE_Y, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Y));
	}
}
