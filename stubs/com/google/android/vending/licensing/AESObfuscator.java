package com.google.android.vending.licensing;

/**
 * STAND-IN for the Google Play licensing library (LVL), which no registry serves here. The real
 * class obfuscates the cached licence response; the stand-in caches nothing, so it keeps nothing.
 */
public class AESObfuscator
{
	public AESObfuscator(byte[] salt, String applicationId, String deviceId)
	{
	}
}
