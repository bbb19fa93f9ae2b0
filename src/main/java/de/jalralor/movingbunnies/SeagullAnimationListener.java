/*
 * Drives the seagull's frame-animation sequences from one listener: when a FrameAnimationDrawable
 * finishes, the sender is matched by identity against the seagull's fields to choose the next
 * step. The nod and scratch idles return to the standing frame. The worm sequence chains start,
 * short stretch, a repeat of the short stretch, long stretch and bounce, then shows the worm view.
 * Chewing ends by re-arming the idle timer.
 */
package de.jalralor.movingbunnies;

import android.view.View;

import de.jalralor.faceBalls.R;

final class SeagullAnimationListener implements AnimationFinishedListener
{
	//------------------------------------------
	// member variables
	//------------------------------------------
	private final SeagullView									seagull;
	
	
	//------------------------------------------
	// class methods
	//------------------------------------------
	SeagullAnimationListener( SeagullView seagullView )
	{
		seagull	= seagullView;
	}
	
	
	//------------------------------------------
	// AnimationFinishedListener interface
	//------------------------------------------	
	@Override
	public final void onAnimationFinished( FrameAnimationDrawable sender )
	{
		// Comparison is by reference, so a drawable that was replaced or nulled on the view no
		// longer matches any branch, and its finish is ignored.
		if( sender == seagull.headAnimation || sender == seagull.scratchAnimation )
		{
			seagull.setBackgroundResource( R.drawable.moewe_stehend1 );
			seagull.idleEnabled = true;
		}
		else if( sender == seagull.wormStartAnimation )
		{
			// worm strech starts			
			seagull.setBackgroundAnimation(seagull.wormShortStretchAnimation);	
			
			seagull.playMedia(R.raw.worm_strech_short);
					
			seagull.wormShortStretchAnimation.start();
		}
		else if( sender == seagull.wormShortStretchAnimation )
		{
			if( !seagull.shortStretchRepeated )
			{
				// Replays the short-stretch sound by restarting the player that playMedia created
				// for it, instead of creating a new one.
				if( seagull.soundEnabled && seagull.mediaPlayer != null ) // repeat sound
					seagull.mediaPlayer.start();
				
				// strech again
				seagull.wormShortStretchAnimation.start();
				// With the flag set, the next finish of the short stretch takes the else branch
				// and moves on to the long stretch.
				seagull.shortStretchRepeated = true;
			}
			else
			{
				// long version
				seagull.setBackgroundAnimation(seagull.wormLongStretchAnimation);
					
				seagull.playMedia(R.raw.worm_strech_long);			
				
				seagull.wormLongStretchAnimation.start();
			}
		}
		else if( sender == seagull.wormLongStretchAnimation )
		{
			// worm bounces up and down
			seagull.setBackgroundAnimation(seagull.wormBounceAnimation);
				
			seagull.playMedia(R.raw.worm_bouncing);		
			
			seagull.wormBounceAnimation.start();
		}		
		else if( sender == seagull.wormBounceAnimation )
		{
			// worm out of mouth
			seagull.wormView.setVisibility(View.VISIBLE);

			if( seagull.wormView.animatorSet != null )
			{
				if( seagull.wormView.animationEnabled && !seagull.wormView.animatorSet.isRunning())
					seagull.wormView.animatorSet.start();
			}
			
			seagull.setBackgroundResource(R.drawable.moewe_wurm13);
		}
		else if( sender == seagull.chewAnimation )
		{
			// chew animation is finished, change to standing bird
			seagull.setBackgroundResource(R.drawable.moewe_stehend1);
			
			seagull.chewEnabled	= true;
			
			seagull.scheduleIdle();
		}
	}	
}
