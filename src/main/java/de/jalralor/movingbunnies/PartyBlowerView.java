/*
 * Sprite for the party blower, which adds itself to the layout. While animation is on it shows a
 * frame animation built from the troete drawable, and when off it shows the still frame troete1.
 * While sound is on it holds a MediaPlayer. dismiss removes the view and turns both off, which
 * releases the player.
 */
package de.jalralor.movingbunnies;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.widget.RelativeLayout;

import de.jalralor.faceBalls.R;
import de.jalralor.movingbunnies.util.ImageUtils;

@SuppressLint("ViewConstructor")
public final class PartyBlowerView extends SpriteView
{
	////////////////////////////////////////////////////////////////////////////////////////////////
	// properties
	////////////////////////////////////////////////////////////////////////////////////////////////

	FrameAnimationDrawable animation;
	MediaPlayer player;


	////////////////////////////////////////////////////////////////////////////////////////////////
	// constructor
	////////////////////////////////////////////////////////////////////////////////////////////////


	public PartyBlowerView(
		Context context,
		RelativeLayout layout)
	{
		super(context, layout);

		// The view goes before the last existing child; with an empty layout, index 0 is used.
		int childCount = layout.getChildCount();
		if (childCount > 0)
		{
			childCount--;
		}

		layout.addView(this, childCount);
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
			final AnimationDrawable animationDrawable =
				(AnimationDrawable)ImageUtils.getDrawable(
					getResources(),
					R.drawable.troete);
			// A fresh frame animation is built each time animation is enabled and set as the
			// background.
			animation =
				new FrameAnimationDrawable(animationDrawable);
			ImageUtils.setBackground(this, animation);
		}
		else
		{
			if (animation != null)
			{
				animation.stop();
				animation = null;
			}

			// The frame animation is stopped and the still frame troete1 is shown in its place.
			setBackgroundResource(R.drawable.troete1);
		}
	}


	@Override
	final void releaseMedia()
	{
		if (player != null)
		{
			// The field is cleared either way, so a later enable creates a new player.
			player.release();
		}

		player = null;
	}


	@Override
	final void onSoundEnabledChanged(boolean enabled)
	{
		if (enabled)
		{
			// The player is created once and kept until sound is turned off.
			if (player == null)
			{
				player = MediaPlayer.create(getContext(), R.raw.troete);
			}
		}
		else
		{
			releaseMedia();
		}
	}
}
