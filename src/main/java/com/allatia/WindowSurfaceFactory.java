/*
 * GLThread passes the view's SurfaceHolder as nativeWindow; a null or EGL_NO_SURFACE result makes
 * the thread wait for the next surface event instead of failing.
 */
package com.allatia;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * JNexusSurfaceView uses DefaultWindowSurfaceFactory when no factory is set.
 */
public interface WindowSurfaceFactory {
    EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow);
    void destroyWindowSurface(EGL10 egl, EGLDisplay display, EGLSurface surface);
}
