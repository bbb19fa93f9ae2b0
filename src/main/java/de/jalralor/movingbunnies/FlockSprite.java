package de.jalralor.movingbunnies;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.widget.RelativeLayout;

import de.jalralor.faceBalls.R;

import java.util.List;

/**
 * The gull flock of the beach scene. The sprite itself is not added to the layout: it holds the
 * position, and MainScene puts a transparent container there that holds the single birds. A
 * touch of the flock scatters the birds, with a gull cry when the sound is on.
 */
@SuppressLint("ViewConstructor")
public final class FlockSprite extends SpriteView
{
	//------------------------------------------
	// member variables
	//------------------------------------------
	RelativeLayout				container;
	List<FlockBird>				birds;

	MediaPlayer					cry;


	//------------------------------------------
	// static methods
	//------------------------------------------
	/**
	 * Birds 1..6 fly in rows of 1, 2 and 3, the leader alone in row 1.
	 */
	static int getRow( int bird )
	{
		int row = 1;
		while( row * (row + 1) / 2 < bird )
			row++;

		return row;
	}


	/**
	 * Each row is centered in the container, in columns a third of the container wide; the bird
	 * is centered in its column. For a 384 px container and 76 px birds, row 1 is at 154, row 2 at
	 * 90 and 218, row 3 at 26, 154 and 282.
	 */
	static int getColumnX( int bird, int row, int containerWidth, int birdWidth )
	{
		final int columnWidth = containerWidth / 3;
		// the birds before this row fill rows 1..row-1
		final int indexInRow = bird - 1 - (row - 1) * row / 2;
		final int rowStartX = (containerWidth - row * columnWidth) / 2;

		return rowStartX + indexInRow * columnWidth + (columnWidth - birdWidth) / 2;
	}


	//------------------------------------------
	// base class method overrides
	//------------------------------------------
	public FlockSprite( Context context, RelativeLayout viewLayout )
	{
		super(context, viewLayout);

		// Scattered birds fly out of their container; the layout clips each child to its bounds
		// unless told not to.
		viewLayout.setClipChildren(false);
	}


	/**
	 * Removes the birds and their container; the next setAnimating of the scene builds a new flock.
	 */
	@Override
	final void dismiss()
	{
		setAnimationEnabled(false);
		setSoundEnabled(false);

		if( birds != null )
		{
			for( FlockBird bird : birds )
				bird.dismiss();
			birds = null;
		}

		if( container != null )
		{
			getLayout().removeView(container);
			container = null;
		}
	}


	@Override
	final void onAnimationEnabledChanged( boolean enabled )
	{
		if( birds != null )
		{
			for( FlockBird bird : birds )
				bird.setAnimationEnabled(enabled);
		}
	}


	@Override
	final void onSoundEnabledChanged( boolean enabled )
	{
		if( enabled )
		{
			if( cry == null )
				cry = MediaPlayer.create(getContext(), R.raw.seagulls);
		}
		else
		{
			releaseMedia();
		}
	}


	@Override
	final void releaseMedia()
	{
		if( cry != null )
			cry.release();
		cry = null;
	}


	//------------------------------------------
	// public methods
	//------------------------------------------
	public final int getRegionWidth()
	{
		return container == null ? 0 : container.getLayoutParams().width;
	}


	public final int getRegionHeight()
	{
		return container == null ? 0 : container.getLayoutParams().height;
	}


	/**
	 * Each bird flies away from the middle of the flock, twice as far as it is from it and a
	 * container height further up, and comes back. Birds still scattering ignore the touch, and a
	 * cry that still plays is not started again.
	 */
	public final void onTouched()
	{
		if( !animationEnabled || birds == null )
			return;

		final float centerX = getRegionWidth() / 2.0f;
		final float centerY = getRegionHeight() / 2.0f;
		for( FlockBird bird : birds )
		{
			final float birdCenterX = bird.positionX + bird.getLayoutParams().width / 2.0f;
			final float birdCenterY = bird.positionY + bird.getLayoutParams().height / 2.0f;
			bird.scatter((birdCenterX - centerX) * 2, (birdCenterY - centerY) * 2 - getRegionHeight());
		}

		if( soundEnabled && cry != null && !cry.isPlaying() )
			cry.start();
	}
}
