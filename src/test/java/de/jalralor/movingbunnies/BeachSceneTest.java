/*
 * Drives the beach scene through MainActivity under Robolectric, and each test begins with
 * start(), which writes the preferences, launches and licenses the activity, pauses the
 * choreographer and makes one settings round trip with the given switches. Touches, idling and the
 * round trip are BirthdaySceneTest's static helpers, so taps go to the bunnies view after a forced
 * layout and time passes only on the main looper. A round trip rebuilds the scene, so views are
 * read again from BackgroundController.instance.mainScene afterwards.
 */
package de.jalralor.movingbunnies;

import static de.jalralor.movingbunnies.BirthdaySceneTest.idle;
import static de.jalralor.movingbunnies.BirthdaySceneTest.settingsRoundTrip;
import static de.jalralor.movingbunnies.BirthdaySceneTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import de.jalralor.faceBalls.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The beach scene (MainScene): umbrella, clouds, ship horn, gull flock, fish, wind and the
 * sound switches; touches on MainActivity's screen from the state a licensed start leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class BeachSceneTest
{
	// 800 x 480: umbrella (667,320) 133x160, ship (95,234) 145x72, flock (400,120) 160x80,
	// sea (0,276) 689x204

	@Test
	public void umbrellaTogglesInItsMiddleHalfOnly()
	{
		MainActivity activity = start();
		UmbrellaView umbrella = BackgroundController.instance.mainScene.umbrella;
		float x = umbrella.getX(), w = umbrella.getLayoutParams().width, y = umbrella.getY() + umbrella.getHeight() / 2f;
		// With the 133 px width, the middle is x + 66.5 and the middle half runs from x + 33.25 to
		// x + 99.75.
		touch(activity, x + w / 2, y);
		assertEquals(R.drawable.schirm_geschlossen, umbrella.drawableId);
		touch(activity, x + w / 2, y);
		assertEquals(R.drawable.schirm_offen, umbrella.drawableId);
		// x + w / 8 is about 16.6 px in, left of the middle half, so the umbrella stays open.
		touch(activity, x + w / 8, y);
		assertEquals(R.drawable.schirm_offen, umbrella.drawableId);
	}

	@Test
	public void cloudReplaysItsTouchedFrames()
	{
		MainActivity activity = start();
		CloudView cloud = BackgroundController.instance.mainScene.cloudLeft;
		idle(8000);
		// 40 and 30 px in from the cloud's corner lies inside the cloud.
		touch(activity, cloud.getX() + 40, cloud.getY() + 30);
		assertTrue(cloud.getBackground() instanceof FrameAnimationDrawable);
		assertTrue(((FrameAnimationDrawable) cloud.getBackground()).isRunning());
		// After 600 ms the replay has ended and the frame animation is no longer the background.
		idle(600);
		assertFalse(cloud.getBackground() instanceof FrameAnimationDrawable);
	}

	@Test
	public void shipSoundsItsHornWhenItsSwitchIsOn()
	{
		MainActivity activity = start("shipHorn", false);
		// With the switch off from the start, the ship has no horn player.
		assertNull(BackgroundController.instance.mainScene.shipHorn.horn);

		settingsRoundTrip(activity, "shipHorn", true);
		// Read again after the round trip, which rebuilt the scene.
		ShipView ship = BackgroundController.instance.mainScene.shipHorn;
		touch(activity, ship.getX() + ship.getWidth() / 2f, ship.getY() + ship.getHeight() / 2f);
		assertTrue(ship.horn.isPlaying());
	}

	@Test
	public void windDriftsAgainAndAgain()
	{
		start();
		WindView wind = (WindView) find(WindView.class);
		idle(5500);
		float first = wind.getX();
		// A delta of 0 lets any change from 0 pass.
		assertNotEquals(0f, first, 0f);
		idle(5500);
		assertNotEquals(first, wind.getX(), 0f);
	}

	@Test
	public void seaSoundFollowsItsSwitchAndThePause()
	{
		MainActivity activity = start("seaWaves", true);
		SeaView sea = BackgroundController.instance.mainScene.seaWaves;
		// ambientPlayer is private, so it is read by reflection.
		android.media.MediaPlayer player = org.robolectric.util.ReflectionHelpers.getField(sea, "ambientPlayer");
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());

		// Pausing the activity clears both the sea player and the gull cry.
		controller.pause();
		assertNull(org.robolectric.util.ReflectionHelpers.getField(sea, "ambientPlayer"));
		assertNull(BackgroundController.instance.mainScene.seaGulls.cry);
		controller.resume();
		// The field is read again, as the pause cleared it.
		player = org.robolectric.util.ReflectionHelpers.getField(sea, "ambientPlayer");
		assertTrue(player.isPlaying());

		settingsRoundTrip(activity, "seaWaves", false);
		assertNull(org.robolectric.util.ReflectionHelpers.getField(BackgroundController.instance.mainScene.seaWaves, "ambientPlayer"));
	}

	/**
	 * Set by each start(), so controller.pause() and resume() act on the activity of the running
	 * test.
	 */
	private static ActivityController<MainActivity> controller;

	/** Beach background chosen, no face balls, sea sound off unless set; licensed; back from the settings. */
	static MainActivity start(Object... prefs)
	{
		// Every sound gets a 1000 ms duration so Robolectric's MediaPlayer can prepare it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putInt("selectBackground", 2).putBoolean("seaWaves", false);
		// bun1 to bun4 off: no face balls.
		for (int i = 1; i <= 4; i++)
			editor.putBoolean("bun" + i, false);
		editor.commit();
		controller = TestApp.startMain();
		MainActivity activity = controller.get();
		TestApp.licensed(activity);
		// frames follow the clock, so the endless animations do not keep idle() busy
		ShadowChoreographer.setPaused(true);
		// prefs are key, value pairs; with none given the round trip still runs.
		settingsRoundTrip(activity, prefs);
		// Three more seconds after the round trip's own 1500 ms wait.
		idle(3000);
		return activity;
	}

	/**
	 * Returns the scene layout's first child of the given class, or null if none.
	 */
	static View find(Class<?> type)
	{
		android.widget.RelativeLayout layout = BackgroundController.instance.mainScene.layout;
		for (int i = 0; i < layout.getChildCount(); i++)
			if (type.isInstance(layout.getChildAt(i)))
				return layout.getChildAt(i);
		return null;
	}
}
