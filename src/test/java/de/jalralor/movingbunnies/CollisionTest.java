package de.jalralor.movingbunnies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The ball-to-ball rules of MovingBunniesView's frame, in simple and in real physics. */
@RunWith(RobolectricTestRunner.class)
public class CollisionTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private final ArrayList<Bunny> balls = new ArrayList<>();

	@Test
	public void simplePhysicsTurnsApproachingFreeBallsApartWithAClick()
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("realPhysics", false).putBoolean("click", true).commit();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		Bunny a = ball(300, 100, 0, 300, 40), b = ball(375, 100, Math.PI, 300, 40);
		// already moving apart: they pass
		Bunny c = ball(300, 240, Math.PI, 300, 40), d = ball(375, 240, 0, 300, 40);
		// one of them held: no bounce
		Bunny e = ball(300, 380, 0, 300, 40), f = ball(375, 380, Math.PI, 300, 40);
		e.touch(300, 380, 0);
		frame();
		assertEquals(-1, Math.cos(a.angle), 1e-9);
		assertEquals(1, Math.cos(b.angle), 1e-9);
		assertEquals(300, b.speed, 0);
		assertTrue(a.clickSound.isPlaying());
		assertEquals(Math.PI, c.angle, 0);
		assertEquals(0, d.angle, 0);
		assertEquals(Math.PI, f.angle, 0);
		assertTrue(!c.clickSound.isPlaying() && !e.clickSound.isPlaying() && !f.clickSound.isPlaying());
	}

	@Test
	public void realPhysicsExchangesTheNormalPartsOfTheVelocities()
	{
		double diagonal = 600 / Math.sqrt(2);
		// equal masses head-on: the thrown ball stops, the hit one takes its speed
		Bunny a = ball(300, 60, 0, 600, 40), b = ball(375, 60, 0, 0, 40);
		// a still ball hit on a horizontal line of centres by one moving down-left
		Bunny c = ball(300, 200, 0, 0, 40), d = ball(340, 200, 0.75 * Math.PI, 600, 40);
		// the same on a vertical line of centres, by one moving up-left
		Bunny e = ball(600, 200, 0, 0, 40), f = ball(600, 240, 1.25 * Math.PI, 600, 40);
		// a small ball (radius 20) hits a big one (radius 40, mass 64 times as much)
		Bunny g = ball(300, 400, 0, 600, 20), h = ball(350, 400, 0, 0, 40);
		frame();
		assertEquals(0, a.speed, 1e-6);
		assertEquals(1, Math.cos(b.angle), 1e-9);
		// a and then b lose 2% in their moves, as balls over 300 px/s do
		assertEquals(600 * 0.98 * 0.98, b.speed, 1e-6);
		assertEquals(diagonal, c.speed, 1e-6);
		assertEquals(-1, Math.cos(c.angle), 1e-9);
		assertEquals(1, Math.sin(d.angle), 1e-9);
		assertEquals(diagonal * 0.98, d.speed, 1e-6);
		assertEquals(diagonal, e.speed, 1e-6);
		assertEquals(-1, Math.sin(e.angle), 1e-9);
		assertEquals(-1, Math.cos(f.angle), 1e-9);
		assertEquals(588 * 63 / 65.0, g.speed, 1e-6);
		assertEquals(-1, Math.cos(g.angle), 1e-9);
		assertEquals(588 * 2 / 65.0, h.speed, 1e-6);
		assertEquals(1, Math.cos(h.angle), 1e-9);
	}

	private Bunny ball(double x, double y, double angle, double speed, int radius)
	{
		Bitmap bitmap = Bitmap.createBitmap(2 * radius, 2 * radius, Bitmap.Config.ARGB_8888);
		Bunny bunny = new Bunny(SystemClock.elapsedRealtime(), speed, x, y, angle, bitmap, context);
		balls.add(bunny);
		return bunny;
	}

	/** One frame of the game view, 16 ms after the last. */
	private void frame()
	{
		MovingBunniesView view = new MovingBunniesView(context, null);
		view.arena = new BoundedArea(799, 479, balls);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		view.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
	}
}
