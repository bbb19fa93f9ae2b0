package de.jalralor.movingbunnies;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Set by EditFaceBall.setupUI on every view except the name field: a touch there hides the soft
 * keyboard. The touch is not consumed, so buttons still get their clicks.
 */
final class HideKeyboardListener implements View.OnTouchListener
{
	//------------------------------------------
	// member variables
	//------------------------------------------
	private final EditFaceBall									activity;


	//------------------------------------------
	// class methods
	//------------------------------------------
	HideKeyboardListener( EditFaceBall editFaceBall )
	{
		activity	= editFaceBall;
	}


	//------------------------------------------
	// OnTouchListener interface
	//------------------------------------------
	@Override
	public final boolean onTouch( View v, MotionEvent event )
	{
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The touched view belongs to the same window as the name field.
		inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		return false;
	}
}
