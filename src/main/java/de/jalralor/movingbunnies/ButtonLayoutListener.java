package de.jalralor.movingbunnies;

import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.Button;

/**
 * Sizes the icons of the single mode buttons to the height of the first button once it is laid
 * out, then detaches itself.
 */
final class ButtonLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	//------------------------------------------
	// member variables
	//------------------------------------------
	private final SingleModeDialogFragment						fragment;
	private final Button										button;


	//------------------------------------------
	// class methods
	//------------------------------------------
	ButtonLayoutListener( SingleModeDialogFragment dialogFragment, Button layoutButton )
	{
		fragment	= dialogFragment;
		button		= layoutButton;
	}


	//------------------------------------------
	// OnGlobalLayoutListener interface
	//------------------------------------------
	@SuppressWarnings("deprecation")
	@Override
	public final void onGlobalLayout()
	{
		SingleModeDialogFragment.updateButtonIcons(fragment, button.getHeight());
		// API 16 and later have removeOnGlobalLayoutListener; earlier levels only the deprecated
		// removeGlobalOnLayoutListener.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
			button.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		else
			button.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
