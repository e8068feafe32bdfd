/*
 * Each test launches the real activity under Robolectric, opens dialogs by id with a Bundle of
 * string arguments, then clicks or cancels them. It checks the started intents, the activity and
 * process state, the engine log and the AppRater preferences. Every launch also runs AppRater, so
 * the rater test sets its stored counters directly between launches.
 */
package com.allatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The licence and question dialogs the engine asks for, and the app rater.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	/**
	 * The store page for package com.allatia, opened both by the licence dialog's buy button and
	 * by the rater's Rate button.
	 */
	private static final Uri STORE_PAGE = Uri.parse("market://details?id=com.allatia");

	private static JNexusInterface launch() {
		// setup runs the activity through create, start and resume; each call counts as one
		// AppRater launch.
		return Robolectric.buildActivity(JNexusInterface.class).setup().get();
	}

	/**
	 * Arguments come in key, value pairs; the newest AlertDialog is returned, so the id must
	 * create one.
	 */
	private static AlertDialog show(JNexusInterface activity, int id, String... keysAndValues) {
		Bundle args = new Bundle();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			args.putString(keysAndValues[i], keysAndValues[i + 1]);
		}
		activity.showDialog(id, args);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks a dialog button (or cancels the dialog, for 0) and lets the message that sends run. */
	private static void answer(AlertDialog dialog, int button) {
		if (button == 0) {
			dialog.cancel();
		} else {
			dialog.getButton(button).performClick();
		}
		// Idling the main looper delivers the click before the assertions run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void licenseFailedOffersBuyNowQuitOrKill() {
		JNexusInterface buyer = launch();
		answer(show(buyer, 2, "Dialog_type", "LicenseFailed"), AlertDialog.BUTTON_POSITIVE);
		// The positive button views the store page and finishes the activity.
		assertEquals(STORE_PAGE, shadowOf(buyer).getNextStartedActivity().getData());
		assertTrue(buyer.isFinishing());

		JNexusInterface quitter = launch();
		answer(show(quitter, 2, "Dialog_type", "LicenseFailed"), AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(quitter).getNextStartedActivity());
		assertTrue(quitter.isFinishing());
		// The negative button finishes the activity without killing the process.
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

		// Cancelling the licence dialog is what kills the process.
		answer(show(quitter, 2, "Dialog_type", "LicenseFailed"), 0);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void questionAnswersReachTheEngineAsYOrN() {
		JNexusInterface activity = launch();
		AlertDialog question = show(activity, 3, "Title", "Save?", "Question", "Save the game?");
		assertEquals("Save?", shadowOf(question).getTitle().toString());
		assertEquals("Save the game?", shadowOf(question).getMessage().toString());
		// Drains what launching and showing logged, so only the answers remain.
		EngineLog.takeCalls();

		answer(question, AlertDialog.BUTTON_POSITIVE);
		answer(show(activity, 3, "Title", "Quit?", "Question", "Quit the game?"), AlertDialog.BUTTON_NEGATIVE);
		answer(show(activity, 3, "Title", "Quit?", "Question", "Quit the game?"), 0);
		// Yes logs key code 53, while both No and cancel log 42.
		assertEquals("androidkeyinput 53 1\nandroidkeyinput 42 1\nandroidkeyinput 42 1\n", EngineLog.takeCalls());
	}

	/** Clicks the rate dialog's button at this place: 1 Rate, 2 Remind me later, 3 No, thanks. */
	private static void clickRater(int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The content frame's first child is the rater's layout, and that layout's child 0 is the
		// message text.
		ViewGroup content = dialog.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(button).performClick();
		// Every button closes the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void appRaterAsksOnceLaunchesAndDaysAreReached() {
		// This is the same file AppRater uses; mode 0 is MODE_PRIVATE.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
		launch();
		// One launch is below the threshold the activity passes, so no dialog appears.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(1, prefs.getLong("launch_count", 0));

		// A count of 4 with a first launch four days ago, so the next launch counts 5 and the
		// dialog shows.
		prefs.edit().putLong("launch_count", 4)
				.putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 60 * 60 * 1000L).commit();
		launch();
		clickRater(2);
		// Remind me later stores nothing, so the next launch prompts again.
		assertFalse(prefs.getBoolean("dontshowagain", false));

		launch();
		clickRater(3);
		assertTrue(prefs.getBoolean("dontshowagain", false));
		Dialog declined = ShadowDialog.getLatestDialog();
		launch();
		// The declined dialog is still the latest, so no new one was shown.
		assertSame(declined, ShadowDialog.getLatestDialog());

		// Only the flag is reset; the count keeps rising, so the next launch prompts.
		prefs.edit().putBoolean("dontshowagain", false).commit();
		JNexusInterface rater = launch();
		clickRater(1);
		assertEquals(STORE_PAGE, shadowOf(rater).getNextStartedActivity().getData());
		// Rate also sets the opt-out flag.
		assertTrue(prefs.getBoolean("dontshowagain", false));
	}
}
