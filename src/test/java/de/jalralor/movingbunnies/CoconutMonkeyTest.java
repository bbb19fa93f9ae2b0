package de.jalralor.movingbunnies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import de.jalralor.faceBalls.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Beach scene: touched coconuts shake and fall, after three the monkey fetches them and they grow
 * back; a touch on the monkey scares him away and he comes back; the coconut and monkey sounds
 * follow their switches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class CoconutMonkeyTest
{
	private final List<Integer> sounds = new ArrayList<>();
	private MainActivity activity;

	@Test
	public void threeTouchedCoconutsFallAndTheMonkeyFetchesThemAndTheyGrowBack()
	{
		MainScene scene = beach(true);
		Coconut c1 = scene.coconut1, c2 = scene.coconut2, c3 = scene.coconut3;
		float startX = c3.getX(), startY = c3.getY();
		MonkeyView monkey = MonkeyView.getInstance();
		assertEquals(View.INVISIBLE, monkey.getVisibility());

		tap(c3, c3.getWidth() / 2f);
		assertEquals(R.raw.coconut_shake, shadowOf(c3.player).getSourceResId());
		assertTrue(c3.player.isPlaying());
		assertFalse(c3.ready);
		tap(c2, c2.getWidth() - 2);
		tap(c1, 3);
		assertFalse(c1.ready || c2.ready);

		// shake 400 ms, drop 500 ms, flight 2000 ms: the monkey shows and fetches them
		run(2950);
		assertEquals(View.VISIBLE, monkey.getVisibility());
		assertEquals(3, monkey.fetchingBunnies.size());
		assertTrue(c3.getY() > startY && c3.getX() < startX);
		assertTrue(sounds.contains(R.raw.coconut_fall));
		run(1500);
		assertTrue(sounds.contains(R.raw.affe_is_happy));
		// fetched, happy and hidden; the coconuts are gone until they grow back
		assertEquals(View.INVISIBLE, monkey.getVisibility());
		assertEquals(0, monkey.fetchingBunnies.size());
		assertEquals(View.INVISIBLE, c3.getVisibility());
		run(2500);
		for (Coconut c : new Coconut[] {c1, c2, c3})
		{
			assertEquals(View.VISIBLE, c.getVisibility());
			assertTrue(c.ready);
		}
		assertEquals(startX, c3.getX(), 0.01f);
		assertEquals(startY, c3.getY(), 0.01f);
		assertEquals(c3.getLayoutParams().width, c3.getWidth());
		assertEquals(R.raw.coconut_grow, shadowOf(c3.player).getSourceResId());
		assertEquals(View.INVISIBLE, monkey.getVisibility());

		// they can be touched again
		tap(c3, c3.getWidth() / 2f);
		assertFalse(c3.ready);
	}

	@Test
	public void aTouchOnTheMonkeyScaresHimAwayAndHeComesBack()
	{
		MainScene scene = beach(true);
		tap(scene.coconut3, scene.coconut3.getWidth() / 2f);
		run(3400);
		MonkeyView monkey = MonkeyView.getInstance();
		assertEquals(View.VISIBLE, monkey.getVisibility());

		tap(monkey, monkey.getWidth() / 2f, monkey.getHeight() / 4f);
		assertTrue(monkey.hiding);
		assertEquals(R.raw.affe_is_scared, (int) sounds.get(sounds.size() - 1));
		run(400);
		assertEquals(View.INVISIBLE, monkey.getVisibility());
		assertFalse(monkey.hiding);
		run(2500);
		assertEquals(View.VISIBLE, monkey.getVisibility());
	}

	@Test
	public void rulesOfFallingFetchingAndScaring()
	{
		MainScene scene = beach(true);
		Coconut c3 = scene.coconut3;
		MonkeyView monkey = MonkeyView.getInstance();
		tap(c3, c3.getWidth() / 2f);
		MediaPlayer shake = c3.player;
		run(100);
		// a falling coconut is not dropped again
		tap(c3, c3.getWidth() / 2f);
		assertSame(shake, c3.player);

		// a touch on the hidden monkey does nothing
		tap(monkey, monkey.getWidth() / 2f, monkey.getHeight() / 4f);
		assertFalse(monkey.hiding);
		assertEquals(View.INVISIBLE, monkey.getVisibility());

		tap(scene.coconut2, scene.coconut2.getWidth() - 2);
		tap(scene.coconut1, 3);
		run(2950);
		// fetching: a scare does not interrupt him
		assertTrue(monkey.fetchPending);
		tap(monkey, monkey.getWidth() / 2f, monkey.getHeight() / 4f);
		assertFalse(monkey.hiding);
		assertNotSame(R.raw.affe_is_scared, sounds.get(sounds.size() - 1));
		run(5000);
		assertTrue(c3.ready);
		assertFalse(monkey.fetchPending);
	}

	@Test
	public void coconutAndMonkeySoundsFollowTheirSwitches()
	{
		MainScene scene = beach(false);
		tap(scene.coconut3, scene.coconut3.getWidth() / 2f);
		tap(scene.coconut2, scene.coconut2.getWidth() - 2);
		tap(scene.coconut1, 3);
		run(8000);
		// all three fell, were fetched and grew back without a sound
		assertTrue(scene.coconut1.ready && scene.coconut2.ready && scene.coconut3.ready);
		assertTrue(sounds.toString(), sounds.isEmpty());

		// switched on in the settings: the next start of the scene plays them
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
			.putBoolean("coconut", true).putBoolean("monkey", true).commit();
		settingsRoundTrip();
		scene = BackgroundController.instance.mainScene;
		tap(scene.coconut3, scene.coconut3.getWidth() / 2f);
		assertTrue(scene.coconut3.player.isPlaying());

		// paused: every player is released; resumed: the switches apply again
		activity.onPause();
		assertNull(scene.coconut3.player);
		assertFalse(MonkeyView.getInstance().soundEnabled);
		activity.onResume();
		assertTrue(scene.coconut3.soundEnabled && MonkeyView.getInstance().soundEnabled);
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
			.putBoolean("coconut", sound).putBoolean("monkey", sound).commit();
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
