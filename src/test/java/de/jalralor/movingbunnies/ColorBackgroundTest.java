/*
 * Drives the settings' colour picker by touching its hue bar and saturation-value square and
 * pressing its OK and cancel buttons. It then brings the main activity back and reads the
 * background view's ColorDrawable. Each test starts the main screen through TestApp and opens the
 * background dialog and then its colour button. The picker fragment is found by a tag taken from a
 * string resource. The multi-colour checks advance the main looper's clock in 25 ms steps to watch
 * the cycler change the colour, first through the picker and then through setColorCycling on the
 * controller.
 */
package de.jalralor.movingbunnies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import de.jalralor.faceBalls.R;
import de.jalralor.movingbunnies.util.LicenseManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A colour or cycling colours picked in the settings' colour picker
 * become the main screen's background.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ColorBackgroundTest
{
	@Test
	public void colourPickedOnHueBarAndSquareIsTheMainScreensBackground()
	{
		MainActivity main = TestApp.startMain().get();
		// Opens the background dialog from main and then the picker on top of it; both live in the
		// settings activity's fragment manager.
		SettingsActivity settings = openColorPicker(main);
		View picker = picker(settings).getView();
		View hue = picker.findViewById(R.id.viewHue);
		View square = picker.findViewById(R.id.viewSatBri);
		View cursor = picker.findViewById(R.id.cursor);
		View target = picker.findViewById(R.id.target);
		// The touches below are placed at fractions of the laid-out size, so a picker that has no
		// height would make them meaningless.
		assertTrue(hue.getHeight() > 0);

		// half way down the hue bar is cyan; the square's top right corner is full saturation and value
		touch(hue, 0, hue.getHeight() / 2f);
		// The cursor is centred on the touch. For example, with a bar at top 100, height 200 and a
		// cursor 20 high, the touch at 100 puts the cursor's Y at 100 + 100 - 10 = 190.
		assertEquals(hue.getTop() + hue.getHeight() / 2f - cursor.getHeight() / 2f, cursor.getY(), 0.01);
		touch(square, square.getWidth(), 0);
		// The target, like the cursor, is centred on the touched corner, so half its size hangs
		// outside the square.
		assertEquals(square.getLeft() + square.getWidth() - target.getWidth() / 2f, target.getX(), 0.01);
		assertEquals(square.getTop() - target.getHeight() / 2f, target.getY(), 0.01);
		assertEquals(0xFF00FFFF, color(picker.findViewById(R.id.newColor)));

		// OK closes the picker, and the background dialog tagged SelectBackground is gone as well.
		picker.findViewById(R.id.btn_yes).performClick();
		TestApp.idle();
		assertNull(settings.getFragmentManager().findFragmentByTag("SelectBackground"));
		returnToMain(main);
		assertEquals(0xFF00FFFF, color(main.findViewById(R.id.imageView_background)));
	}

	@Test
	public void pickerKeepsTheOldColourClampsTouchesAndCancelChangesNothing()
	{
		MainActivity main = TestApp.startMain().get();
		SettingsActivity settings = openColorPicker(main);
		View picker = picker(settings).getView();
		int old = main.getColor(R.color.default_background);
		// Before any touch, both swatches show the colour already in use, here the resource
		// default.
		assertEquals(old, color(picker.findViewById(R.id.prevColor)));
		assertEquals(old, color(picker.findViewById(R.id.newColor)));

		// touches beyond the bar and the square count as their nearest edge
		View hue = picker.findViewById(R.id.viewHue);
		View square = picker.findViewById(R.id.viewSatBri);
		// The hue touch lands past the bar's bottom and the square touch past its top right
		// corner. Clamped, they give red at full saturation and value.
		touch(hue, -20, hue.getHeight() * 2f);
		touch(square, square.getWidth() * 2f, -30);
		assertEquals(0xFFFF0000, color(picker.findViewById(R.id.newColor)));
		// The bottom left corner clamps to zero value, which is black whatever the hue.
		touch(square, -5, square.getHeight() + 40f);
		assertEquals(0xFF000000, color(picker.findViewById(R.id.newColor)));

		// Cancel removes only the picker: the background dialog stays showing and no
		// selectBackground preference is written.
		picker.findViewById(R.id.btn_no).performClick();
		TestApp.idle();
		assertNull(picker(settings));
		assertTrue(((DialogFragment) settings.getFragmentManager().findFragmentByTag("SelectBackground")).getDialog().isShowing());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).contains("selectBackground"));

		// OK without a touch keeps the old colour
		TestApp.clickBackgroundEntry(settings);
		clickColorButton(settings);
		picker(settings).getView().findViewById(R.id.btn_yes).performClick();
		TestApp.idle();
		returnToMain(main);
		assertEquals(old, color(main.findViewById(R.id.imageView_background)));
	}

	@Test
	public void multiColourNeedsThemesAndCyclesOnlyAfterALicensedStart()
	{
		MainActivity main = TestApp.startMain().get();
		// Features are enabled and a licensed start is recorded before the picker opens; the
		// second half of the test shows the box disabled after a start without them.
		LicenseManager.getInstance().featuresEnabled = true;
		TestApp.licensed(main);
		SettingsActivity settings = openColorPicker(main);
		View picker = picker(settings).getView();
		CheckBox multiColor = (CheckBox) picker.findViewById(R.id.multiColorCheckBox);
		assertTrue(multiColor.isEnabled());
		assertFalse(multiColor.isChecked());
		View square = picker.findViewById(R.id.viewSatBri);
		// The top of the hue bar and the square's top right corner pick pure red, the colour the
		// cycle starts from.
		touch(picker.findViewById(R.id.viewHue), 0, 0);
		touch(square, square.getWidth(), 0);
		multiColor.performClick();
		picker.findViewById(R.id.btn_yes).performClick();
		TestApp.idle();
		// With the box checked, the background choice is stored as 5 under selectBackground.
		assertEquals(5, PreferenceManager.getDefaultSharedPreferences(settings).getInt("selectBackground", 0));

		// from the chosen red the cycle raises green, one step each 25 ms
		returnToMain(main);
		View background = main.findViewById(R.id.imageView_background);
		int first = color(background);
		// The mask drops green, which the cycle may already have raised, and checks full red with
		// no blue.
		assertEquals(0xFFFF0000, first & 0xFFFF00FF);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		// 250 ms at one step each 25 ms makes ten steps, so green rises by 0x0A.
		assertEquals(first + 0x0A00, color(background));

		// without a licensed start the check box is off and the chosen colour stays still
		main = TestApp.startMain().get();
		settings = openColorPicker(main);
		multiColor = (CheckBox) picker(settings).getView().findViewById(R.id.multiColorCheckBox);
		assertFalse(multiColor.isEnabled());
		assertFalse(multiColor.isChecked());
		returnToMain(main);
		background = main.findViewById(R.id.imageView_background);
		assertEquals(0xFFFF0000, color(background));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertEquals(0xFFFF0000, color(background));
	}

	@Test
	public void cyclerStepsAroundTheHueRingAndBackOntoIt()
	{
		MainActivity main = TestApp.startMain().get();
		BackgroundController controller = BackgroundController.instance;
		int[][] steps = {
				// each edge of the ring from its first corner
				{ 0xFF0000, 0xFF0100 }, { 0xFFFF00, 0xFEFF00 }, { 0x00FF00, 0x00FF01 },
				{ 0x00FFFF, 0x00FEFF }, { 0x0000FF, 0x0100FF }, { 0xFF00FF, 0xFF00FE },
				// off the ring: the smallest channel falls, then the largest rises
				{ 0x6496C8, 0x6396C8 }, { 0x3232C8, 0x3132C8 }, { 0x0096C8, 0x0096C9 },
				{ 0x000000, 0x010000 }, { 0x00C8C8, 0x00C9C8 } };
		for( int[] step : steps )
		{
			// Cycling is stopped first so each row starts from its own colour, not from where the
			// last row's cycle stood.
			controller.setColorCycling(false, 0);
			controller.setColorCycling(true, step[0]);
			// The start colour is checked before the clock moves, so the single 25 ms advance that
			// follows is exactly one step.
			TestApp.idle();
			assertEquals(0xFF000000 | step[0], color(controller.backgroundView));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			// The start colour in hex is the failure message, naming the row that broke.
			assertEquals(Integer.toHexString(step[0]), 0xFF000000 | step[1], color(controller.backgroundView));
		}
	}

	private static SettingsActivity openColorPicker(MainActivity main)
	{
		SettingsActivity settings = TestApp.openBackgroundDialog(main);
		clickColorButton(settings);
		return settings;
	}

	private static void clickColorButton(SettingsActivity settings)
	{
		((DialogFragment) settings.getFragmentManager().findFragmentByTag("SelectBackground")).getDialog()
				.findViewById(R.id.select_backGround_buttonSelectColor).performClick();
		TestApp.idle();
	}

	private static DialogFragment picker(Activity settings)
	{
		return (DialogFragment) settings.getFragmentManager().findFragmentByTag(settings.getString(R.string.selectBackgroundDialog_Text_buttonSelectColor));
	}

	private static void returnToMain(MainActivity main)
	{
		// Hands main a cancelled result with request code 1001 directly, then idles, so whatever
		// main does on that result has run before the background is read.
		main.onActivityResult(1001, Activity.RESULT_CANCELED, null);
		TestApp.idle();
	}

	private static void touch(View view, float x, float y)
	{
		// Sends a single ACTION_DOWN at view-local x and y with no move or up after it, so the
		// picker must act on the down alone.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	private static int color(View view)
	{
		// A background that is not a ColorDrawable throws ClassCastException here, which fails the
		// test.
		return ((ColorDrawable) view.getBackground()).getColor();
	}
}
