package de.jalralor.movingbunnies.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A dialog with title, message, an optional image and an optional text field, and up to three
 * buttons. The answer goes to callback with the tag the dialog was shown with: the positive button
 * to onDialogResult (with the typed text), the neutral and negative buttons to onDialogDismissed,
 * back or cancel to onDialogClosed.
 */
public final class ConfirmDialogFragment extends DialogFragment
	implements DialogInterface.OnClickListener
{
	//------------------------------------------
	// member variables
	//------------------------------------------
	/** Receives the answer; may be null when nobody waits for one. */
	public ResultCallback										callback;
	/** The text field; only there when an input hint was configured. */
	private EditText											inputField;


	//------------------------------------------
	// class methods
	//------------------------------------------
	/**
	 * Sets the dialog's parts; an empty string or an imageResId of 0 leaves that part out, a
	 * non-empty inputHint shows a text field with that hint. Call before show(). The values are
	 * kept in the arguments, so a re-created dialog shows the same.
	 */
	public final void configure(String title, String message, String positiveText,
		String neutralText, String negativeText, int imageResId, String inputHint)
	{
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("positiveText", positiveText);
		args.putString("neutralText", neutralText);
		args.putString("negativeText", negativeText);
		args.putInt("imageResId", imageResId);
		args.putString("inputHint", inputHint);
		setArguments(args);
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		String title = args.getString("title");
		String message = args.getString("message");
		String positiveText = args.getString("positiveText");
		String neutralText = args.getString("neutralText");
		String negativeText = args.getString("negativeText");
		int imageResId = args.getInt("imageResId");
		String inputHint = args.getString("inputHint");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (!title.isEmpty())
			builder.setTitle(title);
		if (!message.isEmpty())
			builder.setMessage(message);
		if (!positiveText.isEmpty())
			builder.setPositiveButton(positiveText, this);
		if (!neutralText.isEmpty())
			builder.setNeutralButton(neutralText, this);
		if (!negativeText.isEmpty())
			builder.setNegativeButton(negativeText, this);

		// image and text field go below the message, one above the other
		if (imageResId != 0 || !inputHint.isEmpty())
		{
			LinearLayout content = new LinearLayout(getActivity());
			content.setOrientation(LinearLayout.VERTICAL);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				getResources().getDisplayMetrics());
			content.setPadding(padding, padding, padding, 0);
			if (imageResId != 0)
			{
				ImageView image = new ImageView(getActivity());
				image.setAdjustViewBounds(true);
				image.setImageResource(imageResId);
				content.addView(image);
			}
			if (!inputHint.isEmpty())
			{
				inputField = new EditText(getActivity());
				inputField.setSingleLine(true);
				inputField.setHint(inputHint);
				content.addView(inputField);
			}
			builder.setView(content);
		}
		return builder.create();
	}

	//------------------------------------------
	// DialogInterface.OnClickListener interface
	//------------------------------------------
	/**
	 * The positive button hands over the typed text (null without a text field); neutral and
	 * negative count as dismissed.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		if (callback != null)
		{
			if (which == DialogInterface.BUTTON_POSITIVE)
				callback.onDialogResult(getTag(),
					inputField != null ? inputField.getText().toString() : null);
			else
				callback.onDialogDismissed(getTag());
		}
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
		if (callback != null)
			callback.onDialogClosed();
	}
}
