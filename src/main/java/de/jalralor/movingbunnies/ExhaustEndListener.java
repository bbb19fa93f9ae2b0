/*
 * Loops an exhaust plume. When its animator set ends, the view goes back to the position captured
 * when the set was built, and the set is started again.
 */
package de.jalralor.movingbunnies;

import android.animation.Animator;

final class ExhaustEndListener implements Animator.AnimatorListener {
	final ExhaustView exhaust;
	final float startX, startY;
	
	ExhaustEndListener(ExhaustView exhaust, float startX, float startY) {
		this.exhaust = exhaust;
		this.startX = startX;
		this.startY = startY;
	}

	@Override
	public final void onAnimationCancel(Animator animation) {
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		// aniset finished, position view at start
		exhaust.setX(startX);
		exhaust.setY(startY);
		// Restarting from this callback makes the plume repeat for as long as the listener stays
		// attached.
		exhaust.animatorSet.start();
	}

	@Override
	public final void onAnimationRepeat(Animator animation) {
	}

	@Override
	public final void onAnimationStart(Animator animation) {
	}
}
