/*
 * Checks the hint MainActivity shows on start when the device reports no permanent menu key. Its
 * negative button dismisses it and keeps it away on later starts, while its positive button only
 * dismisses it. The picture passed in its arguments follows the stored openSettingsList gesture.
 */
package de.jalralor.movingbunnies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import de.jalralor.faceBalls.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowViewConfiguration;

/** The settings hint without a menu key, and its "don't show again". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SettingsHintTest
{
	/**
	 * The menu-key setter is static shadow state that these tests switch off, so it is set back to
	 * true after each test.
	 */
	@After
	public void menuKeyBack()
	{
		ShadowViewConfiguration.setHasPermanentMenuKey(true);
	}

	@Test
	public void theHintShowsWithoutMenuKeyAndDontShowAgainKeepsItAway()
	{
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		DialogFragment hint = hint(TestApp.startMain().get());
		assertNotNull(hint);
		((AlertDialog) hint.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestApp.idle();
		assertFalse(hint.isAdded());
		// A new start reads the stored refusal, so no hint is added.
		assertNull(hint(TestApp.startMain().get()));
	}

	@Test
	public void okOnlyClosesItTheImageFollowsTheGestureAndAMenuKeyNeedsNoHint()
	{
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		DialogFragment hint = hint(TestApp.startMain().get());
		// long press by default: the touch-and-hold picture
		assertEquals(R.drawable.touch_screen, hint.getArguments().getInt("imageResId"));
		((AlertDialog) hint.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle();
		assertFalse(hint.isAdded());

		// With openSettingsList stored as "2", the next hint carries the tap picture instead of
		// the touch-and-hold one.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("openSettingsList", "2").commit();
		hint = hint(TestApp.startMain().get());
		assertEquals(R.drawable.tap_screen, hint.getArguments().getInt("imageResId"));

		ShadowViewConfiguration.setHasPermanentMenuKey(true);
		// With a menu key present no hint is added, although neither answer stored a refusal.
		assertNull(hint(TestApp.startMain().get()));
	}

	/**
	 * Null when MainActivity added no hint.
	 */
	private static DialogFragment hint(MainActivity activity)
	{
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag("OpenSettingsHint");
	}
}
