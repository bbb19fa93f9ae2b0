package com.android.vending.billing;

import java.util.HashSet;
import java.util.Set;

/**
 * STAND-IN for Google Play in-app billing (the Play Store's purchase service), which is not
 * available here. Every item answers unpaid. Only a test's own call to setPurchased can mark an
 * item paid; no app code calls it.
 */
public final class BillingStore
{
	private static final Set<String> purchasedSkus = new HashSet<String>();

	private BillingStore()
	{
	}

	/**
	 * Whether the item with this product id (sku) is paid.
	 */
	public static synchronized boolean isPurchased(String sku)
	{
		return purchasedSkus.contains(sku);
	}

	/**
	 * For tests only: marks the item as paid.
	 */
	public static synchronized void setPurchased(String sku)
	{
		purchasedSkus.add(sku);
	}

	/**
	 * For tests only: every item is unpaid again (statics outlive a test under Robolectric).
	 */
	public static synchronized void reset()
	{
		purchasedSkus.clear();
	}
}
