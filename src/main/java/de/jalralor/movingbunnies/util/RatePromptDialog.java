package de.jalralor.movingbunnies.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * The "rate this app" dialog. Rate opens the store page and never asks again, never only stops the
 * prompts, not now just closes.
 */
public final class RatePromptDialog extends DialogFragment
	implements DialogInterface.OnClickListener
{
	//------------------------------------------
	// member variables
	//------------------------------------------
	/** Icon of the dialog; 0 shows none. */
	public int													iconId;
	public String												title;
	public String												message;
	public String												rateButtonText;
	public String												notNowButtonText;
	public String												neverButtonText;
	/** Gives the activity and the preferences of the prompt. */
	public RateAppPrompt										prompt;


	//------------------------------------------
	// class methods
	//------------------------------------------
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (iconId != 0)
			builder.setIcon(iconId);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(rateButtonText, this);
		builder.setNeutralButton(notNowButtonText, this);
		builder.setNegativeButton(neverButtonText, this);
		return builder.create();
	}

	//------------------------------------------
	// DialogInterface.OnClickListener interface
	//------------------------------------------
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
			case DialogInterface.BUTTON_POSITIVE:
				// rate: open the store page, the prompt is not shown again
				prompt.prefs.edit().putBoolean(RateAppPrompt.PREF_DONT_SHOW_AGAIN, true).apply();
				prompt.activity.startActivity(prompt.getStoreIntent());
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				// never
				prompt.prefs.edit().putBoolean(RateAppPrompt.PREF_DONT_SHOW_AGAIN, true).apply();
				break;
			default:
				// not now: only closes
				break;
		}
	}
}
