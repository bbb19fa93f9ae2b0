/*
 * Wind sprite that plays a frame animation and, in a loop, slides sideways across the layout.
 * Enabling animation builds the frames once, attaches WindAnimationListener and calls
 * scheduleDrift. Each drift prepares a fresh x animator and posts WindDriftRunnable after a random
 * delay; that runnable moves the view, starts the animator and restarts the frames. When the
 * frames end, the listener schedules the next drift. Disabling cancels the pending post and drops
 * the animation and animator.
 */
package de.jalralor.movingbunnies;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import de.jalralor.faceBalls.R;
import de.jalralor.movingbunnies.util.ImageUtils;

@SuppressLint("ViewConstructor")
public final class WindView extends SpriteView
{
	////////////////////////////////////////////////////////////////////////////////////////////////
	// properties
	////////////////////////////////////////////////////////////////////////////////////////////////

	FrameAnimationDrawable animation;
	ObjectAnimator animator;
	private Handler handler;
	private Runnable driftTask;


	////////////////////////////////////////////////////////////////////////////////////////////////
	// constructor
	////////////////////////////////////////////////////////////////////////////////////////////////


	public WindView(
		Context context,
		RelativeLayout layout)
	{
		super(context, layout);

		// Inserted before the layout's current last child.
		layout.addView(this, layout.getChildCount() - 1);
	}


	////////////////////////////////////////////////////////////////////////////////////////////////
	// public methods
	////////////////////////////////////////////////////////////////////////////////////////////////


	final void scheduleDrift()
	{
		if (handler == null)
		{
			handler = new Handler();
		}
		if (driftTask == null)
		{
			driftTask = new WindDriftRunnable(this);
		}

		// startX is random in the left half, and the slide covers a quarter of the width. On a
		// 1920 wide layout, the start is 0 to 960 and the end 480 to 1440.
		final float startX = (float)(Math.random() * (getLayout().getWidth() / 2));
		final float endX = startX + getLayout().getWidth() / 4;
		animator =
			ObjectAnimator.ofFloat(
				this,
				"x",
				startX,
				endX
			);

		// The slide lasts one pass of the frames, so both end together; animation must already be
		// set when this runs.
		animator.setDuration(animation.getTotalDuration());
		animator.setInterpolator(new DecelerateInterpolator());

		handler.removeCallbacks(driftTask);
		// Any earlier pending drift is removed first, and the next one runs after 1000 to 4999 ms.
		handler.postDelayed(driftTask, (long)(Math.random() * 4000.0) + 1000L);
	}


	////////////////////////////////////////////////////////////////////////////////////////////////
	// SpriteView override
	////////////////////////////////////////////////////////////////////////////////////////////////


	@SuppressWarnings("deprecation")
	@Override
	final void dismiss()
	{
		getLayout().removeView(this);
		setAnimationEnabled(false);
		setSoundEnabled(false);
	}


	@Override
	final void onAnimationEnabledChanged(boolean enabled)
	{
		if (enabled)
		{
			// Built only once per enable, so a repeated enable does not schedule a second drift.
			if (animation == null)
			{
				final Drawable drawable = ImageUtils.getDrawable(getResources(), R.drawable.wind);

				animation =
					new FrameAnimationDrawable((AnimationDrawable)drawable);

				animation.listener = new WindAnimationListener(this);

				ImageUtils.setBackground(this, animation);

				scheduleDrift();
			}
		}
		else
		{
			// The pending drift is removed before the handler is dropped, because
			// WindDriftRunnable uses the animation and animator cleared below.
			if (handler != null && driftTask != null)
			{
				handler.removeCallbacks(driftTask);
			}
			handler = null;
			driftTask = null;

			if (animation != null)
			{
				animation.stop();
				// The listener is detached, so a late finish cannot schedule another drift.
				animation.listener = null;
				animation = null;
			}

			if (animator != null)
			{
				animator.cancel();
				animator.end();
				animator = null;
			}
		}
	}


	@Override
	final void releaseMedia()
	{
	}


	@Override
	final void onSoundEnabledChanged(boolean enabled)
	{
	}
}
