/*
 * Checks when MainActivity shows the rate prompt, found by its fragment tag. Each test seeds the
 * launch counters and timestamps in the default preferences and then starts the activity. A prompt
 * needs an app that can open the store page, which addStore registers, and each start counts a
 * launch. The three answers are covered: negative sets the don't-show flag, neutral leaves it and
 * the wait restarts from the last prompt, and positive sets it and opens the store page.
 */
package de.jalralor.movingbunnies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rate prompt after 15 launches and 5 days, and its three answers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class RatePromptTest
{
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000.
	 */
	private static final long DAY = 86400000L;
	private static final String STORE_PAGE = "market://details?id=de.jalralor.faceBalls";

	/**
	 * Robolectric gives each test a fresh application, so these preferences start empty in every
	 * test.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Test
	public void theFifteenthLaunchAfterFiveDaysAsksAndNeverStopsIt()
	{
		addStore();
		// 14 stored plus this launch makes 15. The first launch is placed five days and one minute
		// back, so both limits are just reached.
		prefs.edit().putInt("PREF_TOTAL_LAUNCH_COUNT", 14)
				.putLong("PREF_TIME_OF_ABSOLUTE_FIRST_LAUNCH", System.currentTimeMillis() - 5 * DAY - 60000).commit();
		AlertDialog dialog = (AlertDialog) prompt(TestApp.startMain().get()).getDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestApp.idle();
		assertTrue(prefs.getBoolean("PREF_DONT_SHOW_AGAIN", false));
		// Two launches were made from 14, yet the total is 15: once the flag is set, the second
		// start neither prompts nor counts.
		assertNull(prompt(TestApp.startMain().get()));
		assertEquals(15, prefs.getInt("PREF_TOTAL_LAUNCH_COUNT", 0));
	}

	@Test
	public void nothingWithoutAStoreOrBelowTheThresholds()
	{
		// No store is registered yet, so even 14 launches and six days bring no prompt, and the
		// launch is not counted.
		prefs.edit().putInt("PREF_TOTAL_LAUNCH_COUNT", 14)
				.putLong("PREF_TIME_OF_ABSOLUTE_FIRST_LAUNCH", System.currentTimeMillis() - 6 * DAY).commit();
		assertNull(prompt(TestApp.startMain().get()));
		assertEquals(14, prefs.getInt("PREF_TOTAL_LAUNCH_COUNT", 0));

		addStore();
		// 13 plus this launch makes 14, one short of the limit.
		prefs.edit().putInt("PREF_TOTAL_LAUNCH_COUNT", 13).commit();
		assertNull(prompt(TestApp.startMain().get()));
		// This start makes 15 launches, but only four days have passed.
		prefs.edit().putLong("PREF_TIME_OF_ABSOLUTE_FIRST_LAUNCH", System.currentTimeMillis() - 4 * DAY).commit();
		assertNull(prompt(TestApp.startMain().get()));
		assertEquals(15, prefs.getInt("PREF_TOTAL_LAUNCH_COUNT", 0));
	}

	@Test
	public void notNowWaitsFifteenLaunchesAndThreeDaysThenRateOpensTheStore()
	{
		addStore();
		long now = System.currentTimeMillis();
		// The first launch is ten days back, so only the launch count decides this first prompt.
		prefs.edit().putInt("PREF_TOTAL_LAUNCH_COUNT", 14).putLong("PREF_TIME_OF_ABSOLUTE_FIRST_LAUNCH", now - 10 * DAY).commit();
		((AlertDialog) prompt(TestApp.startMain().get()).getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		TestApp.idle();
		assertFalse(prefs.getBoolean("PREF_DONT_SHOW_AGAIN", false));

		// Launches since the prompt go 13 + 1 = 14, below 15, even with four days passed. The next
		// start reaches 15 but only two days have passed. The third reaches 16 with three days and
		// a minute, and the prompt shows.
		prefs.edit().putInt("PREF_LAUNCHES_SINCE_LAST_PROMPT", 13).putLong("PREF_TIME_OF_LAST_PROMPT", now - 4 * DAY).commit();
		assertNull(prompt(TestApp.startMain().get()));
		prefs.edit().putLong("PREF_TIME_OF_LAST_PROMPT", now - 2 * DAY).commit();
		assertNull(prompt(TestApp.startMain().get()));
		prefs.edit().putLong("PREF_TIME_OF_LAST_PROMPT", now - 3 * DAY - 60000).commit();
		MainActivity activity = TestApp.startMain().get();
		((AlertDialog) prompt(activity).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle();
		assertTrue(prefs.getBoolean("PREF_DONT_SHOW_AGAIN", false));
		// The store intent carries the same URI that addStore registered.
		assertEquals(Uri.parse(STORE_PAGE), shadowOf(activity).getNextStartedActivity().getData());
	}

	/**
	 * Registers an activity for VIEW on the store page; without it no prompt shows, as the second
	 * test checks.
	 */
	private static void addStore()
	{
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.android.vending";
		store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)), store);
	}

	/**
	 * Returns the rate prompt by its tag, or null when none was added; a prompt that is present
	 * must already have built its dialog.
	 */
	private static DialogFragment prompt(MainActivity activity)
	{
		DialogFragment prompt = (DialogFragment) activity.getFragmentManager().findFragmentByTag("rmmTag");
		assertTrue(prompt == null || prompt.getDialog() != null);
		return prompt;
	}
}
