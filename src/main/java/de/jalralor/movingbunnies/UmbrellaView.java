/*
 * Static sprite for the open umbrella. It inserts itself before the layout's last child, shows the
 * schirm_offen drawable and records that id in drawableId. Its animation and sound hooks are
 * empty, so dismiss only removes it from the layout besides the base calls.
 */
package de.jalralor.movingbunnies;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.RelativeLayout;

import de.jalralor.faceBalls.R;

@SuppressLint("ViewConstructor")
public final class UmbrellaView extends SpriteView
{
	////////////////////////////////////////////////////////////////////////////////////////////////
	// properties
	////////////////////////////////////////////////////////////////////////////////////////////////

	int drawableId;


	////////////////////////////////////////////////////////////////////////////////////////////////
	// constructor
	////////////////////////////////////////////////////////////////////////////////////////////////


	public UmbrellaView(
		Context context,
		RelativeLayout layout)
	{
		super(context, layout);

		// With an empty layout, index 0 is used; otherwise the umbrella goes before the last
		// child.
		int childCount = layout.getChildCount();
		if (childCount > 0)
		{
			childCount--;
		}

		layout.addView(this, childCount);

		setBackgroundResource(R.drawable.schirm_offen);
		// drawableId mirrors the background set just above.
		drawableId = R.drawable.schirm_offen;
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
	}


	@Override
	final void releaseMedia()
	{
	}


	@Override
	final void onSoundEnabledChanged(boolean enabled)
	{
	}
}
