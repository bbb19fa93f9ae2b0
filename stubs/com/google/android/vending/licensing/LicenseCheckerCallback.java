package com.google.android.vending.licensing;

/**
 * STAND-IN for the Google Play licensing library (LVL), which no registry serves here. Receives
 * the result of LicenseChecker.checkAccess.
 */
public interface LicenseCheckerCallback
{
	/** The app is licensed; reason is a Policy reason code. */
	void allow(int reason);

	/** The app is not licensed; reason is Policy.NOT_LICENSED or Policy.RETRY. */
	void dontAllow(int reason);

	/** The check could not be made because of an error in the app. */
	void applicationError(int errorCode);
}
