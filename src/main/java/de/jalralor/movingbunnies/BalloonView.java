/*
 * Shows a frame-animated balloon sprite inside the given layout and prepares a rise-then-fall
 * movement for it. Enabling animation starts the frames and builds fresh animators from the view's
 * current y and the layout's height. Disabling stops the frames, then cancels, ends and drops
 * every animator, so a later enable rebuilds them from the current position.
 */
package de.jalralor.movingbunnies;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.RelativeLayout;

import de.jalralor.faceBalls.R;

@SuppressLint("ViewConstructor")
public final class BalloonView extends SpriteView {
	private AnimationDrawable balloonAnimation;
	private ObjectAnimator riseAnimator, fallAnimator;
	AnimatorSet animatorSet;
	
	public BalloonView(Context context, RelativeLayout parent) {
		super (context, parent);

		int n = parent.getChildCount();
		// Inserts the balloon just below the current topmost child: with 3 children it goes to
		// index 2, and an empty layout gives index 0.
		parent.addView(this, (n > 0) ? n - 1 : n);
		setBackgroundResource(R.drawable.balloons);
		// The cast holds only while the balloons drawable is an animation list.
		balloonAnimation = (AnimationDrawable) this.getBackground();
	}

	@Override
	final void dismiss() {
		getLayout().removeView(this);
		setAnimationEnabled(false); // release animators etc.
		setSoundEnabled(false); // not used
	}
	
	@Override
	final void onAnimationEnabledChanged(boolean enabled) {
		if (enabled) {
			balloonAnimation.start();
			// Rises until the view sits fully above the layout's top edge: a 200 px tall balloon
			// ends at y = -200.
			riseAnimator = ObjectAnimator.ofFloat(this, "y", -1 * getLayoutParams().height);
			riseAnimator.setDuration(1000);
			// Drops from the layout's bottom edge back to the y the view had when animation was
			// enabled.
			fallAnimator = ObjectAnimator.ofFloat(this, "y", getLayout().getHeight(), getY());
			fallAnimator.setDuration(200);
			fallAnimator.setStartDelay(1000);
	
			animatorSet = new AnimatorSet();
			animatorSet.play(riseAnimator).before(fallAnimator);	
		}
		else {
			balloonAnimation.stop();
			
			// release animators etc.
			if (riseAnimator != null) {
				riseAnimator.cancel();
				riseAnimator.end();
				riseAnimator = null;
			}
			if (fallAnimator != null) {
				fallAnimator.cancel();
				fallAnimator.end();
				fallAnimator = null;
			}
			if (animatorSet != null) {
				animatorSet.cancel();
				animatorSet.end();
				animatorSet = null;
			}
		}
	}
	
	@Override
	final void onSoundEnabledChanged(boolean enabled) {
		// not used
	}
	
	@Override
	final void releaseMedia() {
		// not used
	}
}
