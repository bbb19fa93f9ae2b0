/*
 * Starts MainActivity through its real lifecycle in an 800 x 480 landscape configuration and
 * checks the first screen. The arena must be ready with four balls, at least one ball must move
 * across 200 ms of main-looper time, and the licence check must end in its refusal dialog. A
 * one-line summary of these findings is then printed.
 */
package de.jalralor.movingbunnies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.TextView;

import de.jalralor.faceBalls.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start job, and the README's start command: MainActivity through its real lifecycle in
 * landscape, reporting what came up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MainActivityStartTest
{
	@Test
	public void startShowsMovingFaceBallsAndTheRefusedLicence()
	{
		MainActivity activity = TestApp.startMain().get();

		MovingBunniesView view = activity.bunniesView;
		assertTrue(view.arenaReady);
		// bun1..bun4 are on by default
		assertEquals(4, view.arena.items.size());
		// Positions are read right after each draw, so the comparison spans a draw plus 200 ms of
		// posted work; the canvas matches the view's size.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		double[] before = positions(view);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		view.draw(canvas);
		double[] after = positions(view);
		// Counts balls, not coordinates: a ball that moved in both x and y still adds one.
		int moved = 0;
		for (int i = 0; i < before.length; i += 2)
			if (before[i] != after[i] || before[i + 1] != after[i + 1])
				moved++;
		assertTrue(moved > 0);

		// the licence stand-in refuses: LicenseManager -> PositionTask -> onLicenseChecked
		DialogFragment licence = (DialogFragment) activity.getFragmentManager().findFragmentByTag("LicenseCheck");
		assertNotNull(licence);
		String message = ((TextView) licence.getDialog().findViewById(android.R.id.message)).getText().toString();
		assertTrue(message.startsWith(activity.getString(R.string.lvNotPurchasedOnPlayStore)));
		// The refusal also leaves the background colour cycle switched off.
		assertFalse(BackgroundController.instance.colorCycleEnabled);

		System.out.println("Face Balls started: " + view.getWidth() + "x" + view.getHeight() + " landscape, "
				+ view.arena.items.size() + " face balls, " + moved + " moving; licence dialog: "
				+ ((AlertDialog) licence.getDialog()).isShowing() + ", \"" + message.replace('\n', ' ') + "\"");
	}

	/**
	 * Flattens the balls into x, y pairs, with ball i at indices 2i and 2i + 1, so four balls give
	 * eight entries; every item is cast to Bunny.
	 */
	private static double[] positions(MovingBunniesView view)
	{
		double[] xy = new double[view.arena.items.size() * 2];
		for (int i = 0; i < view.arena.items.size(); i++)
		{
			Bunny bunny = (Bunny) view.arena.items.get(i);
			xy[2 * i] = bunny.x;
			xy[2 * i + 1] = bunny.y;
		}
		return xy;
	}
}
