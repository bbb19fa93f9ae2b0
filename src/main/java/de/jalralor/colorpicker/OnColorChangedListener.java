package de.jalralor.colorpicker;

/**
 * Implemented by callers that want each color change.
 */
public interface OnColorChangedListener {
	/**
	 * The color arrives as a packed int, with the multi-color flag.
	 */
	public void onColorChanged(int color, boolean multiColor);
}
