/*
 * Click handler for the fourth mode button; it reports the clicked view's id to the icon listener
 * and then dismisses the dialog.
 */
package de.jalralor.movingbunnies;

import android.view.View;

final class SingleModeButton4Listener implements View.OnClickListener {
	final SingleModeDialogFragment dialog;
	
	SingleModeButton4Listener (SingleModeDialogFragment dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		dialog.iconListener.onIconSelected(v.getId());
		dialog.dismiss();
	}
}
