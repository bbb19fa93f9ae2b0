package de.jalralor.movingbunnies;

import android.os.Handler;
import android.view.View;

import de.jalralor.faceBalls.R;

/**
 * runnable showing the monkey when he is hidden, else triggering him to blink
 * or to show a random emotion (it looks to the left or right instead).
 * this is implemented by just passing different resource ids to the views
 * background image field
 */
final class BlinkRunnable implements Runnable
{
	final MonkeyView monkey;

	BlinkRunnable(MonkeyView monkey)
	{
		this.monkey = monkey;
	}

	@Override
	public final void run()
	{
		// Same threshold of 3 as the listener. Returning without reposting stops the idle loop
		// until the listener posts again.
		if (monkey.fetchingBunnies.size() >= 3 || monkey.hiding)
			return; // do nothing - monkey is fetching or hiding

		// Rescheduling after a show happens when the show animation ends, not here.
		if (monkey.getVisibility() == View.INVISIBLE)
		{
			monkey.showMonkey();
		} else
		{
			if (monkey.blinking)
			{
				// A blink lasts one 100 ms step and then returns to the open-eyed frame.
				monkey.setBackgroundResource(R.drawable.monkey_show5);
				monkey.blinking = false;
			} else
			{
				// choose a random emotion to display
				int randNumber = (int) ((Math.random() * 10) + 1);
				if (randNumber < 3)
					monkey.setBackgroundResource(R.drawable.monkey_eye_left);
				else if (randNumber < 6)
					monkey.setBackgroundResource(R.drawable.monkey_eye_right);
				else if (randNumber < 9)
				{
					monkey.setBackgroundResource(R.drawable.monkey_eye_blink);
					monkey.blinking = true;
				} else
					monkey.setBackgroundResource(R.drawable.monkey_show5);
			}

			if (monkey.fetchingBunnies.size() >= 3 || monkey.hiding)
				return; // do nothing - monkey is fetching or hiding

			// set a new animation to switch to
			if (monkey.handler == null)
				monkey.handler = new Handler();
			if (monkey.idleRunnable == null)
				monkey.idleRunnable = new BlinkRunnable(monkey);

			// Removes any earlier post, so only one idle runnable is ever queued.
			monkey.handler.removeCallbacks(monkey.idleRunnable);
			if (monkey.blinking)
			{
				// when we blink - blink quickly again
				monkey.handler.postDelayed(monkey.idleRunnable, 100);
			} else
			{
				// else wait a random amount of time between 0 and 2 seconds
				int randNumber = (int) (Math.random() * 2000.0);
				monkey.handler.postDelayed(monkey.idleRunnable, randNumber);
			}
		}
	}
}
