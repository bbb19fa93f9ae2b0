package de.jalralor.movingbunnies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.MotionEvent;

import de.jalralor.faceBalls.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The exit gesture shows the action bar, whose Settings item opens SettingsActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ExitGestureTest
{
	@Test
	public void longPressShowsTheBarAndSettingsOpensTheSettingsScreen()
	{
		MainActivity activity = start("1");
		assertFalse(activity.getActionBar().isShowing());
		float[] p = emptySpot(activity.bunniesView);
		touch(activity, MotionEvent.ACTION_DOWN, p[0], p[1], 0, 0);
		touch(activity, MotionEvent.ACTION_UP, p[0], p[1], 0, 1100);
		assertTrue(activity.getActionBar().isShowing());

		shadowOf(activity).clickMenuItem(R.id.action_settings);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1001, started.requestCode);
	}

	@Test
	public void longPressNeedsOverASecondOnEmptySpace()
	{
		MainActivity activity = start("1");
		float[] p = emptySpot(activity.bunniesView);
		// exactly one second is not enough
		touch(activity, MotionEvent.ACTION_DOWN, p[0], p[1], 0, 0);
		touch(activity, MotionEvent.ACTION_UP, p[0], p[1], 0, 1000);
		assertFalse(activity.getActionBar().isShowing());
		// a held face ball never counts
		Bunny ball = (Bunny) activity.bunniesView.arena.items.get(0);
		float bx = (float) ball.x, by = (float) ball.y;
		touch(activity, MotionEvent.ACTION_DOWN, bx, by, 2000, 2000);
		touch(activity, MotionEvent.ACTION_MOVE, bx + 1, by, 2000, 3500);
		touch(activity, MotionEvent.ACTION_UP, bx + 1, by, 2000, 3600);
		assertFalse(activity.getActionBar().isShowing());
		// held on empty space, a move after one second shows it while the finger is still down
		p = emptySpot(activity.bunniesView);
		touch(activity, MotionEvent.ACTION_DOWN, p[0], p[1], 5000, 5000);
		touch(activity, MotionEvent.ACTION_MOVE, p[0], p[1], 5000, 6001);
		assertTrue(activity.getActionBar().isShowing());
		// its release does not toggle it back
		touch(activity, MotionEvent.ACTION_UP, p[0], p[1], 5000, 6100);
		assertTrue(activity.getActionBar().isShowing());
	}

	@Test
	public void fiveQuickTapsShowTheBarSlowOrSpacedTapsStartOver()
	{
		MainActivity activity = start("2");
		float[] p = emptySpot(activity.bunniesView);
		// a long press does nothing in this mode
		touch(activity, MotionEvent.ACTION_DOWN, p[0], p[1], 0, 0);
		touch(activity, MotionEvent.ACTION_UP, p[0], p[1], 0, 1500);
		// four taps, then one released 200 ms after the last counts as the first again
		long r = taps(activity, p, 2000, 4);
		r = taps(activity, p, r + 150, 1);
		r = taps(activity, p, r + 100, 3);
		assertFalse(activity.getActionBar().isShowing());
		// a tap held 100 ms clears the count
		touch(activity, MotionEvent.ACTION_DOWN, p[0], p[1], r + 100, r + 100);
		touch(activity, MotionEvent.ACTION_UP, p[0], p[1], r + 100, r + 200);
		r = taps(activity, p, r + 300, 4);
		assertFalse(activity.getActionBar().isShowing());
		taps(activity, p, r + 100, 1);
		assertTrue(activity.getActionBar().isShowing());
	}

	private static MainActivity start(String openSettings)
	{
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("openSettingsList", openSettings).commit();
		MainActivity activity = TestApp.startMain().get();
		TestApp.licensed(activity);
		return activity;
	}

	/** count taps of 50 ms, 150 ms apart, from start; returns the time of the last release */
	private static long taps(MainActivity activity, float[] p, long start, int count)
	{
		long t = start;
		for (int i = 0; i < count; i++, t += 150)
		{
			touch(activity, MotionEvent.ACTION_DOWN, p[0], p[1], t, t);
			touch(activity, MotionEvent.ACTION_UP, p[0], p[1], t, t + 50);
		}
		return t - 100;
	}

	private static void touch(MainActivity activity, int action, float x, float y, long down, long time)
	{
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		activity.bunniesView.dispatchTouchEvent(event);
		event.recycle();
	}

	static float[] emptySpot(MovingBunniesView view)
	{
		for (int x = 5; x < view.getWidth(); x += 10)
			for (int y = 5; y < view.getHeight(); y += 10)
			{
				boolean free = true;
				for (Object item : view.arena.items)
				{
					Bunny b = (Bunny) item;
					free &= Math.abs(b.x - x) > b.radius + 2 || Math.abs(b.y - y) > b.radius + 2;
				}
				if (free)
					return new float[] { x, y };
			}
		throw new AssertionError("no empty space");
	}
}
