/*
 * Calls into an extension by string name and params, with attach and detach hooks.
 */
package com.allatia;

public interface ExtensionHandler {
 	String CallExtension(Object target, String method, String params);
 	
 	void onAttach(JNexusInterface jni);
 	void onDetach(JNexusInterface jni);
}
