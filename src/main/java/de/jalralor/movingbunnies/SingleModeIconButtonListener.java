/*
 * Click handler for the icon button: it reports that button's view id to the activity's listener,
 * then closes the dialog.
 */
package de.jalralor.movingbunnies;

import android.view.View;

final class SingleModeIconButtonListener implements View.OnClickListener {
	final SingleModeDialogFragment dialog;
	
	SingleModeIconButtonListener (SingleModeDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.iconListener.onIconSelected(v.getId());
		dialog.dismiss();
	}
}
