/*
 * Ends a worm run: the worm is hidden, its callback is notified if one is set, and its layout
 * width is restored to savedWidth after the width animator shrank it. The start, cancel and repeat
 * events do nothing.
 */
package de.jalralor.movingbunnies;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

final class WormEndListener implements Animator.AnimatorListener {
	final WormView ref;

	WormEndListener(WormView ref) {
		this.ref = ref;
	}

	@Override
	public final void onAnimationStart(Animator animation) {
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		ref.setVisibility(View.INVISIBLE);

		if (ref.wormCallback != null)
			ref.wormCallback.onFinished();

		ViewGroup.LayoutParams params = ref.getLayoutParams();
		params.width = ref.savedWidth;
		ref.setLayoutParams(params);
	}

	@Override
	public final void onAnimationCancel(Animator animation) {
	}

	@Override
	public final void onAnimationRepeat(Animator animation) {
	}
}
