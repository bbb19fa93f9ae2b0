package de.jalralor.movingbunnies;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

/**
 * Shared by one bunny's width and height animators; it tells them apart by identity and writes the
 * int value into the bunny's layout params.
 */
final class BunnyUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	final Bunny2 bunny;

	BunnyUpdateListener(Bunny2 bunny) {
		this.bunny = bunny;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		ViewGroup.LayoutParams layoutParams = bunny.getLayoutParams();

		if (animation == bunny.widthAnimator) {
			layoutParams.width = (int)animation.getAnimatedValue();
			bunny.setLayoutParams(layoutParams);
		} else if (animation == bunny.heightAnimator) {
			layoutParams.height = (int)animation.getAnimatedValue();
			bunny.setLayoutParams(layoutParams);
		}
	}
}
