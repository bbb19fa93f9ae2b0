/*
 * Turns the coconut's grow and shrink value animators into size changes: each tick writes the
 * animated int into the layout width or height and applies the params again so the view is laid
 * out anew.
 */
package de.jalralor.movingbunnies;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

final class CoconutUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	final Coconut coconut;

	CoconutUpdateListener(Coconut coconut) {
		this.coconut = coconut;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		ViewGroup.LayoutParams layoutParams = coconut.getLayoutParams();

		// Width and height run as separate animators, so each tick changes one side only.
		if (animation == coconut.growWidthAnimator || animation == coconut.shrinkWidthAnimator) {
			layoutParams.width = (int)animation.getAnimatedValue();
			coconut.setLayoutParams(layoutParams);
		} else if (animation == coconut.growHeightAnimator || animation == coconut.shrinkHeightAnimator) {
			layoutParams.height = (int)animation.getAnimatedValue();
			coconut.setLayoutParams(layoutParams);
		}
	}
}
