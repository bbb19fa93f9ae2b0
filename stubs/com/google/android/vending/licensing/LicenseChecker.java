package com.google.android.vending.licensing;

import android.content.Context;

/**
 * STAND-IN for the Google Play licensing library (LVL) and its licence server, which no registry
 * serves here. Every check is refused: checkAccess always answers dontAllow(Policy.NOT_LICENSED),
 * synchronously on the calling thread. Nothing in this stand-in can make a check allow.
 */
public class LicenseChecker
{
	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey)
	{
	}

	/**
	 * Asks the (absent) licence server; the answer is always "not licensed".
	 */
	public synchronized void checkAccess(LicenseCheckerCallback callback)
	{
		callback.dontAllow(Policy.NOT_LICENSED);
	}

	/**
	 * The real checker unbinds from the licensing service here; the stand-in has no connection.
	 */
	public synchronized void onDestroy()
	{
	}
}
