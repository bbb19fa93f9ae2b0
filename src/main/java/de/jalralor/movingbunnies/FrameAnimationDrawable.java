package de.jalralor.movingbunnies;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

/**
 * animation drawable copying the frames of another animation drawable and
 * notifying a listener once its last frame has been reached
 */
final class FrameAnimationDrawable extends AnimationDrawable {
	boolean running;
	AnimationFinishedListener listener;

	// pass the animation frames of another drawable to the super drawable
	// to be able to use the method directly without overwriting them
	public FrameAnimationDrawable(AnimationDrawable drawable)
	{
		// Copies frames and per-frame durations; the source drawable is not changed.
		for (int i = 0; i < drawable.getNumberOfFrames(); i++)
			addFrame(drawable.getFrame(i), drawable.getDuration(i));

		super.setOneShot(drawable.isOneShot());

		// set up the handler and runnable checking for the end of this
		// animation
		handler = new Handler();
		// Handler() binds to the looper of the constructing thread, so this must be built on a
		// thread that has one.
		frameRunnable = new FrameAnimationTicker(this);
	}

	// the runnable checks whether the last animation frame has been reached
	Runnable frameRunnable;
	Handler handler;

	public final long getTotalDuration()
	{
		// Sum of the frame durations; e.g. 10 frames of 50 ms give 500 ms.
		int totalDuration = 0;
		for (int i = 0; i < getNumberOfFrames(); i++)
			totalDuration += getDuration(i);

		return totalDuration;
	}

	@Override
	public final boolean isRunning()
	{
		// Reports this class's own flag, which start, stop and the ticker set.
		return running;
	}

	@Override
	public final void start()
	{
		super.start();

		running = true;
		handler.removeCallbacks(frameRunnable);
		// The first end check comes after one full pass; the ticker then polls until the last
		// frame shows.
		handler.postDelayed(frameRunnable, getTotalDuration());
	}

	@Override
	public final void stop()
	{
		super.stop();

		running = false;
		// Cancels the pending check, so a stopped animation never reports finishing.
		handler.removeCallbacks(frameRunnable);
	}
}
