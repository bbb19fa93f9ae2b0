package de.jalralor.movingbunnies;

import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.Button;

/**
 * Sizes the theme icons of the background dialog to the height of the beach theme button once it
 * is laid out, then detaches itself.
 */
final class ThemeButtonLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	//------------------------------------------
	// member variables
	//------------------------------------------
	private final SelectBackgroundDialog						dialog;
	private final Button										button;


	//------------------------------------------
	// class methods
	//------------------------------------------
	ThemeButtonLayoutListener( SelectBackgroundDialog backgroundDialog, Button layoutButton )
	{
		dialog	= backgroundDialog;
		button	= layoutButton;
	}


	//------------------------------------------
	// OnGlobalLayoutListener interface
	//------------------------------------------
	@SuppressWarnings("deprecation")
	@Override
	public final void onGlobalLayout()
	{
		dialog.setThemeIconSize(button.getHeight());
		// API 16 and later have removeOnGlobalLayoutListener; earlier levels only the deprecated
		// removeGlobalOnLayoutListener.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
			button.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		else
			button.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
