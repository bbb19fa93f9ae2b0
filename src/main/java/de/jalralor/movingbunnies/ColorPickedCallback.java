package de.jalralor.movingbunnies;

import de.jalralor.colorpicker.OnColorChangedListener;

/**
 * callback used when the user selected a color from the color picker
 */
final class ColorPickedCallback implements OnColorChangedListener
{
	final SelectColorClickListener parent;

	ColorPickedCallback(SelectColorClickListener parent)
	{
		this.parent = parent;
	}

	@Override
	public final void onColorChanged(int colorValue, boolean multiColor)
	{
		// 5 - multiple colors, 4 - a solid color
		int backgroundType = multiColor ? 5 : 4;

		// The color is sent as a decimal string; e.g. 255 becomes "255".
		parent.dialog.listener.onBackgroundSelected(backgroundType,
			Integer.toString(colorValue));
		// Closes the background dialog after reporting.
		parent.dialog.dismiss();
	}
}
