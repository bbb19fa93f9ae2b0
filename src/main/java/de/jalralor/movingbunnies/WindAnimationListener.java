/*
 * When the wind frame animation finishes, schedules the next drift if the view still animates.
 */
package de.jalralor.movingbunnies;

final class WindAnimationListener implements AnimationFinishedListener
{
	final WindView view;

	WindAnimationListener(WindView v)
	{
		view = v;
	}

	@Override
	public final void onAnimationFinished(FrameAnimationDrawable animation)
	{
		if (view.animationEnabled)
		{
			view.scheduleDrift();
		}
	}
}
