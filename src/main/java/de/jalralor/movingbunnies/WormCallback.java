/*
 * Notification hook that a worm's end listener invokes when its run finishes.
 */
package de.jalralor.movingbunnies;

interface WormCallback {
	void onFinished();
}
