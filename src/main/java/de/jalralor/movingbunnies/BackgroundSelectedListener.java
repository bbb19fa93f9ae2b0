package de.jalralor.movingbunnies;

/**
 * interface used to forward the selection of a background theme back to its
 * parent
 */
public interface BackgroundSelectedListener
{
	/**
	 * callback triggered when the user selected an option representing the
	 * background
	 *
	 * @param backgroundType - the type of background the user selected
	 * (1 birthday theme, 2 beach theme, 3 image, 4 solid color,
	 * 5 multiple colors)
	 * @param backgroundResource - the data string of the selected image for
	 * an image, the color value for a color, else null
	 */
	void onBackgroundSelected(int backgroundType, String backgroundResource);
}
