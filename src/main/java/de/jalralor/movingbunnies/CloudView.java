/*
 * Makes a cloud sprite that crosses its parent layout, bobbing and pulsing in size, and can play a
 * frame animation. setFrame stores the static background and the frame drawable.
 * onAnimationEnabledChanged(true) then builds one AnimatorSet of four endless animators plus a
 * FrameAnimationDrawable, and false tears them all down. start runs the set, restartFrames puts
 * the frame animation in as background, and CloudFrameListener resets the static one. setFrame and
 * setStartDelay must come before enabling, because both values are read when the animators are
 * built.
 */
package de.jalralor.movingbunnies;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import de.jalralor.movingbunnies.util.ImageUtils;

@SuppressLint("ViewConstructor")
public final class CloudView extends SpriteView {

	/**
	 * Read only when the set is built, so a change applies from the next enable.
	 */
	private int startDelay;
	private FrameAnimationDrawable frameAnimation;
	ValueAnimator widthAnimator;
	ValueAnimator heightAnimator;
	private ObjectAnimator horizontalAnimator;
	private ObjectAnimator verticalAnimator;
	private AnimatorSet animatorSet;
	private int frameResId;
	/**
	 * Read by CloudFrameListener to restore the static background.
	 */
	int backgroundResId;
	private ValueAnimator.AnimatorUpdateListener updateListener;

	public CloudView(Context context, RelativeLayout parentLayout) {
		super(context, parentLayout);

		startDelay = 0;

		// insert below the topmost child
		int childCount = parentLayout.getChildCount();
		// With an empty layout the index is 0.
		parentLayout.addView(this, childCount > 0 ? childCount - 1 : childCount);
	}

	@Override
	final void dismiss() {
		// Removes the view first, then stops animation and sound.
		getLayout().removeView(this);

		setAnimationEnabled(false);
		setSoundEnabled(false);
	}

	public final void setFrame(int backgroundResId, int drawableResId) {
		setBackgroundResource(backgroundResId);

		this.backgroundResId = backgroundResId;
		frameResId = drawableResId;
	}

	@Override
	final void onAnimationEnabledChanged(boolean enabled) {
		if (enabled) {
			int layoutWidth = getLayout().getWidth();
			int layoutHeight = getLayout().getHeight();

			// Example: a layout 1128 high gives 30 px, the amount width and height shrink in each
			// pulse.
			int halfVariation = (int)(layoutHeight / 37.6f);

			// Example: a layout 1920 wide moves x from -500 to 2020, starting and ending
			// off-screen, and restarts every 30 s.
			horizontalAnimator = ObjectAnimator.ofFloat(this, "x", layoutWidth / 3.84f * -1, layoutWidth + layoutWidth / 19.2f);
			horizontalAnimator.setDuration(30000);
			horizontalAnimator.setRepeatCount(ValueAnimator.INFINITE);

			// Example: a layout 1128 high swings y between 20 and 50 and back every 2 s.
			verticalAnimator = ObjectAnimator.ofFloat(this, "y", layoutHeight / 56.4f, layoutHeight / 22.56f);
			verticalAnimator.setDuration(2000);
			verticalAnimator.setRepeatCount(ValueAnimator.INFINITE);
			verticalAnimator.setRepeatMode(ValueAnimator.REVERSE);

			// A disable drops the update listener, so each enable makes it anew.
			updateListener = new CloudUpdateListener(this);

			int width = getLayoutParams().width;
			// Uses the layout params as they are at build time, so the width and height set there
			// are the pulse's upper bound.
			widthAnimator = ValueAnimator.ofInt(width, width - halfVariation);
			widthAnimator.setDuration(1000);
			widthAnimator.setRepeatCount(ValueAnimator.INFINITE);
			widthAnimator.setRepeatMode(ValueAnimator.REVERSE);
			widthAnimator.addUpdateListener(updateListener);

			int height = getLayoutParams().height;
			heightAnimator = ValueAnimator.ofInt(height, height - halfVariation);
			heightAnimator.setDuration(1000);
			heightAnimator.setRepeatCount(ValueAnimator.INFINITE);
			heightAnimator.setRepeatMode(ValueAnimator.REVERSE);
			heightAnimator.addUpdateListener(updateListener);

			animatorSet = new AnimatorSet();
			animatorSet.playTogether(horizontalAnimator, verticalAnimator, widthAnimator, heightAnimator);
			animatorSet.setStartDelay(startDelay);

			// frameResId must name an AnimationDrawable, or the cast below fails.
			Drawable drawable = ImageUtils.getDrawable(getResources(), frameResId);

			frameAnimation = new FrameAnimationDrawable((AnimationDrawable)drawable);
			frameAnimation.listener = new CloudFrameListener(this);
		} else {
			if (frameAnimation != null) {
				frameAnimation.stop();
				frameAnimation.listener = null;
				frameAnimation = null;
			}

			if (animatorSet != null) {
				animatorSet.cancel();
				animatorSet.end();

				animatorSet = null;
			}

			horizontalAnimator = null;
			verticalAnimator = null;

			if (widthAnimator != null) {
				widthAnimator.removeAllListeners();
				widthAnimator = null;
			}

			if (heightAnimator != null) {
				heightAnimator.removeAllListeners();
				heightAnimator = null;
			}

			updateListener = null;
		}
	}

	@Override
	final void onSoundEnabledChanged(boolean enabled) {
	}

	@Override
	final void releaseMedia() {
	}

	public final void start() {
		// Does nothing until animation is enabled and the set has been built.
		if (animatorSet != null && animationEnabled) {
			animatorSet.start();
		}
	}

	public final void restartFrames() {
		if (animationEnabled) {
			// Needs animation enabled so that frameAnimation exists; stopping before starting
			// replays the frames from the first one.
			ImageUtils.setBackground(this, frameAnimation);
			frameAnimation.stop();
			frameAnimation.start();
		}
	}

	public final void setStartDelay(int startDelay) {
		this.startDelay = startDelay;
	}
}
