package de.jalralor.movingbunnies.util;

/**
 * Told when an in-app purchase of a theme is finished and paid.
 */
public interface OnIabPurchaseFinished
{
	void onThemePurchased(String theme);
}
