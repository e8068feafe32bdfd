/*
 * Robolectric has no EGL, so the first test only drives the thread's flag handshakes. It checks
 * that with no surface every UI call returns and the thread goes back to waiting, and that
 * detaching and attaching replace the thread. The second test feeds ComponentSizeChooser a
 * hand-written EGL10 whose configs carry fixed sizes and checks which config wins.
 */
package com.allatia;

import static org.junit.Assert.*;

import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The render thread, on what runs without EGL (Robolectric has none), through the
 * activity's own view; and the config choice it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class GLThreadTest {
	/**
	 * Polls up to 500 times at 10 ms, 5 seconds in all; WAITING means the thread sits in an
	 * untimed manager.wait.
	 */
	private static void awaitWaiting(Thread thread) throws InterruptedException {
		for (int i = 0; i < 500 && thread.getState() != Thread.State.WAITING; i++) {
			Thread.sleep(10);
		}
		assertEquals(Thread.State.WAITING, thread.getState());
	}

	@Test
	public void threadWaitsForASurfaceAndSurvivesPauseStopDetachAndAttach() throws InterruptedException {
		// Launching the activity attaches the view and starts its render thread.
		JNexusSurfaceView view = Robolectric.buildActivity(JNexusInterface.class).setup().get().surfaceView;
		GLThread first = view.glThread;
		// With no surface the loop can never render, so it waits.
		awaitWaiting(first);

		// Pause and resume return because the thread acknowledges each change.
		view.onPause();
		view.onResume();
		// Stop adds a context release request; with no context there is nothing to release.
		view.onStop();
		view.onResume();
		// Returns at once because there is no surface to draw the new size on.
		view.glThread.onWindowResize(800, 480);
		view.swapBuffers();
		awaitWaiting(first);

		// Set on the old thread to check that the new one starts with it.
		first.setRenderMode(0);
		ViewGroup root = (ViewGroup) view.getParent();
		root.removeView(view);
		// Asserted straight after removal, so detaching must wait for the thread to exit.
		assertTrue(first.exited);
		assertEquals(Thread.State.TERMINATED, first.getState());

		root.addView(view);
		// Attaching starts a new thread instead of reusing the ended one.
		assertNotSame(first, view.glThread);
		assertEquals(0, view.glThread.getRenderMode());
		awaitWaiting(view.glThread);
	}

	/** An EGL config with the given red, green, blue, alpha, depth and stencil sizes. */
	private static final class Config extends EGLConfig {
		/**
		 * Keyed by EGL attribute constant and read by eglGetConfigAttrib.
		 */
		final Map<Integer, Integer> sizes = new HashMap<Integer, Integer>();

		Config(int r, int g, int b, int a, int depth, int stencil) {
			sizes.put(EGL10.EGL_RED_SIZE, r);
			sizes.put(EGL10.EGL_GREEN_SIZE, g);
			sizes.put(EGL10.EGL_BLUE_SIZE, b);
			sizes.put(EGL10.EGL_ALPHA_SIZE, a);
			sizes.put(EGL10.EGL_DEPTH_SIZE, depth);
			sizes.put(EGL10.EGL_STENCIL_SIZE, stencil);
		}
	}

	/**
	 * An EGL whose eglChooseConfig offers these configs. A class, not a Proxy: a Proxy would
	 * initialise EGL10, whose EGLImpl has no natives here.
	 */
	private static final class ConfigListEgl implements EGL10 {
		private final Config[] configs;

		ConfigListEgl(Config... configs) {
			this.configs = configs;
		}

		/**
		 * With out null only the count is written, as in a count-then-fill call pair; otherwise
		 * every config is copied, whatever size says.
		 */
		public boolean eglChooseConfig(EGLDisplay d, int[] spec, EGLConfig[] out, int size, int[] count) {
			if (out != null) {
				System.arraycopy(configs, 0, out, 0, configs.length);
			}
			count[0] = configs.length;
			return true;
		}

		public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) {
			Integer size = ((Config) config).sizes.get(attribute);
			// Attributes not in the map read as 0.
			value[0] = size == null ? 0 : size;
			return true;
		}

		/**
		 * Only the two methods above return data; every other method is inert.
		 */
		public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
		public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
		public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
		public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
		public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
		public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
		public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] count) { return false; }
		public EGLContext eglGetCurrentContext() { return null; }
		public EGLDisplay eglGetCurrentDisplay() { return null; }
		public EGLSurface eglGetCurrentSurface(int which) { return null; }
		public EGLDisplay eglGetDisplay(Object nativeDisplay) { return null; }
		public int eglGetError() { return EGL10.EGL_SUCCESS; }
		public boolean eglInitialize(EGLDisplay d, int[] version) { return false; }
		public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) { return false; }
		public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
		public String eglQueryString(EGLDisplay d, int name) { return null; }
		public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
		public boolean eglReleaseThread() { return false; }
		public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglTerminate(EGLDisplay d) { return false; }
		public boolean eglWaitGL() { return false; }
		public boolean eglWaitNative(int engine, Object bindTarget) { return false; }
	}

	@Test
	public void configChoicePrefersRgba8888AndKeepsDepthAndStencilMinimums() {
		JNexusSurfaceView view = Robolectric.buildActivity(JNexusInterface.class).setup().get().surfaceView;
		Config rgb565 = new Config(5, 6, 5, 0, 0, 0);
		Config rgba8888 = new Config(8, 8, 8, 8, 0, 0);
		// rgb565 comes first in the list, so the result shows a preference, not list order.
		assertSame(rgba8888, view.configChooser.chooseConfig(new ConfigListEgl(rgb565, rgba8888), null));

		// Requests 5/6/5 colour with minimums of depth 16 and stencil 8.
		ConfigChooser withDepthAndStencil = new ComponentSizeChooser(view, 5, 6, 5, 0, 16, 8);
		Config deep565 = new Config(5, 6, 5, 0, 16, 8);
		// The first config lacks stencil and the second lacks depth, so the 5/6/5 config wins
		// despite the larger colour sizes of the others.
		assertSame(deep565, withDepthAndStencil.chooseConfig(new ConfigListEgl(
				new Config(8, 8, 8, 8, 24, 0), new Config(8, 8, 8, 8, 0, 8), deep565), null));

		try {
			// No config reaches depth 16, so the chooser throws.
			withDepthAndStencil.chooseConfig(new ConfigListEgl(rgba8888), null);
			fail("no config meets the depth minimum");
		} catch (IllegalArgumentException expected) {
		}
	}
}
