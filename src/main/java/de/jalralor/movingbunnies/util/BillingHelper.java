package de.jalralor.movingbunnies.util;

import android.app.Activity;

import com.android.vending.billing.BillingStore;

/**
 * Buys the background themes through in-app billing. A paid item is reported to the listener,
 * which the settings screen sets when it shows SelectBackgroundDialog.
 */
public final class BillingHelper
{
	//------------------------------------------
	// member variables
	//------------------------------------------
	static BillingHelper										instance;

	/** Told when a purchase is finished and paid. */
	public OnIabPurchaseFinished								listener;


	//------------------------------------------
	// class methods
	//------------------------------------------
	private BillingHelper()
	{
	}

	public static BillingHelper getInstance()
	{
		if (instance == null)
			instance = new BillingHelper();
		return instance;
	}

	/**
	 * Asks the store for the item; only a paid item reaches the listener, an unpaid one changes
	 * nothing.
	 */
	public final void launchPurchaseFlow(Activity activity, String sku)
	{
		if (BillingStore.isPurchased(sku))
			listener.onThemePurchased(sku);
	}

	/**
	 * Drops the listener; the settings screen sets it again for the next dialog.
	 */
	public final void dispose()
	{
		listener = null;
	}
}
