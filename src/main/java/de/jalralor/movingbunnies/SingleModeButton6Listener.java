/*
 * Click handler for the sixth mode button; it passes the clicked view's id to the icon listener
 * and then dismisses the dialog.
 */
package de.jalralor.movingbunnies;

import android.view.View;

final class SingleModeButton6Listener implements View.OnClickListener {
	final SingleModeDialogFragment dialog;
	
	SingleModeButton6Listener (SingleModeDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.iconListener.onIconSelected(v.getId());
		dialog.dismiss();
	}
}
