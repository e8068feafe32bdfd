/*
 * Each click builds a new ACTION_DOWN event and passes it to onKeyDown; no key-up follows,
 * matching what cancelling sends.
 */
package com.allatia;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * No answers the engine's question (dialog 3) as the key KEYCODE_N, through the activity's key path.
 */
final class NoListener implements DialogInterface.OnClickListener {
	private JNexusInterface jni;

	NoListener(JNexusInterface jni) {
		this.jni = jni;
	}

	public final void onClick(DialogInterface dialog, int which) {
		jni.onKeyDown(KeyEvent.KEYCODE_N, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_N));
	}
}
