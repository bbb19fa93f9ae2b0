package de.jalralor.movingbunnies;

import static de.jalralor.movingbunnies.BeachSceneTest.start;
import static de.jalralor.movingbunnies.BirthdaySceneTest.idle;
import static de.jalralor.movingbunnies.BirthdaySceneTest.settingsRoundTrip;
import static de.jalralor.movingbunnies.BirthdaySceneTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The beach scene (MainScene): the gull flock and the jumping fish, touched on MainActivity's
 * screen from the state a licensed start leaves.
 * With a paused Choreographer a frame comes only when the clock moves, so one long idleFor gives an
 * animation frames only at its end and where other queued tasks fall (the large seagull's and the
 * birds' random delays): how far it got varied. run(ms) moves the clock in 10 ms steps instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class FlockAndFishTest
{
	// 800 x 480: flock (400,120) 160x80, birds 32x19; sea (0,276) 689x204, its slope from
	// (230,480) to (689,276); ship (95,234) 145x72; large seagull (400,385) 87x63

	@Test
	public void flockScattersAndReturnsWithACry()
	{
		MainActivity activity = start();
		FlockSprite flock = BackgroundController.instance.mainScene.seaGulls;
		FlockBird leader = flock.birds.get(0), left = flock.birds.get(3), right = flock.birds.get(5);

		touch(activity, flock.getX() + flock.getRegionWidth() / 2f, flock.getY() + flock.getRegionHeight() / 2f);
		assertTrue(flock.cry.isPlaying());
		run(1500);
		// away from the middle of the flock, twice as far, and a flock height further up (the turn
		// point; where the 10 ms frames fall varies by a few px)
		assertEquals(-141f, leader.getY(), 8f);
		assertEquals(left.positionX - 108, left.getX(), 8f);
		assertEquals(right.positionX + 104, right.getX(), 8f);
		run(1600);
		assertFalse(flock.cry.isPlaying());
		for (FlockBird bird : flock.birds)
		{
			// back in the formation, in the small flight loop (800/96 and 480/80 px)
			assertEquals(bird.positionX, bird.getX(), 8.5f);
			assertEquals(bird.positionY, bird.getY(), 6.5f);
		}
	}

	@Test
	public void flockFliesInRowsOfOneTwoAndThreeAndOneFlockStaysAfterARefresh()
	{
		MainActivity activity = start();
		FlockSprite old = BackgroundController.instance.mainScene.seaGulls;
		int[] x = {63, 37, 90, 10, 63, 116}, y = {0, 26, 26, 53, 53, 53};
		for (int i = 0; i < 6; i++)
		{
			assertEquals(x[i], old.birds.get(i).positionX, 0f);
			assertEquals(y[i], old.birds.get(i).positionY, 0f);
		}
		// the example of getColumnX: a 384 px container and 76 px birds
		assertEquals(154, FlockSprite.getColumnX(1, FlockSprite.getRow(1), 384, 76));
		assertEquals(218, FlockSprite.getColumnX(3, FlockSprite.getRow(3), 384, 76));
		assertEquals(26, FlockSprite.getColumnX(4, FlockSprite.getRow(4), 384, 76));

		RelativeLayout oldContainer = old.container;
		settingsRoundTrip(activity);
		FlockSprite flock = BackgroundController.instance.mainScene.seaGulls;
		assertNull(oldContainer.getParent());
		assertNull(old.cry);
		int containers = 0;
		for (int i = 0; i < flock.getLayout().getChildCount(); i++)
			if (flock.getLayout().getChildAt(i) instanceof RelativeLayout)
				containers++;
		assertEquals(1, containers);
		assertEquals(6, flock.container.getChildCount());
	}

	@Test
	public void scatteringBirdsIgnoreATouchAndTheSwitchesRuleTheCryAndTheFlight()
	{
		MainActivity activity = start("seaGulls", false);
		FlockSprite flock = BackgroundController.instance.mainScene.seaGulls;
		FlockBird leader = flock.birds.get(0);
		float x = flock.getX() + 80, y = flock.getY() + 40;
		touch(activity, x, y);
		assertNull(flock.cry);
		run(500);
		touch(activity, x, y);
		run(1000);
		assertEquals(-141f, leader.getY(), 8f);

		settingsRoundTrip(activity, "seaGulls", true, "animation", false);
		flock = BackgroundController.instance.mainScene.seaGulls;
		touch(activity, x, y);
		run(1500);
		assertFalse(flock.cry.isPlaying());
		assertEquals(0f, flock.birds.get(0).getY(), 0f);
	}

	@Test
	public void seaTouchSendsAFishJumpingThatSplashesBack()
	{
		MainActivity activity = start();
		SeaView sea = BackgroundController.instance.mainScene.seaWaves;
		float x = sea.getX() + sea.getWidth() / 8f, y = sea.getY() + sea.getHeight() * 0.6f;
		touch(activity, x, y);
		FishSprite fish = fish();
		assertEquals(x, fish.getX(), 0f);
		assertEquals(y, fish.getY(), 0f);

		run(760);
		// up by a 5.64th of the layout height and a 19.2th of its width to the side it faces
		assertEquals(y - 85.1f, fish.getY(), 1f);
		assertEquals(41.7f, Math.abs(fish.getX() - x), 4f);
		assertEquals(Math.signum(fish.getX() - x), fish.getScaleY(), 0f);
		run(800);
		assertEquals(y, fish.getY(), 0f);
		assertNull(fish.getParent());
		assertTrue(fish.player.isPlaying());
		run(1100);
		assertNull(fish.player);
	}

	@Test
	public void fishJumpsOnlyAboveTheSlopeInsideTheSeaAndLeftFromItsRightHalf()
	{
		MainActivity activity = start("fish", false);
		// below the slope, and above the sea
		touch(activity, 600, 450);
		touch(activity, 300, 260);
		assertNull(fish());

		touch(activity, 600, 300);
		FishSprite fish = fish();
		assertTrue(fish.fromRight);
		run(1560);
		assertEquals(600 - 83.3f, fish.getX(), 1f);
		assertEquals(-1f, fish.getScaleY(), 0f);
		assertEquals(-270f, fish.getRotation(), 0f);
		assertNull(fish.getParent());
		assertNull(fish.player);

		settingsRoundTrip(activity, "animation", false);
		touch(activity, 100, 400);
		assertNull(fish());
	}

	private static void run(int ms)
	{
		for (int t = 0; t < ms; t += 10)
			idle(10);
	}

	private static FishSprite fish()
	{
		return (FishSprite) BeachSceneTest.find(FishSprite.class);
	}
}
