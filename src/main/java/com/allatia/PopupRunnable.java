/*
 * Carries the message from the calling thread into a Bundle for showDialog, which passes the args
 * to the activity's dialog creation for id 1.
 */
package com.allatia;

import android.os.Bundle;

/**
 * Shows the engine's warning (dialog 1) on the UI thread.
 */
final class PopupRunnable implements Runnable {
	private JNexusInterface jni;
	private String message;

	PopupRunnable(JNexusInterface jni, String message) {
		this.jni = jni;
		this.message = message;
	}

	public final void run() {
		Bundle args = new Bundle();
		args.putString("Message", message);
		jni.showDialog(1, args);
	}
}
