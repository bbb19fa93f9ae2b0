/*
 * Runs a coconut through a drop, roll, fetch and regrow cycle with optional sounds.
 * onAnimationEnabledChanged(true) builds four sets from the coconut's current position and size:
 * dropSet (shake, then fall), flySet (roll left while spinning), slideSet (slide back and shrink)
 * and growSet (grow from 1 px). startFall begins the cycle; CoconutAnimatorListener chains drop to
 * fly, then hands the landed coconut to MonkeyView. gettingFetchedByMonkey plays the slide, and
 * CoconutShowRunnable later resets the position and runs growSet, whose end sets ready again. The
 * package fields are shared with these listeners and the runnable.
 */
package de.jalralor.movingbunnies;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import de.jalralor.faceBalls.R;

@SuppressLint("ViewConstructor")
public final class Coconut extends SpriteView {
	/**
	 * Captured when the animators are built; CoconutShowRunnable moves the coconut back here.
	 */
	float startX;
	float startY;
	ObjectAnimator shakeAnimator;
	private ObjectAnimator dropAnimator;
	private ObjectAnimator flyXAnimator;
	private ObjectAnimator flyYAnimator;
	private ObjectAnimator slideXAnimator;
	private ObjectAnimator slideYAnimator;
	private ObjectAnimator rotateAnimator;
	ValueAnimator growWidthAnimator;
	ValueAnimator growHeightAnimator;
	ValueAnimator shrinkWidthAnimator;
	ValueAnimator shrinkHeightAnimator;
	private Animator.AnimatorListener animatorListener;
	AnimatorSet dropSet;
	AnimatorSet flySet;
	private AnimatorSet slideSet;
	AnimatorSet growSet;
	private ValueAnimator.AnimatorUpdateListener updateListener;
	boolean ready;
	/**
	 * At most one player is held: each new sound releases the previous one first.
	 */
	MediaPlayer player;
	Handler handler;
	/**
	 * dismiss removes any pending run from handler.
	 */
	Runnable showRunnable;

	public Coconut(Context context, RelativeLayout parentLayout) {
		super(context, parentLayout);

		// insert below the topmost child
		parentLayout.addView(this, parentLayout.getChildCount() - 1);

		setBackgroundResource(R.drawable.coconut);

		ready = true;
	}

	@Override
	final void dismiss() {
		// Disabling first tears down the animators and sound before the view leaves the layout.
		setAnimationEnabled(false);
		setSoundEnabled(false);

		getLayout().removeView(this);

		if (handler != null && showRunnable != null) {
			handler.removeCallbacks(showRunnable);
		}

		handler = null;
		showRunnable = null;
	}

	@Override
	final void onAnimationEnabledChanged(boolean enabled) {
		if (enabled) {
			// Built once per enable cycle; while dropSet exists, a repeated enable keeps the
			// original start position and sizes.
			if (dropSet == null) {
				animatorListener = new CoconutAnimatorListener(this);
				updateListener = new CoconutUpdateListener(this);

				int maxWidth = getLayout().getWidth();
				int maxHeight = getLayout().getHeight();

				// Worked layout: 1080 high with a 100x100 coconut at (800, 100) gives groundY 500,
				// landY 510, landX 500, bounceX 600 and fallY 445.
				startX = getX();
				startY = getY();

				// where coconut drops to on ground
				float groundY = maxHeight / 2.7f + getY();
				// where it ends up after flying along the ground
				float landY = 0.1f * getLayoutParams().height + groundY;

				// position of where it lands, 3 coconut widths to the left
				float landX = getX() - getLayoutParams().width * 3;
				// position one coconut width further right
				float bounceX = landX + getLayoutParams().width;
				// position slightly above the landing point
				float fallY = landY - 0.65f * getLayoutParams().height;

				// Integer division: a layout 1080 wide gives 10, so the shake moves 5 px; three
				// reversed repeats make four 100 ms legs that end back at the start.
				shakeAnimator = ObjectAnimator.ofFloat(this, "x", getX() + (maxWidth / 100) * 0.5f);
				shakeAnimator.setDuration(100);
				shakeAnimator.setRepeatCount(3);
				shakeAnimator.addListener(animatorListener);
				shakeAnimator.setRepeatMode(ValueAnimator.REVERSE);

				// Falls from the current y to groundY, speeding up.
				dropAnimator = ObjectAnimator.ofFloat(this, "y", groundY);
				dropAnimator.setDuration(500);
				dropAnimator.setInterpolator(new AccelerateInterpolator());

				dropSet = new AnimatorSet();
				dropSet.addListener(animatorListener);
				// The shake's own listener fires between the two steps and preloads the fall
				// sound.
				dropSet.playSequentially(shakeAnimator, dropAnimator);

				flyXAnimator = ObjectAnimator.ofFloat(this, "x", landX);
				flyXAnimator.setDuration(2000);
				flyXAnimator.setInterpolator(new LinearInterpolator());

				// The x animator has no start value, so it begins from the x the drop left.
				flyYAnimator = ObjectAnimator.ofFloat(this, "y", groundY, landY);
				flyYAnimator.setDuration(2000);
				flyYAnimator.setInterpolator(new LinearInterpolator());

				// Two counter-clockwise turns, 2000 ms in all, matching the flight.
				rotateAnimator = ObjectAnimator.ofFloat(this, "rotation", 0, -360);
				rotateAnimator.setDuration(1000);
				rotateAnimator.setRepeatCount(1);
				rotateAnimator.setInterpolator(new LinearInterpolator());

				flySet = new AnimatorSet();
				flySet.addListener(animatorListener);
				flySet.playTogether(flyXAnimator, flyYAnimator, rotateAnimator);

				slideXAnimator = ObjectAnimator.ofFloat(this, "x", landX, bounceX);
				slideXAnimator.setDuration(300);
				slideXAnimator.setInterpolator(new LinearInterpolator());

				slideYAnimator = ObjectAnimator.ofFloat(this, "y", landY,
						fallY);
				slideYAnimator.setDuration(300);
				slideYAnimator.setInterpolator(new LinearInterpolator());

				// Shrinks to half of the size captured here; slideSet has no end listener.
				shrinkWidthAnimator = ValueAnimator.ofInt(getLayoutParams().width,
						getLayoutParams().width / 2);
				shrinkWidthAnimator.setDuration(300);
				shrinkWidthAnimator.addUpdateListener(updateListener);
				shrinkWidthAnimator.setInterpolator(new LinearInterpolator());

				shrinkHeightAnimator = ValueAnimator.ofInt(getLayoutParams().height,
						getLayoutParams().height / 2);
				shrinkHeightAnimator.setDuration(300);
				shrinkHeightAnimator.addUpdateListener(updateListener);
				shrinkHeightAnimator.setInterpolator(new LinearInterpolator());

				slideSet = new AnimatorSet();
				slideSet.playTogether(slideXAnimator, slideYAnimator, shrinkWidthAnimator, shrinkHeightAnimator);

				// Grows from 1 px back to the build-time size; the end of growSet sets ready.
				growWidthAnimator = ValueAnimator.ofInt(1, getLayoutParams().width);
				growWidthAnimator.setDuration(1000);
				growWidthAnimator.addUpdateListener(updateListener);
				growWidthAnimator.setInterpolator(new AccelerateInterpolator());

				growHeightAnimator = ValueAnimator.ofInt(1, getLayoutParams().height);
				growHeightAnimator.setDuration(1000);
				growHeightAnimator.addUpdateListener(updateListener);
				growHeightAnimator.setInterpolator(new AccelerateInterpolator());

				growSet = new AnimatorSet();
				growSet.addListener(animatorListener);
				growSet.playTogether(growWidthAnimator, growHeightAnimator);
			}
		} else {
			if (dropSet != null) {
				// Listeners go before cancel and end, since both report an end that would
				// otherwise start the next phase.
				dropSet.removeAllListeners();
				dropSet.cancel();
				dropSet.end();
				dropSet = null;
			}

			if (flySet != null) {
				flySet.removeAllListeners();
				flySet.cancel();
				flySet.end();
				flySet = null;
			}

			if (slideSet != null) {
				slideSet.cancel();
				slideSet.end();
				slideSet = null;
			}

			if (growSet != null) {
				growSet.removeAllListeners();
				growSet.cancel();
				growSet.end();
				growSet = null;
			}

			// The shake listener is removed too, because its end loads the fall sound.
			if (shakeAnimator != null) {
				shakeAnimator.removeAllListeners();
			}

			shakeAnimator = null;
			dropAnimator = null;
			flyXAnimator = null;
			flyYAnimator = null;
			rotateAnimator = null;
			slideXAnimator = null;
			slideYAnimator = null;

			if (growWidthAnimator != null) {
				growWidthAnimator.removeAllListeners();
				growWidthAnimator = null;
			}

			if (growHeightAnimator != null) {
				growHeightAnimator.removeAllListeners();
				growHeightAnimator = null;
			}

			if (shrinkWidthAnimator != null) {
				shrinkWidthAnimator.removeAllListeners();
				shrinkWidthAnimator = null;
			}

			if (shrinkHeightAnimator != null) {
				shrinkHeightAnimator.removeAllListeners();
				shrinkHeightAnimator = null;
			}

			animatorListener = null;
			updateListener = null;
			// The cancelled cycle never reaches the grow end, so the coconut is made ready here.
			ready = true;
		}
	}

	@Override
	final void releaseMedia() {
		if (player != null) {
			player.release();
		}

		player = null;
	}

	@Override
	final void onSoundEnabledChanged(boolean enabled) {
		// Enabling does nothing here; a player is created at the next sound.
		if (!enabled) {
			releaseMedia();
		}
	}

	public final void startFall() {
		// Runs only when built, enabled and ready; ready stays false until growSet ends (or
		// animation is disabled), so a falling coconut can't be dropped again.
		if (dropSet != null && animationEnabled && ready) {
			if (soundEnabled) {
				// An earlier player is released first, so only one plays.
				if (player != null) {
					player.release();
				}

				player = MediaPlayer.create(getContext(), R.raw.coconut_shake);
				player.start();
			}

			ready = false;
			dropSet.start();
		}
	}

	public final void gettingFetchedByMonkey() {
		// Needs animation enabled; otherwise slideSet is null.
		slideSet.start();
	}
}
