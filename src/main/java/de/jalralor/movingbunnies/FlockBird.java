package de.jalralor.movingbunnies;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import de.jalralor.faceBalls.R;

/**
 * A single small gull of a FlockSprite, added to the flock's container. While animation is
 * enabled it flies a small loop around its position, offset by the animation offsets; scatter
 * sends it away and back.
 */
@SuppressLint("ViewConstructor")
public final class FlockBird extends SpriteView
{
	//------------------------------------------
	// member variables
	//------------------------------------------
	private int					startDelay;
	private int					animationOffsetX;
	private int					animationOffsetY;

	// flight loop around the position, built once on enable
	private AnimatorSet			flightAnimatorSet;
	// flying away and back after a touch of the flock
	private AnimatorSet			scatterAnimatorSet;

	float						positionX;
	float						positionY;


	//------------------------------------------
	// base class method overrides
	//------------------------------------------
	public FlockBird( Context context, RelativeLayout container )
	{
		super(context, container);

		setBackgroundResource(R.drawable.moewe_stehend1);

		container.addView(this);
	}


	@Override
	public final void setBounds( float x, float y, int w, int h )
	{
		super.setBounds(x, y, w, h);

		positionX	= x;
		positionY	= y;
	}


	@Override
	final void dismiss()
	{
		setAnimationEnabled(false);
		getLayout().removeView(this);
	}


	/**
	 * The loop is built from the position, offsets and start delay set before enabling; enabling
	 * again while it exists changes nothing.
	 */
	@Override
	final void onAnimationEnabledChanged( boolean enabled )
	{
		if( enabled )
		{
			if( flightAnimatorSet == null )
			{
				// Sideways and up/down at different speeds, so the bird flies a loop, not a line.
				ObjectAnimator horizontalAnimator = ObjectAnimator.ofFloat(this, "x", positionX, positionX + animationOffsetX);
				horizontalAnimator.setDuration(2000);
				horizontalAnimator.setRepeatCount(ValueAnimator.INFINITE);
				horizontalAnimator.setRepeatMode(ValueAnimator.REVERSE);
				horizontalAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

				ObjectAnimator verticalAnimator = ObjectAnimator.ofFloat(this, "y", positionY, positionY + animationOffsetY);
				verticalAnimator.setDuration(1000);
				verticalAnimator.setRepeatCount(ValueAnimator.INFINITE);
				verticalAnimator.setRepeatMode(ValueAnimator.REVERSE);
				verticalAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

				flightAnimatorSet = new AnimatorSet();
				flightAnimatorSet.playTogether(horizontalAnimator, verticalAnimator);
				flightAnimatorSet.setStartDelay(startDelay);
				flightAnimatorSet.start();
			}
		}
		else
		{
			if( scatterAnimatorSet != null )
			{
				// Listeners go first, so cancel does not start the loop again.
				scatterAnimatorSet.removeAllListeners();
				scatterAnimatorSet.cancel();
				scatterAnimatorSet = null;
			}

			if( flightAnimatorSet != null )
			{
				flightAnimatorSet.cancel();
				flightAnimatorSet = null;
			}

			// back to the place in the formation
			setX(positionX);
			setY(positionY);
		}
	}


	@Override
	final void onSoundEnabledChanged( boolean enabled )
	{
	}


	@Override
	final void releaseMedia()
	{
	}


	//------------------------------------------
	// public methods
	//------------------------------------------
	/**
	 * Delay in ms before the flight loop starts; read when animation is enabled.
	 */
	public final void setStartDelay( int delay )
	{
		startDelay = delay;
	}


	/**
	 * How far the flight loop goes to the right, in px; read when animation is enabled.
	 */
	public final void setAnimationOffsetX( int offset )
	{
		animationOffsetX = offset;
	}


	/**
	 * How far the flight loop goes down, in px; read when animation is enabled.
	 */
	public final void setAnimationOffsetY( int offset )
	{
		animationOffsetY = offset;
	}


	//------------------------------------------
	// package methods
	//------------------------------------------
	/**
	 * Flies by the given distance away from the position and back, then resumes the flight loop.
	 * Does nothing while animation is disabled or the bird is still scattering.
	 */
	final void scatter( float distanceX, float distanceY )
	{
		if( !animationEnabled || scatterAnimatorSet != null )
			return;

		if( flightAnimatorSet != null )
			flightAnimatorSet.cancel();

		ObjectAnimator horizontalAnimator = ObjectAnimator.ofFloat(this, "x", getX(), positionX + distanceX, positionX);
		horizontalAnimator.setDuration(3000);

		ObjectAnimator verticalAnimator = ObjectAnimator.ofFloat(this, "y", getY(), positionY + distanceY, positionY);
		verticalAnimator.setDuration(3000);

		scatterAnimatorSet = new AnimatorSet();
		scatterAnimatorSet.playTogether(horizontalAnimator, verticalAnimator);
		scatterAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		scatterAnimatorSet.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd( Animator animation )
			{
				scatterAnimatorSet = null;

				// back in the formation, the loop starts over from the position
				if( flightAnimatorSet != null )
					flightAnimatorSet.start();
			}
		});
		scatterAnimatorSet.start();
	}
}
