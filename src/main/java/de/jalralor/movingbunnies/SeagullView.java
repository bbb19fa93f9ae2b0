/*
 * Seagull sprite that plays random idle animations, the worm-eating sequence and their sounds.
 * scheduleIdle posts a SeagullIdleTask on a Handler after a random delay. That task and
 * SeagullAnimationListener start the frame animations stored in the fields here and re-arm the
 * timer, while idleEnabled and chewEnabled gate what may start. Disabling animation through
 * SpriteView.setAnimationEnabled tears all of this down, and the drawables are rebuilt lazily when
 * next needed.
 */
package de.jalralor.movingbunnies;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.RelativeLayout;

import de.jalralor.faceBalls.R;
import de.jalralor.movingbunnies.util.ImageUtils;

@SuppressLint("ViewConstructor")
public final class SeagullView extends SpriteView implements WormCallback
{
	//------------------------------------------
	// member variables
	//------------------------------------------
	// idle animations
	AnimatorSet												moveAnimatorSet;
	/**
	 * The handler and the idle task are both created lazily in scheduleIdle and nulled when
	 * animation is disabled, so re-enabling starts with fresh instances.
	 */
	Handler													handler;
	Runnable												idleRunnable;
	
	FrameAnimationDrawable									headAnimation;
	FrameAnimationDrawable									scratchAnimation;	
	
	// worm animations
	FrameAnimationDrawable									wormStartAnimation;
	
	FrameAnimationDrawable									wormShortStretchAnimation;
	FrameAnimationDrawable									wormLongStretchAnimation;
	FrameAnimationDrawable									wormBounceAnimation;
	
	FrameAnimationDrawable									chewAnimation;	
	
	MediaPlayer												mediaPlayer;

	/**
	 * False while a nod, scratch or hop is playing; SeagullIdleTask starts nothing while it is
	 * false.
	 */
	boolean													idleEnabled;
	boolean													chewEnabled;

	boolean													shortStretchRepeated;
	
	WormView												wormView;
	
	AnimationFinishedListener								animationListener;
	
	float													positionX;
	float													positionY;
		
	ObjectAnimator											horizontalAnimator;
	ObjectAnimator 											verticalAnimator;
	
	
	
	//------------------------------------------
	// helper functions
	//------------------------------------------
	final void scheduleIdle()
	{
		if( handler == null && animationEnabled )
			handler 		= new Handler();
		if( idleRunnable == null && animationEnabled )
			idleRunnable	= new SeagullIdleTask(this);
			
		// The delay is from 0 to 6999 ms, and removing any pending callback first keeps at most
		// one idle queued.
		int timeToNextIdle = (int) ( Math.random() * 7000 );
		handler.removeCallbacks(idleRunnable);
		if( animationEnabled )
			handler.postDelayed(idleRunnable, timeToNextIdle);
	}
	
	
	final void playMedia( int soundResource )
	{
		// Each sound gets a new player, and the previous one is released first, so only one player
		// is held at a time.
		if( soundEnabled )
		{
			// free before allocating the same instance again
			if( mediaPlayer != null )
				mediaPlayer.release();
			
			mediaPlayer = MediaPlayer.create(getContext(), soundResource);		
			mediaPlayer.start();
		}
	}	
	
	
	//------------------------------------------
	// base class method overrides
	//------------------------------------------
	public SeagullView( Context context, RelativeLayout viewLayout )
	{
		super(context, viewLayout);
		
		setBackgroundResource(R.drawable.moewe_stehend1);

		idleEnabled = true;
		chewEnabled = true;
		
		// add below the topmost child view
		int childCount = viewLayout.getChildCount();
		// With three children the sprite goes to index 2, beneath the last child; an empty layout
		// gives index 0.
		viewLayout.addView(this, childCount > 0 ? childCount-1 : childCount);
	}
	
	
	@Override
	final void dismiss()
	{
		getLayout().removeView(this);
		
		// Turning animation and sound off runs the subclass hooks, which cancel pending idles,
		// stop the drawables and release the player.
		setAnimationEnabled(false);
		setSoundEnabled(false);
	}
	
	
	@Override
	public final void setBounds( float x, float y, int w, int h )
	{
		super.setBounds(x, y, w, h);
		
		// Records the position passed in; the hop animation moves the view without updating these
		// fields.
		positionX	= x;
		positionY	= y;
	}

	
	@Override
	final void onAnimationEnabledChanged( boolean enabled )
	{
		if( enabled )
		{
			if( animationListener == null )
				animationListener = new SeagullAnimationListener(this);

			scheduleIdle();
		}
		else
		{
			if( handler != null && idleRunnable != null )
				handler.removeCallbacks(idleRunnable);
			
			handler				= null;
			idleRunnable		= null;
			
			if( moveAnimatorSet != null )
			{
				// The order is cancel, then end, then removeAllListeners, so
				// SeagullAnimatorListener still sees the cancel and restores idleEnabled before it
				// is detached.
				moveAnimatorSet.cancel();
				moveAnimatorSet.end();
				moveAnimatorSet.removeAllListeners();
				moveAnimatorSet	= null;
			}
			horizontalAnimator	= null;
			verticalAnimator	= null;
			
			if( headAnimation != null )
			{
				headAnimation.stop();
				// Clearing each listener before dropping its drawable stops a late finish from
				// driving SeagullAnimationListener.
				headAnimation.listener	= null;
				headAnimation			= null;
			}
			
			if( scratchAnimation != null )
			{
				scratchAnimation.stop();
				scratchAnimation.listener	= null;
				scratchAnimation			= null;
			}
			
			if( wormStartAnimation != null )
			{
				wormStartAnimation.stop();
				wormStartAnimation.listener	= null;
				wormStartAnimation			= null;
			}
			
			if( wormLongStretchAnimation != null )
			{
				wormLongStretchAnimation.stop();
				wormLongStretchAnimation.listener	= null;
				wormLongStretchAnimation			= null;
			}
			
			if( wormShortStretchAnimation != null )
			{
				wormShortStretchAnimation.stop();
				wormShortStretchAnimation.listener	= null;
				wormShortStretchAnimation			= null;
			}
			
			if( wormBounceAnimation != null )
			{
				wormBounceAnimation.stop();
				wormBounceAnimation.listener	= null;
				wormBounceAnimation				= null;
			}
			
			if( chewAnimation != null )
			{
				chewAnimation.stop();
				chewAnimation.listener	= null;
				chewAnimation			= null;
			}
			
			if( wormView != null )
			{
				wormView.dismiss();
				wormView				= null;
			}
			
			animationListener			= null;
		}
	}
	
	
	@Override
	final void releaseMedia()
	{
		if( mediaPlayer != null )
			mediaPlayer.release();
		mediaPlayer = null;
	}
	
	
	@Override
	final void onSoundEnabledChanged( boolean enabled )
	{
		if( !enabled ) 
			releaseMedia();
	}
	
	
	//------------------------------------------
	// WormCallback interface
	//------------------------------------------	
	@Override
	public final void onFinished()
	{
		// Called when the worm is done. It builds the chew drawable on first use, then plays it
		// with its sound; the chew finish restores the standing frame and re-arms the idles.
		if( chewAnimation == null )
		{
			setBackgroundResource(R.drawable.large_seagull_chew);
			chewAnimation = new FrameAnimationDrawable((AnimationDrawable) getBackground());
			chewAnimation.listener = animationListener;
		}			
		setBackgroundAnimation(chewAnimation);
		chewAnimation.start();
		
		playMedia(R.raw.chewing_worm);
	}
	
	
	final void setBackgroundAnimation( FrameAnimationDrawable background )
	{
		ImageUtils.setBackground( this, background );
	}
}
