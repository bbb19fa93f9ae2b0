/*
 * Drives the birthday scene through MainActivity under Robolectric, and each test starts from
 * start(), which writes the birthday background and no face balls, launches, optionally licenses,
 * pauses the choreographer and makes one settings round trip. The static helpers
 * settingsRoundTrip, layout, touch and idle are shared with BeachSceneTest. Every round trip
 * rebuilds the scene, so tests read views from BackgroundController.instance.secondaryScene again
 * afterwards. Touches go straight to the bunnies view after a forced layout pass, because the
 * paused choreographer gives layouts only after a while.
 */
package de.jalralor.movingbunnies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import de.jalralor.faceBalls.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The birthday scene (SecondaryScene): balloon, cake and candles, party blower; touches on
 * MainActivity's screen from the state a licensed start leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class BirthdaySceneTest
{
	// 800 x 480: balloon at (500,208) 160x192, cake at (667,320) 120x120, blower at (0,240) 240x240

	@Test
	public void balloonRisesOffTheTopAndDropsBackIn()
	{
		MainActivity activity = start(true);
		BalloonView balloon = BackgroundController.instance.secondaryScene.balloon;
		assertTrue(((AnimationDrawable) balloon.getBackground()).isRunning());

		// (580,300) lies inside the balloon, which spans x 500 to 660 and y 208 to 400.
		touch(activity, 580, 300);
		assertTrue(balloon.animatorSet.isRunning());
		idle(1300);
		// After 1300 ms the balloon's top is at -192, its own height above the screen, so it is
		// just out of view.
		assertEquals(-192f, balloon.getY(), 0.5f);
		idle(1300);
		// Another 1300 ms brings it back to its starting y of 208.
		assertEquals(208f, balloon.getY(), 0.5f);
		assertFalse(balloon.animatorSet.isRunning());
	}

	@Test
	public void cakeTouchReplaysTheCandlesAndTheCakeResumes()
	{
		MainActivity activity = start(true, "candleCount", "3");
		CakeView cake = BackgroundController.instance.secondaryScene.cake;
		// A candleCount of "3" picks the third-birthday cake.
		assertTrue(shows(cake, R.drawable.cake_third_birthday_ad_1));

		// (727,380) lies inside the cake, which spans x 667 to 787 and y 320 to 440.
		touch(activity, 727, 380);
		// The background is the candle animation object itself.
		assertSame(cake.candleAnimation, cake.getBackground());
		assertTrue(cake.candleAnimation.isRunning());
		idle(800);
		assertFalse(cake.candleAnimation.isRunning());
		assertTrue(shows(cake, R.drawable.cake_third_birthday_ad_1));
		assertTrue(cake.cakeAnimation.isRunning());
	}

	@Test
	public void candleCountChoosesTheCakeAndAnUnknownCountShowsTwoCandles()
	{
		MainActivity activity = start(true, "candleCount", "1");
		assertTrue(shows(BackgroundController.instance.secondaryScene.cake, R.drawable.cake_first_birthday_ad_1));

		// "7" is no known count, and the cake shown is the one for two candles.
		settingsRoundTrip(activity, "candleCount", "7");
		CakeView cake = BackgroundController.instance.secondaryScene.cake;
		assertTrue(shows(cake, R.drawable.cake1_second_birthday));
		touch(activity, 727, 380);
		idle(1500);
		// After a touch and 1500 ms the two-candle cake is still shown.
		assertTrue(shows(cake, R.drawable.cake1_second_birthday));
	}

	@Test
	public void partyBlowerPlaysAndNotAgainWhileItsSoundPlays()
	{
		MainActivity activity = start(true);
		PartyBlowerView blower = BackgroundController.instance.secondaryScene.partyBlower;

		// (60,360) lies inside the blower's box, which spans x 0 to 240 and y 240 to 480.
		touch(activity, 60, 360);
		assertTrue(blower.animation.isRunning());
		assertTrue(blower.player.isPlaying());
		idle(500);
		assertFalse(blower.animation.isRunning());
		// After 500 ms the animation has ended but the 1000 ms sound still plays, so this touch
		// starts nothing.
		touch(activity, 60, 360);
		assertFalse(blower.animation.isRunning());
		idle(600);
		assertFalse(blower.player.isPlaying());
		// 1100 ms have passed, longer than the 1000 ms sound, so the blower reacts again.
		touch(activity, 60, 360);
		assertTrue(blower.animation.isRunning());
		assertTrue(blower.player.isPlaying());
	}

	@Test
	public void partyBlowerReactsOnlyInItsLeftBandAndFollowsItsSoundSwitch()
	{
		MainActivity activity = start(true);
		PartyBlowerView blower = BackgroundController.instance.secondaryScene.partyBlower;
		// right half, above the band, below the band
		touch(activity, 180, 360);
		touch(activity, 60, 300);
		touch(activity, 60, 430);
		assertFalse(blower.animation.isRunning());
		assertFalse(blower.player.isPlaying());

		// With its sound switch off the blower has no player, yet its animation still runs.
		settingsRoundTrip(activity, "partyBlower", false);
		blower = BackgroundController.instance.secondaryScene.partyBlower;
		assertNull(blower.player);
		touch(activity, 60, 360);
		assertTrue(blower.animation.isRunning());
		assertNull(blower.player);
	}

	@Test
	public void birthdayStaysBehindTheLicenceAndOffWithoutAnimation()
	{
		// Without the licence the scene stays inactive and the background mode reads 4.
		MainActivity activity = start(false);
		assertFalse(BackgroundController.instance.secondaryScene.active);
		assertEquals(4, BackgroundController.instance.getBackgroundMode());

		TestApp.licensed(activity);
		// Animation off leaves the scene active, but none of the touches creates an animation.
		settingsRoundTrip(activity, "animation", false);
		SecondaryScene scene = BackgroundController.instance.secondaryScene;
		assertTrue(scene.active);
		touch(activity, 580, 300);
		touch(activity, 727, 380);
		touch(activity, 60, 360);
		assertNull(scene.balloon.animatorSet);
		assertNull(scene.cake.candleAnimation);
		assertNull(scene.partyBlower.animation);
	}

	/** Birthday background chosen, no face balls; licensed or not; then back from the settings. */
	private static MainActivity start(boolean licensed, Object... prefs)
	{
		// Every sound lasts 1000 ms, which the blower test's timing relies on.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putInt("selectBackground", 1);
		for (int i = 1; i <= 4; i++)
			editor.putBoolean("bun" + i, false);
		editor.commit();
		MainActivity activity = TestApp.startMain().get();
		if (licensed)
			TestApp.licensed(activity);
		// frames follow the clock, so endless animations do not keep idle() busy
		ShadowChoreographer.setPaused(true);
		settingsRoundTrip(activity, prefs);
		return activity;
	}

	/** Opens the settings from the menu, stores the given key/value pairs, and comes back. */
	static void settingsRoundTrip(MainActivity activity, Object... prefs)
	{
		// The menu item starts the settings for a result, which the shadow records.
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		// Values alternate with keys; a Boolean is stored as boolean, any other value must be a
		// String or the cast throws.
		for (int i = 0; i < prefs.length; i += 2)
			if (prefs[i + 1] instanceof Boolean)
				editor.putBoolean((String) prefs[i], (Boolean) prefs[i + 1]);
			else
				editor.putString((String) prefs[i], (String) prefs[i + 1]);
		// Committed before the result arrives, so the activity sees the new values.
		editor.commit();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		// onResume's hideSystemUi posts one more refreshScene a second later: wait for it
		idle(1500);
		// After the wait, a layout pass updates the positions the touches rely on.
		layout(activity);
	}

	/** The view's background animation begins with the given picture. */
	private static boolean shows(CakeView cake, int firstFrame)
	{
		// Compares frame 0's bitmap with the resource's bitmap pixel by pixel through sameAs.
		return ((BitmapDrawable) ((AnimationDrawable) cake.getBackground()).getFrame(0)).getBitmap()
				.sameAs(((BitmapDrawable) cake.getResources().getDrawable(firstFrame, null)).getBitmap());
	}

	/** The layout pass of a frame, which the paused frames give only after a while. */
	static void layout(MainActivity activity)
	{
		View root = activity.getWindow().getDecorView();
		// Measures exactly at the current size and lays out at the current bounds, so nothing is
		// resized.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
	}

	static void touch(MainActivity activity, float x, float y)
	{
		layout(activity);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, 150 ms apart, sent straight to the bunnies view.
		activity.bunniesView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.bunniesView.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x, y, 0));
	}

	static void idle(long ms)
	{
		// Moves the main looper's clock on and runs what falls due; with the paused choreographer,
		// frames follow this clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
