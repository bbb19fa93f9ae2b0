/*
 * Picks and starts one random idle action for the seagull each time it runs, then reschedules
 * itself through scheduleIdle while animation stays enabled. An action starts only when
 * idleEnabled is true, and starting one clears the flag, so idles never overlap; the finish
 * listeners set it back. Frame drawables and the move AnimatorSet are built on first use and kept
 * on the view for reuse.
 */
package de.jalralor.movingbunnies;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.AnimationDrawable;

import de.jalralor.faceBalls.R;

final class SeagullIdleTask implements Runnable
{
	
	//------------------------------------------
	// member variables
	//------------------------------------------
	private final SeagullView									seagull;
	
	
	//------------------------------------------
	// class methods
	//------------------------------------------
	SeagullIdleTask( SeagullView view )
	{
		seagull	= view;
	}
	
	
	@Override
	public final void run()
	{
		// Yields 0 to 9: 0 to 2 nods (30 %), 3 to 6 scratches the head (40 %), and 7 to 9 makes a
		// small hop to the left (30 %).
		int idleType = (int) (Math.random() * 10);
		
		if( idleType < 3 )
		{	
			// seagull nods
			if( seagull.idleEnabled )
			{
				if( seagull.headAnimation == null )
				{
					// The animation resource must be set as the background first, so that
					// getBackground returns it as an AnimationDrawable to wrap.
					seagull.setBackgroundResource(R.drawable.large_seagull_head);
					seagull.headAnimation = new FrameAnimationDrawable((AnimationDrawable) seagull.getBackground());
					seagull.headAnimation.listener = seagull.animationListener;
				}				
				seagull.setBackgroundAnimation(seagull.headAnimation);
				
				seagull.idleEnabled = false;
				seagull.headAnimation.start();
			}
		}
		else if( idleType < 7 )
		{	
			// seagull scratches its head
				
			if( seagull.idleEnabled )
			{
				if( seagull.scratchAnimation == null )
				{
					seagull.setBackgroundResource(R.drawable.large_seagull_scratch);
					seagull.scratchAnimation = new FrameAnimationDrawable((AnimationDrawable) seagull.getBackground());
					seagull.scratchAnimation.listener = seagull.animationListener;
				}					
				seagull.setBackgroundAnimation(seagull.scratchAnimation);
							
				seagull.idleEnabled = false;
				seagull.scratchAnimation.start();
			}
		}
		else
		{	
			// seagull moves a little
			
			if( seagull.idleEnabled )
			{
				float currentX = seagull.getX();
				float currentY = seagull.getY();

				// Steps scale with the layout size; a 1920 x 1128 layout gives a step of 10 and a
				// stepVert of 10.
				float step		= seagull.getLayout().getWidth() / 192;
				float stepVert	= seagull.getLayout().getHeight() / 112.8f;
				

				if( seagull.moveAnimatorSet == null )
				{
					// The horizontal animator walks four steps left over 400 ms and reverses once,
					// returning over another 400 ms, while the vertical one bobs in nine 100 ms
					// passes. The values are absolute and are taken only when the set is first
					// built, so later hops replay that same path.
					seagull.horizontalAnimator = ObjectAnimator.ofFloat( seagull, "x",
							currentX - step, currentX - 2*step, currentX - 3*step, currentX - 4*step );
					seagull.horizontalAnimator.setRepeatCount(1);
					seagull.horizontalAnimator.setRepeatMode(ValueAnimator.REVERSE);				
					seagull.horizontalAnimator.setDuration(400);			

					seagull.verticalAnimator = ObjectAnimator.ofFloat( seagull, "y", currentY-stepVert, currentY );
					seagull.verticalAnimator.setRepeatCount(8);
					seagull.verticalAnimator.setRepeatMode(ValueAnimator.REVERSE);				
					seagull.verticalAnimator.setDuration( 100 );
										

					seagull.moveAnimatorSet = new AnimatorSet();
					seagull.moveAnimatorSet.playTogether(seagull.verticalAnimator, seagull.horizontalAnimator);
					
					seagull.moveAnimatorSet.addListener( new SeagullAnimatorListener(seagull) );
				}			

				seagull.moveAnimatorSet.start();
				
				seagull.idleEnabled = false;
			}
				
		}
			
		if( seagull.animationEnabled )
			seagull.scheduleIdle();
	}
}
