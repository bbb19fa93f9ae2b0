/*
 * Handles the first mode button: passes its view id to the dialog's icon listener, then closes the
 * dialog.
 */
package de.jalralor.movingbunnies;

import android.view.View;

final class SingleModeButton1Listener implements View.OnClickListener {
	final SingleModeDialogFragment dialog;
	
	SingleModeButton1Listener (SingleModeDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.iconListener.onIconSelected(v.getId());
		dialog.dismiss();
	}
}
