/*
 * Builds the party scene's cake, balloon and party blower on the shared layout, sizing them from
 * the layout's edges and size, and dismisses them in deactivate. Each setAnimating call creates
 * any missing sprite, re-places and shows it, and passes on the animating flag. The party blower
 * also gets its sound preference, defaulting to on.
 */
package de.jalralor.movingbunnies;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import de.jalralor.faceBalls.R;

/**
 * Animationen in der Partyszene
 */
public final class SecondaryScene extends AnimationBase
{
	////////////////////////////////////////////////////////////////////////////////////////////////
	// properties
	////////////////////////////////////////////////////////////////////////////////////////////////

	PartyBlowerView partyBlower;
	BalloonView balloon;
	CakeView cake;


	////////////////////////////////////////////////////////////////////////////////////////////////
	// constructor
	////////////////////////////////////////////////////////////////////////////////////////////////


	public SecondaryScene(Context context, RelativeLayout layout)
	{
		super(context, layout);
	}


	////////////////////////////////////////////////////////////////////////////////////////////////
	// public methods
	////////////////////////////////////////////////////////////////////////////////////////////////


	@Override
	public final void deactivate()
	{
		if (partyBlower != null)
		{
			partyBlower.dismiss();
			partyBlower = null;
		}

		if (balloon != null)
		{
			balloon.dismiss();
			balloon = null;
		}

		if (cake != null)
		{
			cake.dismiss();
			cake = null;
		}

		super.deactivate();
	}


	@Override
	public final void setAnimating(boolean value)
	{
		super.setAnimating(value);

		// Positions mix the layout's right and bottom edges with its width and height; these agree
		// only when the layout sits at the origin.
		final int layoutX = layout.getLeft();
		final int layoutRight = layout.getRight();
		final int layoutBottom = layout.getBottom();
		final int layoutWidth = layout.getWidth();
		final int layoutHeight = layout.getHeight();

		// On a 1920 x 1080 layout at the origin, the cake is 270 x 270 at (1600, 720).
		final int cakeSize = layoutBottom / 4;
		final int cakeX = layoutRight - layoutRight / 6;
		final int cakeY = layoutBottom - layoutBottom / 3;
		if (cake == null)
		{
			cake = new CakeView(context, layout);
		}
		cake.setBounds(cakeX, cakeY, cakeSize, cakeSize);
		cake.setAnimationEnabled(animating);
		// Visibility is set to VISIBLE on every call.
		cake.setVisibility(View.VISIBLE);

		////

		final int balloonX = layoutWidth * 5 / 8;
		final int balloonWidth = layoutWidth / 5;
		final int balloonHeight = (int)(layoutHeight / 2.5);
		final int balloonY = layoutBottom - balloonHeight - layoutHeight / 6;
		if (balloon == null)
		{
			balloon = new BalloonView(context, layout);
		}
		balloon.setBounds(balloonX, balloonY, balloonWidth, balloonHeight);
		balloon.setAnimationEnabled(animating);
		balloon.setVisibility(View.VISIBLE);


		// The party blower is a square half the bottom edge in size, placed at the bottom-left:
		// 540 x 540 at (0, 540) on 1920 x 1080 at the origin.
		final int bottomX = layoutX;
		final int bottomY = layoutBottom - layoutBottom / 2;
		final int bottomSize = layoutBottom / 2;
		if (partyBlower == null)
		{
			partyBlower = new PartyBlowerView(context, layout);
		}
		partyBlower.setBounds(bottomX, bottomY, bottomSize, bottomSize);
		final SharedPreferences preferences =
			PreferenceManager.getDefaultSharedPreferences(context);
		final Resources resources = context.getResources();
		final boolean soundEnabled =
			preferences.getBoolean(
				resources.getString(R.string.pref_key_partyBlowerSoundEnabledCheckBox),
				true);
		// Sound is set before animation; the key defaults to true when unset.
		partyBlower.setSoundEnabled(soundEnabled);
		partyBlower.setAnimationEnabled(animating);
		partyBlower.setVisibility(View.VISIBLE);
	}
}
