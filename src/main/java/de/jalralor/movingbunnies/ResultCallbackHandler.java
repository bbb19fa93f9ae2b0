package de.jalralor.movingbunnies;

import android.app.Activity;

import de.jalralor.movingbunnies.util.ResultCallback;

/**
 * Receives the answer of EditFaceBall's "SafetyQuestion" dialog, shown when OK is pressed after a
 * photo was taken: save name and image, or save the name only. Both end the editing with
 * RESULT_OK; closing the dialog with back keeps the editing open.
 */
final class ResultCallbackHandler implements ResultCallback
{
	//------------------------------------------
	// member variables
	//------------------------------------------
	private final EditFaceBall									activity;


	//------------------------------------------
	// class methods
	//------------------------------------------
	ResultCallbackHandler( EditFaceBall editFaceBall )
	{
		activity	= editFaceBall;
	}


	//------------------------------------------
	// ResultCallback interface
	//------------------------------------------
	@Override
	public final void onDialogResult( String tag, String text )
	{
		// positive button: save name and image
		activity.saveFaceBallIcons();
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}


	@Override
	public final void onDialogDismissed( String tag )
	{
		// neutral button: save the name only, so the new photo is dropped first
		activity.newIcon = null;
		activity.saveFaceBallIcons();
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}


	@Override
	public final void onDialogClosed()
	{
		// back or cancel: nothing is saved and the photo can still be kept
	}
}
