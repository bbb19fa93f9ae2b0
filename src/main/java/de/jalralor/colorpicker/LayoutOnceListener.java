/*
 * Global-layout callback that has the picker place its cursor and target on the next layout pass,
 * then unregisters itself so it runs only once.
 */
package de.jalralor.colorpicker;

import android.os.Build;
import android.view.ViewTreeObserver;

final class LayoutOnceListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final ColorPicker picker;

	LayoutOnceListener(ColorPicker picker) {
		this.picker = picker;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void onGlobalLayout() {
		this.picker.placeCursor();
		this.picker.placeTarget();
		// JELLY_BEAN added removeOnGlobalLayoutListener; older releases only offer the deprecated
		// name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			this.picker.view.getViewTreeObserver().removeOnGlobalLayoutListener(
					this);
		else
			this.picker.view.getViewTreeObserver().removeGlobalOnLayoutListener(
					this);
	}

}
