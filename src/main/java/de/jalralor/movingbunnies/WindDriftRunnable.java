/*
 * Sets the wind to a random upper-half height, then restarts its slide and frame animation.
 */
package de.jalralor.movingbunnies;

final class WindDriftRunnable implements Runnable
{
	final WindView view;

	WindDriftRunnable(WindView v)
	{
		view = v;
	}

	@Override
	public final void run()
	{
		view.setY((float)(Math.random() * view.getLayout().getHeight() / 2.0));

		view.animator.start();

		view.animation.stop();
		view.animation.start();
	}
}
