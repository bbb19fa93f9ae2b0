package de.jalralor.movingbunnies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Balls bounce off the walls and each other, with sounds; physics disabled keeps them still. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class BounceTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private MainActivity activity;
	private Bunny a, b;

	@Before
	public void soundsOn()
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("click", true).putBoolean("wall", true)
				.putBoolean("bun3", false).putBoolean("bun4", false).commit();
	}

	@Test
	public void aThrownBallHitsAStoppedOneWithAClickThatBouncesOffTheWallWithAThud()
	{
		start();
		// a quick tap stops b, then a is thrown at it at 3000 px/s
		touch(MotionEvent.ACTION_DOWN, 1000, 600, 240);
		touch(MotionEvent.ACTION_UP, 1050, 600, 240);
		touch(MotionEvent.ACTION_DOWN, 2000, 200, 240);
		touch(MotionEvent.ACTION_MOVE, 2200, 230, 240);
		touch(MotionEvent.ACTION_MOVE, 2210, 260, 240);
		touch(MotionEvent.ACTION_UP, 2220, 260, 240);
		for (int i = 0; i < 30 && b.speed == 0; i++)
			TestApp.drawFrames(activity, 1);
		assertTrue(a.clickSound.isPlaying());
		assertEquals(0, a.speed, 1e-6);
		assertEquals(1, Math.cos(b.angle), 1e-9);
		for (int i = 0; i < 30 && Math.cos(b.angle) > 0; i++)
			TestApp.drawFrames(activity, 1);
		assertEquals(-1, Math.cos(b.angle), 1e-9);
		assertEquals(799 - b.radius, b.x, 0);
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(b, "wallSound")).isPlaying());
	}

	@Test
	public void physicsDisabledKeepsBallsStillSilentAndWhereTheyAreDropped()
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("physicsDisabled", true).commit();
		start();
		TestApp.drawFrames(activity, 60);
		assertEquals(200, a.x, 0);
		assertEquals(600, b.x, 0);
		assertNull(a.clickSound);
		assertNull(ReflectionHelpers.getField(a, "wallSound"));
		// dragged fast onto b and let go: a stays there, b is not pushed
		touch(MotionEvent.ACTION_DOWN, 1000, 200, 240);
		touch(MotionEvent.ACTION_MOVE, 1200, 530, 240);
		touch(MotionEvent.ACTION_MOVE, 1210, 560, 240);
		touch(MotionEvent.ACTION_UP, 1300, 560, 240);
		TestApp.drawFrames(activity, 30);
		assertEquals(560, a.x, 0);
		assertEquals(600, b.x, 0);
	}

	@Test
	public void wallsMirrorTheHeadingKeepTheBallInsideAndThudOnlyPastTwoPixels()
	{
		// {x, y, heading before and after in eighths of a turn}: the two branches of each wall
		double[][] cases = { {45, 240, 3, 1}, {45, 240, 5, 7}, {755, 240, 1, 3}, {755, 240, 7, 5},
				{400, 45, 5, 3}, {400, 45, 7, 1}, {400, 435, 1, -1}, {400, 435, 3, 5} };
		ArrayList<Bunny> balls = new ArrayList<>();
		for (double[] c : cases)
			balls.add(new Bunny(0, 1000, c[0], c[1], c[2] * Math.PI / 4, Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888), context));
		// 1 px past the left wall after the move: set back without a sound
		Bunny slow = new Bunny(0, 100, 42, 100, Math.PI, Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888), context);
		balls.add(slow);
		// outside the area: put on its edge and turned back
		Bunny outside = new Bunny(0, 100, 900, 500, Math.PI / 4, Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888), context);
		balls.add(outside);
		new BoundedArea(799, 479, balls);
		assertEquals(799, outside.x, 0);
		assertEquals(479, outside.y, 0);
		assertEquals(-1, Math.cos(outside.angle) / Math.cos(Math.PI / 4), 1e-9);
		assertEquals(-1, Math.sin(outside.angle) / Math.sin(Math.PI / 4), 1e-9);
		for (int i = 0; i < cases.length; i++)
		{
			Bunny ball = balls.get(i);
			ball.update(16);
			// inside, and on a wall: centre x in [41, 759], y in [41, 439]
			assertEquals("case " + i, 0, Math.min(Math.min(ball.x - 41, 759 - ball.x), Math.min(ball.y - 41, 439 - ball.y)), 0);
			assertEquals("case " + i, Math.cos(cases[i][3] * Math.PI / 4), Math.cos(ball.angle), 1e-9);
			assertEquals("case " + i, Math.sin(cases[i][3] * Math.PI / 4), Math.sin(ball.angle), 1e-9);
			assertTrue("case " + i, ((MediaPlayer) ReflectionHelpers.getField(ball, "wallSound")).isPlaying());
		}
		slow.update(16);
		assertEquals(41, slow.x, 0);
		assertEquals(1, Math.cos(slow.angle), 1e-9);
		assertTrue(!((MediaPlayer) ReflectionHelpers.getField(slow, "wallSound")).isPlaying());
	}

	/** A licensed start with face balls 1 and 2 at (200,240) and (600,240). */
	private void start()
	{
		activity = TestApp.startMain().get();
		TestApp.licensed(activity);
		a = (Bunny) activity.bunniesView.arena.items.get(0);
		b = (Bunny) activity.bunniesView.arena.items.get(1);
		a.x = 200;
		a.y = 240;
		b.x = 600;
		b.y = 240;
	}

	private void touch(int action, long time, float x, float y)
	{
		activity.dispatchTouchEvent(MotionEvent.obtain(time - time % 1000, time, action, x, y, 0));
	}
}
