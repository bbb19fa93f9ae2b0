/*
 * Runs an exhaust plume sprite that drifts up and to the right while fading in and out, then
 * loops. The constructor adds it to the layout fully transparent. Enabling animation builds one
 * animator set from the current position and layout size, and attaches an ExhaustEndListener that
 * resets the position and restarts the set. startAnimation plays the set, and disabling detaches
 * the listener before dropping every animator.
 */
package de.jalralor.movingbunnies;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import de.jalralor.faceBalls.R;

@SuppressLint("ViewConstructor")
public final class ExhaustView extends SpriteView {
	// an exhaust plume that travels up/right and fades in/out.
	// invisible until animation is started.
	// animation must be set up depending on ship position and size, which
	// must be set before starting animation with setBounds()
	private ObjectAnimator xAnimator, yAnimator, fadeInAnimator, fadeOutAnimator;
	AnimatorSet animatorSet;
	private Animator.AnimatorListener endListener;

	@Override
	final void dismiss() {
		setAnimationEnabled(false); // release animators etc.
		getLayout().removeView(this);
	}
	
	@Override
	final void onAnimationEnabledChanged(boolean enabled) {
		if (enabled) {
			if (animatorSet == null) {
				// The start point is captured only once, because the set is built only while it is
				// null; a new position takes effect only after a disable.
				final float startX = this.getX();
				final float startY = this.getY();
				endListener = new ExhaustEndListener(this, startX, startY);
				// Integer division: a 1080 px wide layout gives a 10 px drift, and widths under
				// 100 give none.
				xAnimator = ObjectAnimator.ofFloat(this, "x", this.getX() + (this.getLayout().getWidth() / 100));
				xAnimator.setDuration(4000);
				xAnimator.setInterpolator(new LinearInterpolator());

				yAnimator = ObjectAnimator.ofFloat(this, "y", this.getY() - (this.getLayout().getHeight() / 10));
				yAnimator.setDuration(xAnimator.getDuration());
				yAnimator.setInterpolator(new LinearInterpolator());

				fadeInAnimator = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
				fadeInAnimator.setDuration(xAnimator.getDuration() / 4);
				fadeInAnimator.setInterpolator(new LinearInterpolator());

				fadeOutAnimator = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
				fadeOutAnimator.setDuration(xAnimator.getDuration() / 4);
				// With the 4000 ms run, the plume fades in over the first 1000 ms and fades out
				// from 3000 to 4000 ms.
				fadeOutAnimator.setStartDelay(xAnimator.getDuration() * 3 / 4);
				fadeOutAnimator.setInterpolator(new LinearInterpolator());

				animatorSet = new AnimatorSet();			
				animatorSet.playTogether(fadeInAnimator, xAnimator, yAnimator, fadeOutAnimator);
				animatorSet.addListener(endListener);
			}
		}
		else {
			// release animators etc.
			if (animatorSet != null) {
				// The listener comes off first; otherwise cancel and end would fire onAnimationEnd
				// and restart the set.
				animatorSet.removeAllListeners();
				animatorSet.cancel();
				animatorSet.end();
				animatorSet = null;
			}
			fadeInAnimator = fadeOutAnimator = xAnimator = yAnimator = null;
			endListener = null;
		}
	}
	
	@Override
	final void onSoundEnabledChanged(boolean enabled) {
		// ExhaustView does not use media
	}
	
	@Override
	final void releaseMedia() {
		// ExhaustView does not use media
	}
	
	public ExhaustView(Context context, RelativeLayout parent) {
		super(context, parent);
		setBackgroundResource(R.drawable.ship_exhaust_gas);
		// With an empty layout the index is -1, which adds the view at the end.
		parent.addView(this, parent.getChildCount() - 1);
		this.setAlpha(0); // start invisible
	}
	
	public final void startAnimation() {
		if (animationEnabled) animatorSet.start();
	}
}
