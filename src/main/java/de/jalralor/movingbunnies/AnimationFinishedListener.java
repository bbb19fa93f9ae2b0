package de.jalralor.movingbunnies;

/**
 * interface used to get notified when an animation finished
 */
interface AnimationFinishedListener
{
	/**
	 * Called on the animation's handler thread, after the animation has been stopped.
	 */
	void onAnimationFinished(FrameAnimationDrawable animation);
}
