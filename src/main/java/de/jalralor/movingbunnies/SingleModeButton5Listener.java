/*
 * Click handler for the fifth mode button; it forwards the clicked view's id to the icon listener
 * and then closes the dialog.
 */
package de.jalralor.movingbunnies;

import android.view.View;

final class SingleModeButton5Listener implements View.OnClickListener {
	final SingleModeDialogFragment dialog;
	
	SingleModeButton5Listener (SingleModeDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.iconListener.onIconSelected(v.getId());
		dialog.dismiss();
	}
}
