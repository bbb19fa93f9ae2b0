package com.google.android.vending.licensing;

/**
 * STAND-IN for the Google Play licensing library (LVL), which no registry serves here. Only the
 * reason codes the app reads: MainActivity.onLicenseChecked shows the connectivity message for 256
 * and the not-purchased message for 16, so the stand-in uses those values.
 */
public interface Policy
{
	/** The licence server says the app is not licensed. */
	int NOT_LICENSED = 16;

	/** The licence server could not be asked. */
	int RETRY = 256;
}
