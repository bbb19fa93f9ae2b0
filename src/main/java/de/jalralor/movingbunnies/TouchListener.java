package de.jalralor.movingbunnies;

import android.view.MotionEvent;

/**
 * callback for handling touch events
 */
interface TouchListener {

	/**
	 * called back to trigger a press on the respective view
	 */
	void onPress();

	/**
	 * called back to trigger a release on the respective view
	 */
	void onRelease();

	/**
	 * called back to trigger a movement of the finger or pointer on the
	 * respective view
	 */
	void onTouch(MotionEvent event);

}
