package de.jalralor.movingbunnies.util;

import android.content.Context;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Holds the licence check and passes its result on to the DialogCallback as
 * postSceneUpdate(reason, 0, result), where result 1 means not licensed. MainActivity creates the
 * checker and starts the check.
 */
public final class LicenseManager implements LicenseCheckerCallback
{
	//------------------------------------------
	// member variables
	//------------------------------------------
	/** Salt for the obfuscator of the cached licence response. */
	public static final byte[]									SALT = new byte[] {
		-25, 91, -24, -76, 22, 18, 125, -1, 63, 31, -16, -9, -104, -30, 84, 94, 66, 77, -94, 52
	};

	static LicenseManager										instance;

	/** Receives the result; set by MainActivity before the check starts. */
	public DialogCallback										callback;
	public Context												context;
	public LicenseChecker										checker;
	/** True once the licence server allowed the app; it unlocks the themes. */
	public boolean												featuresEnabled;


	//------------------------------------------
	// class methods
	//------------------------------------------
	private LicenseManager()
	{
	}

	public static LicenseManager getInstance()
	{
		if (instance == null)
			instance = new LicenseManager();
		return instance;
	}

	/**
	 * Ends the checker and drops the references to the activity. featuresEnabled is kept, the
	 * settings read it later.
	 */
	public final void dispose()
	{
		// dispose runs after every result and again in onDestroy, so the checker may be gone.
		if (checker != null)
			checker.onDestroy();
		checker		= null;
		callback	= null;
		context		= null;
	}

	//------------------------------------------
	// LicenseCheckerCallback interface
	//------------------------------------------
	@Override
	public final void allow(int reason)
	{
		featuresEnabled = true;
		callback.postSceneUpdate(reason, 0, 0);
	}

	/**
	 * reason is 256 (Policy.RETRY) when the server could not be asked, 16 (Policy.NOT_LICENSED)
	 * when the app is not licensed.
	 */
	@Override
	public final void dontAllow(int reason)
	{
		callback.postSceneUpdate(reason, 0, 1);
	}

	@Override
	public final void applicationError(int errorCode)
	{
		callback.postSceneUpdate(errorCode, 0, 1);
	}
}
