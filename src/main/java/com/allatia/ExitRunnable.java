/*
 * Does nothing but finish the activity it holds, on whichever thread runs it.
 */
package com.allatia;

/**
 * Closes the activity on the UI thread once the engine's loop has ended.
 */
final class ExitRunnable implements Runnable {
	private JNexusInterface jni;

	ExitRunnable(JNexusInterface jni) {
		this.jni = jni;
	}

	public final void run() {
		jni.finish();
	}
}
