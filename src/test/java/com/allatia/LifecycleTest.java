/*
 * Drives JNexusInterface through Robolectric and checks what reaches the engine at launch, per
 * frame, on the back key and on pause, resume and stop. It reads two things: the call lines that
 * EngineLog.takeCalls collects, and the static fields of the FlurryAgent stub. Each test drains
 * takeCalls before acting, so its assertions see only the calls made after that point.
 */
package com.allatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Launch, frames, and pause/resume/stop, through the activity as the launcher
 * starts it. The launch test prints what the engine received; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
	@Test
	public void launchSetsUpTheEngine() {
		EngineLog.takeCalls();
		JNexusInterface activity = Robolectric.buildActivity(JNexusInterface.class).setup().get();
		String calls = EngineLog.takeCalls();
		System.out.print("Calls the engine received at launch:\n" + calls);

		// The trailing newline makes the match end at the path, so a longer path that starts with
		// the files directory would not pass.
		assertTrue(calls.contains("androidsetpath " + activity.getFilesDir().getAbsolutePath() + "\n"));
		assertTrue(calls.contains("androidsetscreentype 2\n"));
		assertTrue(calls.contains("setassetmanager set\n"));
		assertEquals("true", activity.readConfig("apprater.enabled"));
		assertEquals("5", activity.readConfig("apprater.launchesuntilprompt"));
		// A key absent from the config reads as an empty string, not null.
		assertEquals("", activity.readConfig("missing.key"));
		assertEquals("ALLATIADEMOAPPID", FlurryAgent.sessionAppId);
		assertTrue(activity.surfaceView.isAttachedToWindow());
	}

	@Test
	public void framesInitThenLoopUntilBack() {
		JNexusInterface activity = Robolectric.buildActivity(JNexusInterface.class).setup().get();
		FlurryAgent.events.clear();
		EngineLog.takeCalls();

		activity.onSurfaceChanged(null, 480, 800);
		activity.onSurfaceChanged(null, 800, 480);
		// Only one device-info event is logged across both size changes, and it carries the later
		// 800x480 size.
		assertEquals(1, FlurryAgent.events.size());
		assertTrue(FlurryAgent.events.get(0), FlurryAgent.events.get(0).startsWith("DEVICE_INFO_ONCE "));
		assertTrue(FlurryAgent.events.get(0).contains("Resolution=800x480"));

		activity.onDrawFrame(null);
		activity.onDrawFrame(null);
		// The first frame initialises the engine with the last surface size, and later frames only
		// run the loop.
		assertEquals("androidinit 800 480\nandroidnativeloop\n", EngineLog.takeCalls());

		// Restricted input mode makes the keyguard report itself locked, which the engine later
		// sees as userpresent 0.
		shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		activity.onDrawFrame(null);
		assertTrue(activity.isFinishing());
		// The back key (keycode 4), the keyguard state and one more loop step reach the engine in
		// that order.
		assertEquals("androidkeyinput 4 1\nuserpresent 0\nandroidnativeloop\n", EngineLog.takeCalls());

		activity.onDrawFrame(null);
		// Once the activity is finishing, frames no longer reach the engine.
		assertEquals("", EngineLog.takeCalls());
	}

	@Test
	public void pauseResumeAndStopReachTheEngine() {
		ActivityController<JNexusInterface> controller = Robolectric.buildActivity(JNexusInterface.class).setup();
		// The parent of the surface view is the root whose visibility follows pause and resume.
		View root = (View) controller.get().surfaceView.getParent();
		EngineLog.takeCalls();

		controller.pause();
		assertEquals(View.GONE, root.getVisibility());
		controller.resume();
		assertEquals(View.VISIBLE, root.getVisibility());
		// Each pause and each resume sends one setpaused call: 1 on pause, then 0 on resume.
		assertEquals("setpaused 1\nsetpaused 0\n", EngineLog.takeCalls());

		controller.pause().stop();
		assertEquals("setpaused 1\nsetstopped 1\n", EngineLog.takeCalls());
		// Stopping after a pause adds setstopped and ends the Flurry session.
		assertNull(FlurryAgent.sessionAppId);
	}
}
