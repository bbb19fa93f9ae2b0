package de.jalralor.movingbunnies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;

import de.jalralor.faceBalls.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Beach scene: the large seagull picks a worm on a touch, stretches it twice short and once long,
 * the worm bounces out and flies off, the gull chews and idles again; its sounds follow their
 * switch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SeagullWormTest extends BeachTestBase
{
	@Test
	public void theTouchedGullPicksAWormStretchesItAndChewsItThenIdlesAgain()
	{
		SeagullView gull = beach("largeSeaGull", true, "monkey", false).largeSeaGull;
		tap(gull, gull.getWidth() / 2f, gull.getHeight() / 2f);
		assertFalse(gull.chewEnabled);
		assertSame(gull.wormStartAnimation, gull.getBackground());
		WormView worm = gull.wormView;
		assertEquals(View.INVISIBLE, worm.getVisibility());

		// pick 240 ms, short stretch twice, long stretch, pull: 1200 ms, then the worm is out
		run(600);
		assertSame(gull.wormShortStretchAnimation, gull.getBackground());
		assertTrue(gull.shortStretchRepeated);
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
		SeagullView gull = beach("largeSeaGull", false, "monkey", false).largeSeaGull;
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
}
