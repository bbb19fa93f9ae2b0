package de.jalralor.movingbunnies;

/**
 * runnable checking when a frame animation has finished
 */
final class FrameAnimationTicker implements Runnable
{
	final FrameAnimationDrawable animation;

	FrameAnimationTicker(FrameAnimationDrawable animation)
	{
		this.animation = animation;
	}

	/**
	 * checks whether the animation shows its last frame; if not it checks
	 * again later, else it stops the animation and notifies its listener
	 */
	@Override
	public final void run()
	{
		// Compares by identity the shown frame with the last added frame. running stays true
		// until stop, which unschedules the next frame only while it is.
		if (animation.getCurrent() != animation
			.getFrame(animation.getNumberOfFrames() - 1))
		{
			// keep running till the animation finished
			animation.handler.removeCallbacks(animation.frameRunnable);
			// Polls again every 50 ms until the last frame is reached.
			animation.handler.postDelayed(animation.frameRunnable, 50);
		} else
		{
			// Stopped before notifying, so a listener that restarts this animation is not undone
			// afterwards.
			animation.stop();

			// do a callback when the animation has finished to let the sender
			// know
			if (animation.listener != null)
				animation.listener.onAnimationFinished(animation);
		}
	}
}
