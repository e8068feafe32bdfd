/*
 * onSurfaceCreated follows a new context or surface, onSurfaceChanged follows a new size or
 * surface, and onDrawFrame runs on every pass.
 */
package com.allatia;

import javax.microedition.khronos.opengles.GL10;

/**
 * Called by the GL thread with its context current.
 */
public interface RenderListener {
	void onSurfaceCreated(GL10 gl);
	void onSurfaceChanged(GL10 gl, int width, int height);
	void onDrawFrame(GL10 gl);
}
