package de.jalralor.movingbunnies;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import de.jalralor.faceBalls.R;
import de.jalralor.movingbunnies.util.ImageUtils;

/**
 * reacts to the end of the various monkey animations and starts the next
 * respective animations
 */
final class MonkeyAnimationListener implements AnimationFinishedListener
{
	// access to the monkey to be able to trigger the next animations
	final MonkeyView monkey;

	MonkeyAnimationListener(MonkeyView monkey)
	{
		this.monkey = monkey;
	}

	@Override
	public final void onAnimationFinished(FrameAnimationDrawable animation)
	{
		// Animations are matched by identity with the monkey's fields. One that matches none, such
		// as after dismiss, is ignored.
		if (animation == monkey.showAnimation)
		{
			// if the monkey has just become visible again - check if he
			// should fetch the bunnies
			if (monkey.fetchingBunnies.size() >= 3)
			{
				// create him fetching
				monkey.startFetching();
			} else
			{
				// set the monkey in an appropriate idling state
				if (monkey.handler == null)
					monkey.handler = new Handler();
				if (monkey.idleRunnable == null)
					monkey.idleRunnable = new BlinkRunnable(monkey);

				// Removes any earlier post, so only one idle runnable is ever queued.
				monkey.handler.removeCallbacks(monkey.idleRunnable);
				if (monkey.blinking)
				{
					// when the monkey is currently blinking, finish the
					// blink very soon
					monkey.handler.postDelayed(monkey.idleRunnable, 100);
				} else
				{
					// else wait a random interval between 0 and 2 seconds
					int interval = (int) (Math.random() * 2000.0);
					// Delay is 0 to 1999 ms; e.g. a random value of 0.5 gives 1000 ms.
					monkey.handler.postDelayed(monkey.idleRunnable, interval);
				}
			}
		} else if (animation == monkey.fetchingPart1Animation)
		{
			if (monkey.fetchingPart2Animation == null)
			{
				Drawable drawable = ImageUtils.getDrawable(
					monkey.getResources(), R.drawable.monkey_fetching_part2);
				monkey.fetchingPart2Animation = new FrameAnimationDrawable(
					(AnimationDrawable) drawable);

				monkey.fetchingPart2Animation.listener =
					monkey.animationListener;
			}

			ImageUtils.setBackground(monkey, monkey.fetchingPart2Animation);
			monkey.fetchingPart2Animation.stop();
			// The second half starts before the coconuts are told, so both happen on the same
			// tick.
			monkey.fetchingPart2Animation.start();

			// as the monkey is at this point lifting the coconuts
			// set the bunnies to be fetched
			for (Coconut c : monkey.fetchingBunnies)
				c.gettingFetchedByMonkey();
		} else if (animation == monkey.fetchingPart2Animation)
		{
			// make the coconuts invisible
			for (Coconut c : monkey.fetchingBunnies)
				c.setVisibility(View.INVISIBLE);

			// create the "is happy" animation of the monkey
			if (monkey.happyAnimation == null)
			{
				Drawable drawable = ImageUtils.getDrawable(
					monkey.getResources(), R.drawable.monkey_is_happy);
				monkey.happyAnimation = new FrameAnimationDrawable(
					(AnimationDrawable) drawable);

				monkey.happyAnimation.listener = monkey.animationListener;
			}

			ImageUtils.setBackground(monkey, monkey.happyAnimation);
			monkey.happyAnimation.stop();
			monkey.happyAnimation.start();
		} else if (animation == monkey.happyAnimation)
		{
			// Must be set before hideMonkey, because a non-scared hide end is ignored unless
			// hideRequested is true.
			monkey.hideRequested = true;
			monkey.hideMonkey(false);
		} else if (animation == monkey.hideAnimation)
		{
			// A hide end that was neither scared nor requested changes nothing, and the monkey
			// stays visible.
			if (!monkey.hiding && !monkey.hideRequested)
				return;

			monkey.setVisibility(View.INVISIBLE);

			if (!monkey.hiding)
			{
				for (Coconut c : monkey.fetchingBunnies)
				{
					if (c.handler == null)
						c.handler = new Handler();
					if (c.showRunnable == null)
						c.showRunnable = new CoconutShowRunnable(c);

					c.handler.removeCallbacks(c.showRunnable);
					// wait 1 second and then let the coconuts be visible
					// again
					c.handler.postDelayed(c.showRunnable, 1000);
				}
				// Clearing drops the count below 3, so the idle loop and later shows no longer
				// start a fetch.
				monkey.fetchingBunnies.clear();
			} else // the monkey got scared
			{
				// A scare before the first idle pass finds no handler or idle runnable yet.
				if (monkey.handler == null)
					monkey.handler = new Handler();
				if (monkey.idleRunnable == null)
					monkey.idleRunnable = new BlinkRunnable(monkey);

				// wait 2 seconds and then show the monkey again
				monkey.handler.removeCallbacks(monkey.idleRunnable);
				// Two seconds later the idle runnable finds the monkey invisible and shows him
				// again. This works because hiding is reset below before it runs.
				monkey.handler.postDelayed(monkey.idleRunnable, 2000);
			}

			// All flags are reset after any handled hide, so the next show or hide starts clean.
			monkey.hiding = false;
			monkey.fetchPending = false;
			monkey.hideRequested = false;
		}
	}
}
