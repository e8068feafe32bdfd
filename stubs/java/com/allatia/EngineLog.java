/*
 * Loads the native library once, on the class's first use.
 */
package com.allatia;

/**
 * Stand-in tool, no part of the app: reads what the stand-in engine (stubs/native/engine.c)
 * recorded, a line "name arg arg ..." per call, for the tests and the start.
 */
public final class EngineLog {
	static {
		System.loadLibrary("native-activity");
	}

	/** The lines recorded since the last call, each ending in '\n'. */
	public static native String takeCalls();
}
