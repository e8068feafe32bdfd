package com.allatia;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Creates and destroys EGL window surfaces on the given native window, with no extra attributes.
 */
final class DefaultWindowSurfaceFactory implements WindowSurfaceFactory {
    public final EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display,
            EGLConfig config, Object nativeWindow) {
    	EGLSurface result = null;
    	
        // An IllegalArgumentException from creation is swallowed, so callers get null and must
        // check for it.
        try {
            result = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
        } catch (IllegalArgumentException e) {
        }
        
        return result;
    }

    public final void destroyWindowSurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
        egl.eglDestroySurface(display, surface);
    }
}
