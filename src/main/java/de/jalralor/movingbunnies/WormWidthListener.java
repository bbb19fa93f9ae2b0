/*
 * Takes each animated integer width from the worm's width animator, writes it to the view's layout
 * params and sets them again so the layout applies the new width.
 */
package de.jalralor.movingbunnies;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

final class WormWidthListener implements ValueAnimator.AnimatorUpdateListener {
	final WormView ref;

	WormWidthListener(WormView ref) {
		this.ref = ref;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		ViewGroup.LayoutParams params = ref.getLayoutParams();
		params.width = (Integer) animation.getAnimatedValue();
		ref.setLayoutParams(params);
	}
}
