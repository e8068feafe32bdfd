/*
 * Starts a FlurryAgent session with the app id read from config, and marks the manager's session
 * as started only if that succeeds.
 */
package com.allatia;

final class FlurryStarter implements Runnable {
    private FlurryManager manager;
    private JNexusInterface jni;
    
	FlurryStarter(FlurryManager manager, JNexusInterface jni) {
		this.manager = manager;
		this.jni = jni;
	}
	
	public final void run() {
		try {
			String appid = jni.readConfig("flurry.appid");
            // An empty id skips the session. Any exception, including one from a null id, is
            // swallowed and leaves the flag false.
            if (appid.length() > 0) {
                com.flurry.android.FlurryAgent.onStartSession(jni, appid);
                manager.sessionStarted = true;
            }
          } catch (Exception e) {    		
    		
          }
    }
}
