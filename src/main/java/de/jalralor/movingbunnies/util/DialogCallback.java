package de.jalralor.movingbunnies.util;

/**
 * Receives the licence check's result and the dialogs' cancellation.
 */
public interface DialogCallback
{
	void onDialogCancelled(String tag);

	void onSceneReady();

	void postSceneUpdate(int state, int icon, int submerged);
}
