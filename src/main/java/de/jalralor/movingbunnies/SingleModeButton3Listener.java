/*
 * Click handler for the third mode button; it hands the clicked view's id to the icon listener and
 * then closes the dialog.
 */
package de.jalralor.movingbunnies;

import android.view.View;

final class SingleModeButton3Listener implements View.OnClickListener {
	final SingleModeDialogFragment dialog;
	
	SingleModeButton3Listener (SingleModeDialogFragment dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		dialog.iconListener.onIconSelected(v.getId());
		dialog.dismiss();
	}
}
