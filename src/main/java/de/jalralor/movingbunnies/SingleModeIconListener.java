/*
 * Callback that the dialog's host activity implements to receive the chosen button's view id.
 */
package de.jalralor.movingbunnies;

public interface SingleModeIconListener {
	public void onIconSelected(int id);
}
