/*
 * Ends the whole app when the dialog it listens to is cancelled, by killing its own process.
 */
package com.allatia;

import android.content.DialogInterface;

final class CancelKillListener implements DialogInterface.OnCancelListener {
	private JNexusInterface jni;
	
	CancelKillListener(JNexusInterface jni) {
		this.jni = jni;
	}
		
	public final void onCancel(DialogInterface dialog) {
		  
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
