/*
 * Runs when the candle animation ends: it swaps the cake view's background back to the given cake
 * drawable and restarts that animation. It also stores the new animation in cakeAnimation so a
 * later disable can stop it.
 */
package de.jalralor.movingbunnies;

import android.graphics.drawable.AnimationDrawable;

final class CandleAnimationListener implements AnimationFinishedListener {
	final CakeView cakeView;
	final int drawableRes;

	CandleAnimationListener(CakeView cakeView, int drawableRes) {
		this.cakeView = cakeView;
		this.drawableRes = drawableRes;
	}

	@Override
	public final void onAnimationFinished(FrameAnimationDrawable drawable) {
		cakeView.setBackgroundResource(drawableRes);
		cakeView.cakeAnimation = (AnimationDrawable) cakeView.getBackground();
		cakeView.cakeAnimation.start();
	}
}
