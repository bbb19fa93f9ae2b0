/*
 * Shows the sea as this view's background, and while animation is on, a second sea image placed
 * over it whose alpha swings back and forth. A looping ambient sound plays while sound is on. The
 * overlay sits in the same layout as a sibling, copying this view's position and layout params, so
 * it has to be removed from the layout separately whenever animation is turned off or the view is
 * dismissed.
 */
package de.jalralor.movingbunnies;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.jalralor.faceBalls.R;

/**
 * holds the sea background with its fading overlay and its sound
 */
@SuppressLint("ViewConstructor")
public final class SeaView extends SpriteView
{
	private ObjectAnimator fadeAnimator;
	private MediaPlayer ambientPlayer;
	private ImageView overlay; // image view drawn on top of this and faded
							// in and out

	public SeaView(Context context, RelativeLayout layout)
	{
		super(context, layout);

		// assign the resource for this view
		setBackgroundResource(R.drawable.sea1);

		// add this view to the layout, below its topmost child
		int count = layout.getChildCount();
		// With no children yet the index is 0; otherwise the view goes just below the topmost
		// child, so count 3 gives index 2.
		layout.addView(this,
			count > 0 ? (count - 1) : count);
	}

	private void removeOverlay()
	{
		if (overlay != null) {
			getLayout().removeView(overlay);
			overlay = null;
		}
	}

	@Override
	final void dismiss()
	{
		// The overlay is a separate sibling in the layout, so it is taken out before this view is
		// removed. The second removeOverlay call inside onAnimationEnabledChanged(false) then
		// finds it null and does nothing.
		removeOverlay();
		setSoundEnabled(false);
		setAnimationEnabled(false);
		getLayout().removeView(this);
	}

	@Override
	final void onAnimationEnabledChanged(boolean enabled)
	{
		if (enabled)
		{
			overlay = new ImageView(getContext());
			overlay.setBackgroundResource(R.drawable.sea2);
			overlay.setX(getX());
			overlay.setY(getY());
			overlay.setLayoutParams(getLayoutParams());

			// This view is already in the layout at this point, so the child count is at least 1
			// and the index is never negative.
			getLayout().addView(overlay, getLayout().getChildCount() - 1);

			// Alpha runs from 0 to 1 over 3000 ms and then reverses, so one fade in and out of the
			// overlay takes 6 seconds and repeats without end.
			fadeAnimator = ObjectAnimator.ofFloat(overlay, "alpha", 0, 1);
			fadeAnimator.setDuration(3000);
			fadeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
			fadeAnimator.setRepeatCount(ValueAnimator.INFINITE);
			fadeAnimator.setRepeatMode(ValueAnimator.REVERSE);
			fadeAnimator.start();
		}
		else
		{
			removeOverlay();
			if (fadeAnimator != null)
			{
				fadeAnimator.cancel();
				fadeAnimator.end();
			}
			fadeAnimator = null;
		}
	}

	@Override
	final void releaseMedia()
	{
		if (ambientPlayer != null)
		{
			ambientPlayer.release();
			ambientPlayer = null;
		}
	}

	@Override
	final void onSoundEnabledChanged(boolean enabled)
	{
		if (enabled)
		{
			// The null check keeps a repeated enable from starting a second looping player.
			if (ambientPlayer == null)
			{
				ambientPlayer = MediaPlayer.create(getContext(), R.raw.meer);
				ambientPlayer.setLooping(true);
				ambientPlayer.start();
			}
		} else
		{
			releaseMedia();
		}
	}

}
