package de.jalralor.movingbunnies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Holding, dragging, throwing and stopping face balls by touch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class TouchTest
{
	private MainActivity activity;
	private Bunny a, b;

	@Test
	public void pressHoldsMoveDragsAndReleaseThrowsWithTheDragSpeed()
	{
		start(2);
		touch(MotionEvent.ACTION_DOWN, 1000, 200, 240);
		assertTrue(a.touched);
		TestApp.drawFrames(activity, 20);
		assertEquals(200, a.x, 0);
		touch(MotionEvent.ACTION_MOVE, 1400, 230, 240);
		touch(MotionEvent.ACTION_MOVE, 1410, 260, 240);
		assertEquals(260, a.x, 0);
		touch(MotionEvent.ACTION_UP, 1420, 260, 240);
		assertFalse(a.touched);
		// 30 px in 10 ms
		assertEquals(3000, a.speed, 1e-6);
		TestApp.drawFrames(activity, 2);
		assertTrue(a.x > 300 && a.y == 240);
	}

	@Test
	public void quickReleaseStopsUnlessFlickedAndThrowsAreCapped()
	{
		start(2);
		// held under 100 ms without a move: stops
		touch(MotionEvent.ACTION_DOWN, 1000, 200, 240);
		touch(MotionEvent.ACTION_UP, 1050, 200, 240);
		assertEquals(0, a.speed, 0);
		// a flick under 100 ms whose last move is over 10 px is thrown
		touch(MotionEvent.ACTION_DOWN, 2000, 200, 240);
		touch(MotionEvent.ACTION_MOVE, 2020, 200, 260);
		touch(MotionEvent.ACTION_MOVE, 2040, 200, 280);
		touch(MotionEvent.ACTION_UP, 2060, 200, 280);
		assertEquals(1000, a.speed, 1e-6);
		assertEquals(Math.PI / 2, a.angle, 1e-9);
		// 200 px in 10 ms is 20000 px/s: capped at 12000
		touch(MotionEvent.ACTION_DOWN, 3000, 200, 280);
		touch(MotionEvent.ACTION_MOVE, 3200, 200, 280);
		touch(MotionEvent.ACTION_MOVE, 3210, 400, 280);
		touch(MotionEvent.ACTION_UP, 3300, 400, 280);
		assertEquals(12000, a.speed, 0);
	}

	@Test
	public void twoFingersHoldTwoBallsWithMultiTouchAndOneWithout()
	{
		start(2);
		touch(MotionEvent.ACTION_DOWN, 1000, 200, 240);
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1010, 200, 240, 600, 240);
		touch(MotionEvent.ACTION_MOVE, 1200, 220, 260, 580, 220);
		assertTrue(a.touched && b.touched);
		assertEquals(220, a.x, 0);
		assertEquals(580, b.x, 0);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1300, 220, 260, 580, 220);
		assertTrue(a.touched && !b.touched);
		touch(MotionEvent.ACTION_UP, 1400, 220, 260);
		assertFalse(a.touched);

		// multi-touch off, applied as on return from the settings screen
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("multiTouch", false).commit();
		activity.onActivityResult(1001, 0, new Intent());
		place();
		touch(MotionEvent.ACTION_DOWN, 2000, 200, 240);
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2010, 200, 240, 600, 240);
		touch(MotionEvent.ACTION_MOVE, 2200, 220, 260, 580, 220);
		assertTrue(a.touched && !b.touched);
		assertEquals(220, a.x, 0);
		assertEquals(600, b.x, 0);
	}

	@Test
	public void pressOnEmptySpaceReachesTheSceneAndAPressOnABallDoesNot()
	{
		// the beach scene, still (its animations are not under test here), without the looping sea sound
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("selectBackground", 2)
				.putBoolean("animation", false).putBoolean("seaWaves", false).commit();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		start(1);
		// the licence result came after the refused check had built the scene: applied as on return from the settings
		activity.onActivityResult(1001, 0, new Intent());
		place();
		a.x = 600;
		TestApp.drawFrames(activity, 1);
		ShipView ship = BackgroundController.instance.mainScene.shipHorn;
		float x = ship.getX() + ship.getWidth() / 2f, y = ship.getY() + ship.getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, 1000, x, y);
		assertTrue(ship.horn.isPlaying());
		touch(MotionEvent.ACTION_UP, 1050, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		a.x = x;
		a.y = y;
		touch(MotionEvent.ACTION_DOWN, 2000, x, y);
		assertTrue(a.touched);
		assertFalse(ship.horn.isPlaying());
	}

	/** A licensed start with the first {@code balls} face balls, placed at (200,240) and (600,240). */
	private void start(int balls)
	{
		android.content.SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		for (int i = 1; i <= 4; i++)
			prefs.putBoolean("bun" + i, i <= balls);
		prefs.commit();
		activity = TestApp.startMain().get();
		TestApp.licensed(activity);
		place();
	}

	private void place()
	{
		MovingBunniesView view = activity.bunniesView;
		a = (Bunny) view.arena.items.get(0);
		a.x = 200;
		a.y = 240;
		if (view.arena.items.size() > 1)
		{
			b = (Bunny) view.arena.items.get(1);
			b.x = 600;
			b.y = 240;
		}
	}

	/** One touch event of one or two fingers (ids 0 and 1) at the given x, y pairs. */
	private void touch(int action, long time, float... xy)
	{
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++)
		{
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(time - time % 1000, time, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
