/*
 * Creates and destroys GLThread's context according to the view's glesVersion; a failed destroy
 * raises an exception carrying eglErrorString's text.
 */
package com.allatia;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Asks for the view's GLES version when one is set; with 0 the context gets no attributes.
 */
final class DefaultContextFactory implements EGLContextFactory {
	private JNexusSurfaceView view;

	DefaultContextFactory(JNexusSurfaceView view) {
		this.view = view;
	}

	public final EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
		// For glesVersion 2 the list is the client version 2, then EGL_NONE; it is passed only
		// when the version is non-zero.
		int[] attribList = { EGL14.EGL_CONTEXT_CLIENT_VERSION, view.glesVersion, EGL10.EGL_NONE };
		// With EGL_NO_CONTEXT as the share context, no objects are shared with other contexts.
		return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
				view.glesVersion != 0 ? attribList : null);
	}

	public final void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
		if (!egl.eglDestroyContext(display, context)) {
			throw new RuntimeException("eglDestroyContext failed: " + JNexusSurfaceView.eglErrorString(egl.eglGetError()));
		}
	}
}
