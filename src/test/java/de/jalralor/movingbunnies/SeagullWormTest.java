package de.jalralor.movingbunnies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import de.jalralor.faceBalls.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Beach scene: the large seagull picks a worm on a touch, stretches it twice short and once long,
 * the worm bounces out and flies off, the gull chews and idles again; its sounds follow their
 * switch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SeagullWormTest
{
	private final List<Integer> sounds = new ArrayList<>();
	private MainActivity activity;

	@Test
	public void theTouchedGullPicksAWormStretchesItAndChewsItThenIdlesAgain()
	{
		SeagullView gull = beach(true).largeSeaGull;
		tap(gull, gull.getWidth() / 2f, gull.getHeight() / 2f);
		assertFalse(gull.chewEnabled);
		assertSame(gull.wormStartAnimation, gull.getBackground());
		WormView worm = gull.wormView;
		assertEquals(View.INVISIBLE, worm.getVisibility());

		// pick 240 ms, short stretch twice, long stretch, pull: 1200 ms, then the worm is out
		run(600);
		assertSame(gull.wormShortStretchAnimation, gull.getBackground());
		assertTrue(gull.longStretchDone);
		run(750);
		assertEquals(Arrays.asList(R.raw.worm_strech_short, R.raw.worm_strech_long, R.raw.worm_bouncing), sounds);
		assertEquals(View.VISIBLE, worm.getVisibility());
		assertTrue(worm.animatorSet.isRunning());
		float wormX = worm.getX();
		run(1000);
		assertTrue(worm.getX() > wormX);
		// the worm has flown off: the gull chews
		run(1200);
		assertEquals(View.INVISIBLE, worm.getVisibility());
		assertEquals(R.raw.chewing_worm, (int) sounds.get(sounds.size() - 1));
		run(300);
		assertTrue(gull.chewEnabled);
		assertTrue(gull.handler.hasCallbacks(gull.idleRunnable));
	}

	@Test
	public void rulesOfTheWormAndTheGullSoundSwitch()
	{
		SeagullView gull = beach(false).largeSeaGull;
		// idle moves stop at the touch and the gull is set back home
		run(10000);
		tap(gull, gull.getWidth() / 2f, gull.getHeight() / 2f);
		assertEquals(gull.positionX, gull.getX(), 0.01f);
		assertFalse(gull.handler.hasCallbacks(gull.idleRunnable));
		run(500);
		// touches during the worm are ignored
		Drawable stretching = gull.getBackground();
		tap(gull, gull.getWidth() / 2f, gull.getHeight() / 2f);
		assertSame(stretching, gull.getBackground());
		run(4000);
		// sound switched off: the whole worm is silent
		assertTrue(sounds.toString(), sounds.isEmpty());
		assertTrue(gull.chewEnabled);

		// a second worm: short stretch twice again, with the sound switched on
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("largeSeaGull", true).commit();
		// left and resumed: the switch applies again
		activity.onPause();
		activity.onResume();
		tap(gull, gull.getWidth() / 2f, gull.getHeight() / 2f);
		run(1350);
		assertEquals(Arrays.asList(R.raw.worm_strech_short, R.raw.worm_strech_long, R.raw.worm_bouncing), sounds);
	}

	/** The licensed start with the beach scene chosen and no face balls in the way. */
	private MainScene beach(boolean sound)
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.getHandler().post(
			() -> sounds.add(shadow.getSourceResId())));
		// only the sounds of this scene part; the looping sea sound never ends under Robolectric's player
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putInt("selectBackground", 2).putBoolean("bun1", false).putBoolean("bun2", false)
			.putBoolean("bun3", false).putBoolean("bun4", false).putBoolean("seaWaves", false)
			.putBoolean("shipHorn", false).putBoolean("seaGulls", false)
			.putBoolean("largeSeaGull", sound).putBoolean("monkey", false).commit();
		activity = TestApp.startMain().get();
		TestApp.licensed(activity);
		// frames only as the clock is advanced, so idling ends while the scene animates
		ShadowChoreographer.setPaused(true);
		settingsRoundTrip();
		return BackgroundController.instance.mainScene;
	}

	private void settingsRoundTrip()
	{
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
		// the delayed refresh of the start rebuilds the scene once more
		run(1500);
	}

	private void tap(View view, float dx)
	{
		tap(view, dx, view.getHeight() / 2f);
	}

	private void tap(View view, float dx, float dy)
	{
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getX() + dx, view.getY() + dy, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, view.getX() + dx, view.getY() + dy, 0));
		run(20);
	}

	/** Time in frame steps: the paused choreographer draws a frame only when the clock moves on. */
	private static void run(long ms)
	{
		for (long t = 0; t < ms; t += 16)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}
}
