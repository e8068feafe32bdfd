/*
 * UI-thread callers change flags under the manager's monitor and call notifyAll; most then wait
 * until the render thread has acted or exited. guardedRun waits in that monitor until it is
 * unpaused, has a usable surface of non-zero size and has something to draw. It creates the
 * context and surface as needed, then leaves the monitor to call the renderer. Releases go
 * surface, then context, then display, and the context is held only while GLThreadManager grants
 * it.
 */
package com.allatia;

import android.opengl.GLDebugHelper;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Render thread of a JNexusSurfaceView. It owns the EGL display, context and surface, and calls the
 * RenderListener with its context current. All its state is guarded by the shared
 * GLThreadManager's monitor, on which it and the UI thread wait and notify.
 * It does not swap by itself: the engine presents a frame through swapBuffers.
 */
final class GLThread extends Thread {
	/** Set by GLThreadManager.threadExiting. */
	boolean exited;

	private final JNexusSurfaceView view;
	private final RenderListener renderer;
	/**
	 * Static and shared, so every GLThread and every view's UI calls use this one monitor.
	 */
	private final GLThreadManager manager = JNexusSurfaceView.glThreadManager;

	private boolean shouldExit;
	private boolean requestPaused;
	private boolean paused;
	private boolean hasSurface;
	/**
	 * Set when the factory gives no surface; rendering stays blocked until surfaceCreated clears
	 * it.
	 */
	private boolean surfaceBad;
	private boolean shouldReleaseEglContext;
	/**
	 * Starts true so that the first frame also calls onSurfaceChanged.
	 */
	private boolean sizeChanged = true;
	/**
	 * Set once a frame at the requested size has been drawn; onWindowResize waits on it.
	 */
	private boolean renderComplete;
	private int width;
	private int height;
	/**
	 * Any other mode, such as 0, draws only when the size or the surface changes.
	 */
	private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

	private EGL10 egl;
	private EGLDisplay display;
	private EGLConfig config;
	private EGLContext context;
	private EGLSurface surface;
	private GL10 gl;

	GLThread(JNexusSurfaceView view, RenderListener renderer) {
		this.view = view;
		this.renderer = renderer;
	}

	@Override
	public void run() {
		setName("GLThread " + getId());
		try {
			// The wait calls throw this when the thread is interrupted; the only effect is to end
			// the loop.
			guardedRun();
		} catch (InterruptedException e) {
			// asked to end
		} finally {
			// Cleanup also runs after a RuntimeException from EGL setup; threadExiting sets
			// exited, which every waiting UI method checks.
			synchronized (manager) {
				releaseSurface();
				releaseContext();
				terminate();
				manager.threadExiting(this);
			}
		}
	}

	private void guardedRun() throws InterruptedException {
		while (true) {
			// These are filled under the monitor and read after it, so the renderer calls see one
			// consistent size.
			boolean created = false;
			boolean changed = false;
			int w = 0;
			int h = 0;
			synchronized (manager) {
				while (true) {
					// Exit takes precedence over every other request.
					if (shouldExit) {
						return;
					}
					if (shouldReleaseEglContext) {
						releaseSurface();
						releaseContext();
						// Cleared after acting, so one request causes one release.
						shouldReleaseEglContext = false;
					}
					if (paused != requestPaused) {
						paused = requestPaused;
						// Wakes onPause or onResume, which wait for paused to match their request.
						manager.notifyAll();
					}
					if (paused) {
						releaseSurface();
						// The context survives a pause only if the view asks to preserve it and
						// the manager allows GLES use.
						if (!view.preserveEglContext || !manager.canUseGles()) {
							releaseContext();
						}
						if (!manager.isGlesSupported()) {
							terminate();
						}
					}
					// Reached after surfaceDestroyed; the notify in releaseSurface lets that call
					// return.
					if (!hasSurface) {
						releaseSurface();
					}

					// For example, in mode 0 with an unchanged size the thread waits here instead
					// of redrawing.
					if (!paused && hasSurface && !surfaceBad && width > 0 && height > 0
							&& (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY || sizeChanged)) {
						if (context == null) {
							// Another thread holds the context grant; this one waits, then
							// rechecks everything from the top.
							if (!manager.tryAcquire(this)) {
								manager.wait();
								continue;
							}
							startEgl();
							created = true;
						}
						if (surface == null) {
							if (!createSurface()) {
								// Waits for the next surface event.
								surfaceBad = true;
								// Wakes onWindowResize, which stops waiting once surfaceBad is
								// set.
								manager.notifyAll();
								continue;
							}
							created = true;
							// A new surface always gets onSurfaceChanged, even at the same size.
							sizeChanged = true;
						}
						if (sizeChanged) {
							changed = true;
							w = width;
							h = height;
							// Cleared before drawing, so a resize during the frame sets it again
							// and causes another pass.
							sizeChanged = false;
						}
						break;
					}
					manager.wait();
				}
			}

			// The renderer calls run outside the monitor, so UI methods can set flags while a
			// frame draws.
			if (created) {
				renderer.onSurfaceCreated(gl);
			}
			if (changed) {
				renderer.onSurfaceChanged(gl, w, h);
			}
			renderer.onDrawFrame(gl);
			if (changed) {
				synchronized (manager) {
					// If the size changed during the frame, for example 480x800 drawn while
					// 800x480 was requested, the waiter keeps waiting for the next pass.
					if (w == width && h == height) {
						renderComplete = true;
						manager.notifyAll();
					}
				}
			}
		}
	}

	private void startEgl() {
		// The display and config are kept when only the context is released, so they are set up
		// once until terminate.
		if (display == null) {
			egl = (EGL10) EGLContext.getEGL();
			display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			if (display == EGL10.EGL_NO_DISPLAY) {
				display = null;
				throw eglFailure("eglGetDisplay");
			}
			if (!egl.eglInitialize(display, new int[2])) {
				throw eglFailure("eglInitialize");
			}
			config = view.configChooser.chooseConfig(egl, display);
		}
		context = view.contextFactory.createContext(egl, display, config);
		if (context == null || context == EGL10.EGL_NO_CONTEXT) {
			// Reset to null so that cleanup does not try to destroy it.
			context = null;
			throw eglFailure("createContext");
		}

		// When glSource is set, it supplies the GL object instead of the context.
		gl = (GL10) (view.glSource != null ? view.glSource.getGL() : context.getGL());
		if (view.debugFlags != 0) {
			// Only the CONFIG_CHECK_GL_ERROR bit of debugFlags is passed on, and a LogWriter is
			// attached only when DEBUG_LOG_GL_CALLS is set.
			gl = (GL10) GLDebugHelper.wrap(gl, view.debugFlags & GLDebugHelper.CONFIG_CHECK_GL_ERROR,
					(view.debugFlags & GLSurfaceView.DEBUG_LOG_GL_CALLS) != 0 ? new LogWriter() : null);
		}
		manager.checkGLES(gl);
	}

	/** False when the factory gave no surface. */
	private boolean createSurface() {
		surface = view.surfaceFactory.createWindowSurface(egl, display, config, view.getHolder());
		if (surface == null || surface == EGL10.EGL_NO_SURFACE) {
			surface = null;
			return false;
		}
		// Binds the context to this thread on the new surface; a failure throws into run's
		// cleanup.
		if (!egl.eglMakeCurrent(display, surface, surface, context)) {
			throw eglFailure("eglMakeCurrent");
		}
		return true;
	}

	/**
	 * Returns the exception rather than throwing it, so callers write throw and the compiler sees
	 * the branch end.
	 */
	private RuntimeException eglFailure(String call) {
		return new RuntimeException(call + " failed: " + JNexusSurfaceView.eglErrorString(egl.eglGetError()));
	}

	/** Called holding the manager's monitor; wakes surfaceDestroyed. */
	private void releaseSurface() {
		if (surface != null) {
			// Unbinds first, so the surface is not current when it is destroyed.
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			view.surfaceFactory.destroyWindowSurface(egl, display, surface);
			surface = null;
			manager.notifyAll();
		}
	}

	private void releaseContext() {
		if (context != null) {
			view.contextFactory.destroyContext(egl, display, context);
			context = null;
			// Hands the context grant back so that a waiting thread's tryAcquire can succeed.
			manager.releaseThread(this);
		}
	}

	private void terminate() {
		if (display != null) {
			egl.eglTerminate(display);
			display = null;
		}
	}

	/** Presents the frame; on the render thread, from the engine's SwapBuffers. */
	void swapBuffers() {
		// surface changes only on this thread, so from the render thread it is stable; null means
		// there is no frame to present.
		EGLSurface current = surface;
		if (current != null && !egl.eglSwapBuffers(display, current)
				&& egl.eglGetError() == EGL11.EGL_CONTEXT_LOST) {
			requestReleaseEglContext();
		}
	}

	void setRenderMode(int renderMode) {
		synchronized (manager) {
			this.renderMode = renderMode;
			manager.notifyAll();
		}
	}

	int getRenderMode() {
		synchronized (manager) {
			return renderMode;
		}
	}

	void surfaceCreated() {
		synchronized (manager) {
			hasSurface = true;
			// Clearing the flag gives the new surface a fresh createSurface attempt.
			surfaceBad = false;
			manager.notifyAll();
		}
	}

	void surfaceDestroyed() {
		synchronized (manager) {
			hasSurface = false;
			manager.notifyAll();
			// Returns only once the render thread has released the surface or has exited.
			while (!exited && surface != null) {
				waitOnManager();
			}
		}
	}

	void onPause() {
		synchronized (manager) {
			requestPaused = true;
			manager.notifyAll();
			// Returns once the render thread has acknowledged the pause or has exited.
			while (!exited && !paused) {
				waitOnManager();
			}
		}
	}

	void onStop() {
		synchronized (manager) {
			// Set before pausing so the render thread releases the context on the same wake; the
			// nested synchronized on the same monitor is reentrant.
			shouldReleaseEglContext = true;
			onPause();
		}
	}

	void onResume() {
		synchronized (manager) {
			requestPaused = false;
			manager.notifyAll();
			while (!exited && paused) {
				waitOnManager();
			}
		}
	}

	void onWindowResize(int w, int h) {
		synchronized (manager) {
			width = w;
			height = h;
			sizeChanged = true;
			renderComplete = false;
			manager.notifyAll();
			// Waits for the first frame at the new size, unless no frame can come because the
			// thread is paused, has no surface, has a bad surface or has exited.
			while (!exited && !paused && hasSurface && !surfaceBad && !renderComplete) {
				waitOnManager();
			}
		}
	}

	void requestExitAndWait() {
		synchronized (manager) {
			shouldExit = true;
			manager.notifyAll();
			// Blocks until run's cleanup has released EGL.
			while (!exited) {
				waitOnManager();
			}
		}
	}

	void requestReleaseEglContext() {
		synchronized (manager) {
			shouldReleaseEglContext = true;
			manager.notifyAll();
		}
	}

	/** Waits on the manager's monitor; an interrupt is kept for the caller. */
	private void waitOnManager() {
		try {
			manager.wait();
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of throwing, so the caller's loop rechecks its
			// condition.
			Thread.currentThread().interrupt();
		}
	}
}
