package de.jalralor.movingbunnies;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.widget.RelativeLayout;

import de.jalralor.faceBalls.R;

/**
 * A fish that jumps out of the sea where it is touched. MainActivity fills the animator with the
 * jump; when the jump ends the fish splashes back into the water and leaves the layout.
 */
@SuppressLint("ViewConstructor")
public final class FishSprite extends SpriteView
{
	//------------------------------------------
	// member variables
	//------------------------------------------
	// duration in ms of the rise and of the fall
	int							phaseDuration;
	// jumps from the right half of the sea, which always go left
	boolean						fromRight;
	boolean						splashed;

	AnimatorSet					animator;

	MediaPlayer					player;


	//------------------------------------------
	// base class method overrides
	//------------------------------------------
	public FishSprite( Context context, RelativeLayout viewLayout )
	{
		super(context, viewLayout);

		setBackgroundResource(R.drawable.fish);

		// add below the topmost child view
		int childCount = viewLayout.getChildCount();
		viewLayout.addView(this, childCount > 0 ? childCount - 1 : childCount);

		animator = new AnimatorSet();
		animator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd( Animator animation )
			{
				setSplashed(true);
			}
		});
	}


	@Override
	final void dismiss()
	{
		// Listeners go first, so cancel does not splash.
		animator.removeAllListeners();
		animator.cancel();

		setSoundEnabled(false);
		getLayout().removeView(this);
	}


	@Override
	final void onAnimationEnabledChanged( boolean enabled )
	{
	}


	@Override
	final void onSoundEnabledChanged( boolean enabled )
	{
		if( !enabled )
			releaseMedia();
	}


	@Override
	final void releaseMedia()
	{
		if( player != null )
			player.release();
		player = null;
	}


	//------------------------------------------
	// public methods
	//------------------------------------------
	/**
	 * false before the jump; true when it ends: the splash sound plays when the sound is on, and
	 * the fish leaves the layout. The player is released when the sound is over.
	 */
	public final void setSplashed( boolean splashed )
	{
		this.splashed = splashed;

		if( splashed )
		{
			if( soundEnabled )
			{
				releaseMedia();

				player = MediaPlayer.create(getContext(), R.raw.splash);
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion( MediaPlayer mediaPlayer )
					{
						releaseMedia();
					}
				});
				player.start();
			}

			getLayout().removeView(this);
		}
	}
}
