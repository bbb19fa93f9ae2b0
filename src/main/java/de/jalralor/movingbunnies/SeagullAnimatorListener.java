/*
 * Re-opens the seagull for idle actions once the idle move AnimatorSet it is attached to ends or
 * is cancelled. SeagullIdleTask sets idleEnabled false when it starts that set and skips every
 * idle while the flag stays false.
 */
package de.jalralor.movingbunnies;

import android.animation.Animator;

final class SeagullAnimatorListener implements Animator.AnimatorListener
{
	//------------------------------------------
	// member variables
	//------------------------------------------
	private final SeagullView									seagull;
	
	
	//------------------------------------------
	// class methods
	//------------------------------------------	
	SeagullAnimatorListener( SeagullView seagullView )
	{
		seagull	= seagullView;
	}
	
	
	//------------------------------------------
	// Animator.AnimatorListener interface 
	//------------------------------------------	
	@Override
	public final void onAnimationCancel( Animator animator )
	{
		// Cancel also restores the flag, so an interrupted hop does not block later idles.
		seagull.idleEnabled = true;
	}


	@Override
	public final void onAnimationEnd( Animator animator )
	{
		seagull.idleEnabled = true;
	}

	
	@Override
	public final void onAnimationRepeat( Animator animator )
	{
	}

	
	@Override
	public final void onAnimationStart( Animator animator )
	{
	}	
}
