/*
 * Drives a ship sprite that bobs up and down and rocks while two exhaust plumes rise from its
 * rear. Enabling animation starts the ship's animator set and creates the two ExhaustView plumes
 * on first use. It places them from the ship's current geometry and starts the second one 2000 ms
 * after the first through StartExhaustRunnable. Disabling releases the ship's animators and leaves
 * both plumes visible but still. A horn player is created while sound is enabled and released when
 * sound is disabled or the ship is dismissed.
 */
package de.jalralor.movingbunnies;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import de.jalralor.faceBalls.R;

@SuppressLint("ViewConstructor")
public final class ShipView extends SpriteView {
	// a bobbing and rocking ship with two exhaust plumes
	MediaPlayer horn;
	private ObjectAnimator bobAnimator, rockAnimator;
	private AnimatorSet animatorSet;	
	private ExhaustView primaryExhaust;
	ExhaustView secondaryExhaust;
	
	public ShipView(Context context, RelativeLayout parent) {
		super(context, parent);

		int n = parent.getChildCount();
		parent.addView(this, (n > 0) ? n - 1 : n);
		
		setBackgroundResource(R.drawable.schiff);
	}

	@Override
	final void dismiss() {
		getLayout().removeView(this);
		setAnimationEnabled(false); // release animators etc.
		setSoundEnabled(false); // releases media player
		
		// clear exhausts
		if (primaryExhaust != null) {
			primaryExhaust.dismiss();
			primaryExhaust = null;
		}
		if (secondaryExhaust != null) {
			secondaryExhaust.dismiss();
			secondaryExhaust = null;
		}
	}

	@Override
	final void onAnimationEnabledChanged(boolean enabled) {
		// Plume geometry comes from the ship's current size: a 600 px wide ship places plumes at x
		// + 540, 100 px wide and 57 px high, and layoutWidth/200 above the ship.
		final float exhaustX = this.getX() + getLayoutParams().width - (getLayoutParams().width / 10);
		final float exhaustY = this.getY() - (this.getLayout().getWidth() / 200);
		final int exhaustW = getLayoutParams().width / 6;
		final int exhaustH = (int) (exhaustW / 1.75);
		
		if (enabled) {
			// Bobs between the current y and a little higher, about 25.5 px for a 1920 px tall
			// layout, reversing every 3000 ms.
			bobAnimator = ObjectAnimator.ofFloat(this, "y", this.getY(), this.getY() - this.getLayout().getHeight() / 75.2f);
			bobAnimator.setDuration(3000);
			bobAnimator.setStartDelay(1500);
			bobAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			bobAnimator.setRepeatMode(ObjectAnimator.REVERSE);
			bobAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
	
			rockAnimator = ObjectAnimator.ofFloat(this, "rotation", -3, 3);
			rockAnimator.setDuration(3000);
			rockAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			rockAnimator.setRepeatMode(ObjectAnimator.REVERSE);
			rockAnimator.setInterpolator( new AccelerateDecelerateInterpolator());
	
			animatorSet = new AnimatorSet();
			animatorSet.playTogether(rockAnimator, bobAnimator);	

			animatorSet.start();

			// exhausts
			if (primaryExhaust == null) {
				primaryExhaust = new ExhaustView(this.getContext(), this.getLayout());
			}
			// Bounds are set before enabling, because the plume captures its start point when its
			// set is built.
			primaryExhaust.setBounds(exhaustX, exhaustY, exhaustW, exhaustH);
			primaryExhaust.setAnimationEnabled(true);
			primaryExhaust.startAnimation();
			
			if (secondaryExhaust == null) {
				secondaryExhaust = new ExhaustView(this.getContext(), this.getLayout());
			}
			secondaryExhaust.setBounds(exhaustX, exhaustY, exhaustW, exhaustH);
			secondaryExhaust.setAnimationEnabled(true);
			
			// delay second exhaust
			Handler handler = new Handler();
			handler.postDelayed(new StartExhaustRunnable(this), 2000);	
		}
		else {
			// release animators etc.
			if (animatorSet != null) {
				animatorSet.cancel();
				animatorSet.end();
				animatorSet = null;
			}
			bobAnimator = rockAnimator = null;
			
			// keep exhausts always shown

			if (primaryExhaust == null) {
				primaryExhaust = new ExhaustView(this.getContext(), this.getLayout());
			}
			primaryExhaust.setBounds(exhaustX, exhaustY, exhaustW, exhaustH);
			// The constructor made the plumes transparent, and disabling does not restore alpha,
			// so they are shown here explicitly.
			primaryExhaust.setAlpha(1f);
			primaryExhaust.setAnimationEnabled(false);
			
			if (secondaryExhaust == null) {
				secondaryExhaust = new ExhaustView(this.getContext(), this.getLayout());
			}
			final float secondaryExhX = exhaustX + (this.getLayout().getWidth() / 100);
			// Offsets the still second plume from the first: a 1080×1920 layout moves it 10 px
			// right and 96 px up.
			final float secondaryExhY = exhaustY - (this.getLayout().getHeight() / 20);
			secondaryExhaust.setBounds(secondaryExhX, secondaryExhY, exhaustW, exhaustH);
			secondaryExhaust.setAlpha(1f);
			secondaryExhaust.setAnimationEnabled(false);
		}
	}
	
	@Override
	final void onSoundEnabledChanged(boolean enabled) {
		if (enabled) {
			if (horn == null) {
				horn = MediaPlayer.create(this.getContext(), R.raw.horn);
			}
		}
		else {
			releaseMedia();
		}
	}
	
	@Override
	final void releaseMedia() {
		// ship horn
		if (horn != null) {
			horn.release();
		}
		horn = null;
	}
}
