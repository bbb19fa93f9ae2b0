package com.google.android.vending.licensing;

import android.content.Context;

/**
 * STAND-IN for the Google Play licensing library (LVL), which no registry serves here. The real
 * policy caches the server's answer; the stand-in has no server and no cache, so it never allows.
 */
public class ServerManagedPolicy implements Policy
{
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator)
	{
	}
}
