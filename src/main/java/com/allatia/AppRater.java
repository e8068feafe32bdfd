/*
 * appLaunched runs on every launch: it updates the stored counter and first-launch time and, once
 * both limits are met, builds the dialog. The same preferences editor is handed to all three
 * button listeners, so they decide whether later launches still prompt.
 */
package com.allatia;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Counts launches in the "apprater" preferences and, once both the launch count and the days
 * since the first launch are reached, asks the user to rate the app, until the user rates it or
 * says no.
 */
final class AppRater {
	/**
	 * Set on every call, before the opt-out check, so it holds the package even when no dialog
	 * follows.
	 */
	static String packageName;

	static void appLaunched(Context context, int daysUntilPrompt, int launchesUntilPrompt) {
		packageName = context.getPackageName();
		SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Once declined or rated, launches are no longer counted.
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();
		// Counted before the check, so with launchesUntilPrompt 5 the fifth launch (count 5)
		// already qualifies.
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launchCount);

		long firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// 0 means no first launch is stored yet; the current time is stored, so with
		// daysUntilPrompt above 0 the very first launch never prompts.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", firstLaunch);
		}
		editor.commit();

		// The multiplication widens daysUntilPrompt to long; for example, 3 days needs 259200000
		// ms since the first launch.
		if (launchCount >= launchesUntilPrompt
				&& System.currentTimeMillis() >= firstLaunch + daysUntilPrompt * DateUtils.DAY_IN_MILLIS) {
			showRateDialog(context, editor);
		}
	}

	private static void showRateDialog(Context context, SharedPreferences.Editor editor) {
		Dialog dialog = new Dialog(context);
		dialog.setTitle("Rate this app");

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(context);
		text.setText("If you enjoy this game, please take a moment to rate it. Thanks for your support!");
		layout.addView(text);
		// The children keep this order: 0 is the message text, then Rate, Remind me later and No,
		// thanks.
		addButton(layout, "Rate", new MarketLinkListener(context, editor, dialog));
		addButton(layout, "Remind me later", new DismissOnClickListener(dialog));
		addButton(layout, "No, thanks", new DismissAndSaveListener(editor, dialog));

		dialog.setContentView(layout);
		dialog.show();
	}

	private static void addButton(LinearLayout layout, String label, View.OnClickListener listener) {
		Button button = new Button(layout.getContext());
		button.setText(label);
		button.setOnClickListener(listener);
		layout.addView(button);
	}
}
