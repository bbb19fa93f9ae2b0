package de.jalralor.movingbunnies.util;

/**
 * Receives the answer of a ConfirmDialogFragment.
 */
public interface ResultCallback
{
	/** The positive button, with the text typed into the dialog's input field. */
	void onDialogResult(String tag, String text);

	/** The neutral or negative button. */
	void onDialogDismissed(String tag);

	/** The dialog was closed by back or cancel. */
	void onDialogClosed();
}
