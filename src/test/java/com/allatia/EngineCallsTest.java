/*
 * A fresh activity per test drives keys, multi-touch and the named extensions through
 * CallExtension. It reads the results from the engine's call log through EngineLog.takeCalls, from
 * the intents and dialogs Robolectric recorded, and from the static FlurryAgent event list. Key
 * checks span several frames because the activity replays a key on a later onDrawFrame.
 */
package com.allatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.flurry.android.FlurryAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * Keys, touch and the extensions the engine calls, through the launched activity.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest {
	private JNexusInterface activity;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(JNexusInterface.class).setup().get();
		// The event list is static, so entries from earlier tests and from the launch are dropped.
		FlurryAgent.events.clear();
		// takeCalls returns and clears the log, so each assertion sees only new calls.
		EngineLog.takeCalls();
	}

	private String call(String name, String param) {
		// The activity is passed as its own first argument.
		return activity.CallExtension(activity, name, param);
	}

	/** The intent inside the chooser the activity started last. */
	private Intent startedChoice() {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real intent in EXTRA_INTENT.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void keyIsSentAtOnceAndReplayedWithItsCharOnALaterFrame() {
		activity.onDrawFrame(null);
		// The first frame flushes the startup calls.
		EngineLog.takeCalls();

		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		// 29 is KEYCODE_A; the down is sent at once and onKeyDown reports it unhandled.
		assertEquals("androidkeyinput 29 1\n", EngineLog.takeCalls());
		activity.onDrawFrame(null);
		// The very next frame only runs the loop.
		assertEquals("androidnativeloop\n", EngineLog.takeCalls());
		activity.onDrawFrame(null);
		// The frame after that replays the key with 2 and sends its char, 97 for 'a'.
		assertEquals("androidnativeloop\nandroidkeyinput 29 2\nandroidcharinput 97 29\n", EngineLog.takeCalls());
		// Key up is also unhandled; its log is not checked.
		assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
	}

	private static MotionEvent twoPointers(int action) {
		MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			pointers[i] = new MotionEvent.PointerProperties();
			// Ids 3 and 7 at (10, 20) and (30, 40), so the log shows which pointer each line came
			// from.
			pointers[i].id = 3 + 4 * i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 10 + 20 * i;
			coords[i].y = 20 + 20 * i;
		}
		// Times, meta and button state are zero, precision is 1, and device, edge, source and
		// flags are zero; only the action changes between calls.
		return MotionEvent.obtain(0, 0, action, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchSendsEachPointerWithThePointerThatChanged() {
		// Puts pointer index 1 in the action's index bits.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		assertTrue(activity.surfaceView.dispatchTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_DOWN | second)));
		// Only the changed pointer is sent: (30, 40), id 7, with 0.
		assertEquals("androidmouseinput 30 40 0 7\n", EngineLog.takeCalls());
		activity.surfaceView.dispatchTouchEvent(twoPointers(MotionEvent.ACTION_MOVE));
		// A move sends every pointer, each with 2.
		assertEquals("androidmouseinput 10 20 2 3\nandroidmouseinput 30 40 2 7\n", EngineLog.takeCalls());
		activity.surfaceView.dispatchTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_UP));
		// POINTER_UP with no index bits means index 0, so only (10, 20), id 3, is sent with 1.
		assertEquals("androidmouseinput 10 20 1 3\n", EngineLog.takeCalls());
	}

	@Test
	public void logEventReachesAnalytics() {
		assertEquals("YES", call("LogEvent", "E,k,v"));
		// An odd field count answers "0" and logs nothing; the list then holds one event with its
		// map.
		assertEquals("0", call("LogEvent", "E,k"));
		assertEquals("[E {k=v}]", FlurryAgent.events.toString());
	}

	@Test
	public void popupShowsTheMessage() {
		call("ANDROID_POPUP", "nofield");
		// Without a ';' no dialog is shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The part after ';' becomes the message, under a fixed title.
		call("ANDROID_POPUP", "t;Hello");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("NEXUS WARNING", shadowOf(dialog).getTitle().toString());
		assertEquals("Hello", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void keyboardInputShowsThenHidesTheSoftKeyboard() {
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertEquals("OK", call("BeginKeyboardInput", ""));
		// BeginKeyboardInput shows the soft keyboard and EndKeyboardInput hides it; both answer
		// OK.
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		assertEquals("OK", call("EndKeyboardInput", ""));
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	@Test
	public void gameCenterGivesTheSocialModulesLabel() {
		// Answers with the social module's label.
		assertEquals("OpenFeint", call("GameCenter", ""));
	}

	@Test
	public void adsAreAnsweredByTheAdModule() {
		// The returned id is passed to every later call for this ad.
		String id = call("ADS_REQUEST_AD", "");
		assertEquals("OK", call("ADS_IS_AD_READY", id));
		// Positioning takes the id followed by two numbers.
		assertEquals("OK", call("ADS_SET_AD_POSITION", id + ",0,50"));
		assertEquals("OK", call("ADS_SHOW_AD", id));
		// The fullscreen answer follows showing and dismissing: YES after SHOW, NO after DISMISS.
		assertEquals("YES", call("ADS_IS_AD_FULLSCREEN", id));
		assertEquals("YES", call("ADS_USER_DISPLAYING_FULLSCREEN", ""));
		assertEquals("NO", call("ADS_IS_ADVIEW_ANIMATING", id));
		assertEquals("OK", call("ADS_DISMISS_AD", id));
		assertEquals("NO", call("ADS_IS_AD_FULLSCREEN", id));
		// A non-numeric id answers "0".
		assertEquals("0", call("ADS_IS_AD_FULLSCREEN", "x"));
	}

	@Test
	public void shareOpenUrlAndComposeMailStartTheirIntents() {
		// The fields are title, subject and text, separated by ';'; the title goes on the chooser
		// and the rest on the SEND intent inside it.
		call("Share", "Pick;Subj;Text");
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals("Pick", share.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Subj", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Text", send.getStringExtra(Intent.EXTRA_TEXT));

		// OpenURL answers OK and views the URL directly, with no chooser.
		assertEquals("OK", call("OpenURL", "http://localhost/x"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://localhost/x"), view.getData());

		// The address comes from before the '?', and the subject and body come from the query.
		call("ComposeMail", "mailto:a@b.c?subject=Hi&body=Text");
		Intent mail = startedChoice();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "a@b.c" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Text", mail.getStringExtra(Intent.EXTRA_TEXT));

		// A parameter with no ':' answers "0" and starts nothing.
		assertEquals("0", call("ComposeMail", "nocolon"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void nexusEndKillsTheProcess() {
		call("NEXUS_END", "");
		// NEXUS_END kills the process rather than just finishing the activity.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void extensionParamsParse() {
		// Analytics: every key after the event name needs a value, or nothing is logged.
		assertEquals("YES", call("LogEvent", "E,k,v,k2,v2"));
		// The first call's record holds both pairs; the second call logs nothing, so the list has
		// one event.
		assertEquals("0", call("LogEvent", "F,k,v,k2"));
		assertEquals(1, FlurryAgent.events.size());
		assertTrue(FlurryAgent.events.get(0).contains("k2=v2"));

		// Mail: the scheme is matched in any case, and an <html> body is sent rendered.
		call("ComposeMail", "MAILTO:a@b.c?subject=Hi&body=<html><b>Bold</b></html>");
		// The address parses despite the upper-case scheme.
		Intent mail = startedChoice();
		assertArrayEquals(new String[] { "a@b.c" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		CharSequence text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT);
		assertTrue(text instanceof Spanned);
		// The tags are rendered away, leaving the bold text.
		assertEquals("Bold", text.toString().trim());
	}

	@Test
	public void configEntriesParseAsKeyEqualsValue() throws Exception {
		// The value holds "k1=a=b;noValue;k2=\nli\rne;k3=v3" in the manifest's format.
		PackageManager packages = activity.getPackageManager();
		// The metadata is set before a new activity is built, because the config is read at
		// launch.
		shadowOf(packages).getInternalMutablePackageInfo("com.allatia").applicationInfo.metaData
				.putString("com.allatia.config", "nmR9LG1vB25iIzSfqJH7nmV9PzkcQJ5yB2fmCKLm");
		JNexusInterface configured = Robolectric.buildActivity(JNexusInterface.class).setup().get();
		// Only the part between the first and second '=' is kept.
		assertEquals("a", configured.readConfig("k1"));
		// A key with no '=' reads as the empty string.
		assertEquals("", configured.readConfig("noValue"));
		// Line breaks inside a value are removed.
		assertEquals("line", configured.readConfig("k2"));
		assertEquals("v3", configured.readConfig("k3"));
	}
}
