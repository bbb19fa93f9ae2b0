package de.jalralor.movingbunnies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import de.jalralor.faceBalls.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Beach scene: touched coconuts shake and fall, after three the monkey fetches them and they grow
 * back; a touch on the monkey scares him away and he comes back; the coconut and monkey sounds
 * follow their switches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class CoconutMonkeyTest extends BeachTestBase
{
	@Test
	public void threeTouchedCoconutsFallAndTheMonkeyFetchesThemAndTheyGrowBack()
	{
		MainScene scene = beach("coconut", true, "monkey", true);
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
		MainScene scene = beach("coconut", true, "monkey", true);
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

		// scared while he is still coming out, before any idle pass: he comes back too
		settingsRoundTrip();
		scene = BackgroundController.instance.mainScene;
		tap(scene.coconut3, scene.coconut3.getWidth() / 2f);
		run(2950);
		monkey = MonkeyView.getInstance();
		assertTrue(monkey.showAnimation.isRunning());
		tap(monkey, monkey.getWidth() / 2f, monkey.getHeight() / 4f);
		run(400);
		assertEquals(View.INVISIBLE, monkey.getVisibility());
		run(2500);
		assertEquals(View.VISIBLE, monkey.getVisibility());
	}

	@Test
	public void aCoconutAndACloudStoppedMidwayRunAgainWhenEnabledAgain()
	{
		MainScene scene = beach("coconut", false, "monkey", false);
		Coconut c3 = scene.coconut3;
		tap(c3, c3.getWidth() / 2f);
		run(200);
		for (SpriteView sprite : new SpriteView[] {c3, scene.cloudLeft})
		{
			sprite.setAnimationEnabled(false);
			sprite.setAnimationEnabled(true);
		}
		scene.cloudLeft.start();
		run(100);
		c3.startFall();
		assertTrue(c3.dropSet.isStarted());
	}

	@Test
	public void aLoopingFrameAnimationStaysOnItsLastFrameOnceItReportsItsEnd()
	{
		AnimationDrawable frames = new AnimationDrawable();
		frames.addFrame(new ColorDrawable(Color.RED), 100);
		frames.addFrame(new ColorDrawable(Color.BLUE), 100);
		FrameAnimationDrawable animation = new FrameAnimationDrawable(frames);
		Handler handler = new Handler(Looper.getMainLooper());
		animation.setCallback(new Drawable.Callback()
		{
			@Override
			public void invalidateDrawable(Drawable who)
			{
			}

			@Override
			public void scheduleDrawable(Drawable who, Runnable what, long when)
			{
				handler.postAtTime(what, who, when);
			}

			@Override
			public void unscheduleDrawable(Drawable who, Runnable what)
			{
				handler.removeCallbacks(what, who);
			}
		});
		List<FrameAnimationDrawable> ended = new ArrayList<>();
		animation.listener = ended::add;
		animation.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(1, ended.size());
		assertSame(animation.getFrame(1), animation.getCurrent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertSame(animation.getFrame(1), animation.getCurrent());
	}

	@Test
	public void rulesOfFallingFetchingAndScaring()
	{
		MainScene scene = beach("coconut", true, "monkey", true);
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
		MainScene scene = beach("coconut", false, "monkey", false);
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

		// paused during the drop: every player is released; resumed: the switches apply again,
		// and the coconut goes on to fly
		run(500);
		activity.onPause();
		assertNull(scene.coconut3.player);
		assertFalse(MonkeyView.getInstance().soundEnabled);
		activity.onResume();
		assertTrue(scene.coconut3.soundEnabled && MonkeyView.getInstance().soundEnabled);
		float x = scene.coconut3.getX();
		run(500);
		assertTrue(scene.coconut3.getX() < x);
	}
}
