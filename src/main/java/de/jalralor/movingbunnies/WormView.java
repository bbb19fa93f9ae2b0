/*
 * A worm sprite that starts hidden and rotated -90 degrees, inserted below any seagull views.
 * Enabling animation builds, only once, an AnimatorSet that at the same time spins the worm, moves
 * it right, hops it up and back, settles its rotation and shrinks its width. An end listener hides
 * the worm and restores its width afterwards. Disabling tears everything down. The set is built
 * here but not started.
 */
package de.jalralor.movingbunnies;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import de.jalralor.faceBalls.R;

@SuppressLint("ViewConstructor")
public final class WormView extends SpriteView {
	AnimatorSet animatorSet;

	private Animator.AnimatorListener endListener;
	private ValueAnimator.AnimatorUpdateListener widthUpdateListener;
	private ObjectAnimator spinAnimator;
	private ObjectAnimator settleAnimator;
	private ObjectAnimator moveAnimator;
	private ObjectAnimator bounceAnimator;
	private ValueAnimator widthAnimator;

	WormCallback wormCallback;

	int savedWidth;

	public WormView(Context context, RelativeLayout layout) {
		super(context, layout);

		int index;
		int childCount;

		setBackgroundResource(R.drawable.worm);

		childCount = layout.getChildCount();

		// insert before the first seagull view, or at the end if there is none
		for (index = 0; index < childCount && !(layout.getChildAt(index) instanceof SeagullView); index++) {}

		layout.addView(this, index);

		setVisibility(View.INVISIBLE);
		// Start pose matching the first value of the spin animator.
		setRotation(-90);
	}

	@Override
	public final void setBounds(float x, float y, int width, int height) {
		super.setBounds(x, y, width, height);
		// Full width kept for the width animator's start value and for restoring the width at the
		// end.
		savedWidth = width;
	}

	@Override
	final void dismiss() {
		setAnimationEnabled(false);
		getLayout().removeView(this);
	}

	@Override
	final void onAnimationEnabledChanged(boolean enabled) {
		if (enabled) {
			// Built only once, and the targets use the current x, y and width, so setBounds must
			// come before enabling.
			if (animatorSet == null) {
				endListener = new WormEndListener(this); // ping-pong'ing reference
				widthUpdateListener = new WormWidthListener(this); // ping-pong'ing reference
				spinAnimator = ObjectAnimator.ofFloat(this, "rotation", -90.0f, 90.0f);
				// A repeat count of 2 gives three passes of 333, so about one second of spinning.
				spinAnimator.setDuration(333);
				spinAnimator.setRepeatCount(2);
				spinAnimator.setInterpolator(new LinearInterpolator());
				settleAnimator = ObjectAnimator.ofFloat(this, "rotation", 90.0f, 180.0f);
				settleAnimator.setDuration(333);
				// Starts after the spin, turning from 90 to 180 degrees.
				settleAnimator.setStartDelay(1000);
				settleAnimator.setInterpolator(new LinearInterpolator());
				// The target is x plus 3.2 widths, so a width of 100 moves it 320 to the right
				// over 2000.
				moveAnimator = ObjectAnimator.ofFloat(this, "x", getX() + (getLayoutParams().width * 3.2f));
				moveAnimator.setDuration(2000);
				// Rises by a tenth of the layout height, using integer division, then reverses
				// back down, 1000 each way.
				bounceAnimator = ObjectAnimator.ofFloat(this, "y", getY() - (getLayout().getHeight() / 10));
				bounceAnimator.setDuration(1000);
				bounceAnimator.setRepeatCount(1);
				bounceAnimator.setRepeatMode(ValueAnimator.REVERSE);
				bounceAnimator.setInterpolator(new LinearInterpolator());
				// Shrinks from 1500 to 2000 into the run, down to a quarter width with integer
				// division, so 101 ends at 25.
				widthAnimator = ValueAnimator.ofInt(savedWidth, savedWidth / 4);
				widthAnimator.setDuration(500);
				widthAnimator.setStartDelay(1500);
				widthAnimator.setInterpolator(new DecelerateInterpolator());
				widthAnimator.addUpdateListener(widthUpdateListener);
				animatorSet = new AnimatorSet();
				animatorSet.playTogether(spinAnimator, moveAnimator, bounceAnimator, settleAnimator, widthAnimator);
				animatorSet.addListener(endListener);
			}
		}
		else {
			if (animatorSet != null) {
				// Listeners are removed before cancel and end, so teardown does not fire the end
				// listener that hides the worm and calls back.
				animatorSet.removeAllListeners();
				animatorSet.cancel();
				animatorSet.end();
				animatorSet = null;
			}

			// The width listener sits on this animator rather than on the set, so it is removed
			// separately.
			if (widthAnimator != null) {
				widthAnimator.removeAllListeners();
				widthAnimator = null;
			}

			endListener = null;
			widthUpdateListener = null;
			spinAnimator = null;
			settleAnimator = null;
			moveAnimator = null;
			bounceAnimator = null;
		}
	}

	@Override
	final void onSoundEnabledChanged(boolean enabled) {
	}

	@Override
	final void releaseMedia() {
	}

	public final void setWormCallback(WormCallback callback) {
		wormCallback = callback;
	}
}
