package de.jalralor.movingbunnies;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.Toast;

import de.jalralor.faceBalls.R;

/**
 * does the action taken when the user selects the file selection at the
 * background selection menu
 */
final class SelectFileClickListener implements View.OnClickListener
{
	final SelectBackgroundDialog dialog;

	SelectFileClickListener(SelectBackgroundDialog dialog)
	{
		this.dialog = dialog;
	}

	/* lets the user pick an image to set as the background
	* */
	@Override
	public final void onClick(View v)
	{
		Resources res = dialog.getResources();
		Intent pickIntent = new Intent(Intent.ACTION_PICK);

		pickIntent.setType("image/*");
		Intent chooser = Intent.createChooser(pickIntent, res.getString(
			R.string.selectBackgroundDialog_chooserTitle));

		// Checks the plain pick intent, not the chooser. The result reaches the dialog's
		// onActivityResult, which looks only at the result code.
		if (pickIntent.resolveActivity(dialog.getActivity()
			.getPackageManager()) != null) {
			dialog.startActivityForResult(chooser, 0);
		}
		else {
			// Without a matching app only a toast is shown, and the dialog stays open.
			Toast.makeText(v.getContext(), res.getString(
				R.string.selectBackgroundDialog_errNoAppFound),
				Toast.LENGTH_SHORT).show();
		}
	}
}
