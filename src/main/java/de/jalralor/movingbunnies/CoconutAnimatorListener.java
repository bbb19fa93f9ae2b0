/*
 * Moves a coconut through its phases as its animations end: the shake's end loads the fall sound,
 * the drop's end plays it and starts the flight, the flight's end hands the coconut to the
 * MonkeyView singleton, and growSet's end marks it ready.
 */
package de.jalralor.movingbunnies;

import android.animation.Animator;
import android.media.MediaPlayer;
import android.view.View;

import de.jalralor.faceBalls.R;

final class CoconutAnimatorListener implements Animator.AnimatorListener {
	final Coconut coconut;

	CoconutAnimatorListener(Coconut coconut) {
		this.coconut = coconut;
	}

	@Override
	public final void onAnimationStart(Animator animation) {
	}

	@Override
	public final void onAnimationRepeat(Animator animation) {
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		if (animation == coconut.dropSet) {
			// Sound switched off and on again during the drop has released the fall sound.
			if (coconut.soundEnabled && coconut.player != null) {
				coconut.player.start();
			}

			coconut.flySet.start();
		} else if (animation == coconut.shakeAnimator) {
			if (coconut.soundEnabled) {
				if (coconut.player != null) {
					coconut.player.release();
				}

				coconut.player = MediaPlayer.create(coconut.getContext(), R.raw.coconut_fall);
			}
		} else if (animation == coconut.flySet) {
			MonkeyView monkey = MonkeyView.getInstance();
			// Shared list of landed coconuts that the monkey fetches.
			monkey.fetchingBunnies.add(coconut);

			// fetch once at least 3 coconuts have landed
			if (monkey.fetchingBunnies.size() >= 3) {
				// Three or more clear hiding and set a pending fetch: a hidden monkey is shown, a
				// visible one starts fetching at once. Fewer only show the monkey.
				monkey.hiding = false;
				monkey.fetchPending = true;

				if (monkey.getVisibility() != View.VISIBLE) {
					monkey.showMonkey();
				} else {
					monkey.startFetching();
				}
			} else if (monkey.getVisibility() != View.VISIBLE) {
				monkey.showMonkey();
			}
		} else if (animation == coconut.growSet) {
			coconut.ready = true;
		}
	}

	@Override
	public final void onAnimationCancel(Animator animation) {
	}
}
