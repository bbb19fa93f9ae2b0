package de.jalralor.movingbunnies;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

/**
 * Shared by one cloud's width and height animators; it tells them apart by identity and writes the
 * int value into the cloud's layout params.
 */
final class CloudUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	final CloudView cloud;

	CloudUpdateListener(CloudView cloud) {
		this.cloud = cloud;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		ViewGroup.LayoutParams layoutParams = cloud.getLayoutParams();

		if (animation == cloud.widthAnimator) {
			layoutParams.width = (int)animation.getAnimatedValue();
			cloud.setLayoutParams(layoutParams);
		} else if (animation == cloud.heightAnimator) {
			layoutParams.height = (int)animation.getAnimatedValue();
			cloud.setLayoutParams(layoutParams);
		}
	}
}
