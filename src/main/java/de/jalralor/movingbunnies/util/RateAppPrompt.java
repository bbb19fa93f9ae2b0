package de.jalralor.movingbunnies.util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * Settings of the "rate this app" prompt. MainActivity counts the launches in prefs and shows a
 * RatePromptDialog once the thresholds are reached; the texts left null come from the string
 * resources.
 */
public final class RateAppPrompt
{
	//------------------------------------------
	// member variables
	//------------------------------------------
	/** Set by "rate" and "never": no more counting and no more prompts. */
	public static final String									PREF_DONT_SHOW_AGAIN = "PREF_DONT_SHOW_AGAIN";

	public final Activity										activity;
	/** The default shared preferences, where the counters are kept. */
	public final SharedPreferences								prefs;

	public int													minTotalLaunches;
	public int													minDaysSinceFirstLaunch;
	public int													minLaunchesBetweenPrompts;
	public int													minDaysBetweenPrompts;
	/** Prompt even when no store app is installed. */
	public boolean												forcePrompt;

	/** Icon of the dialog; 0 shows none. */
	public int													iconId;
	public String												title;
	/** "%totalLaunchCount%" is replaced with the launch count. */
	public String												message;
	public String												rateButtonText;
	public String												notNowButtonText;
	public String												neverButtonText;


	//------------------------------------------
	// class methods
	//------------------------------------------
	public RateAppPrompt(Activity activity)
	{
		this.activity	= activity;
		prefs			= PreferenceManager.getDefaultSharedPreferences(activity);
	}

	/**
	 * The store's page of this app, which the rate button opens.
	 */
	final Intent getStoreIntent()
	{
		return new Intent(Intent.ACTION_VIEW,
			Uri.parse("market://details?id=" + activity.getPackageName()));
	}

	/**
	 * Whether a store app answers the store page of this app.
	 */
	public final boolean isStoreAvailable()
	{
		return getStoreIntent().resolveActivity(activity.getPackageManager()) != null;
	}

	/**
	 * The application label, e.g. "Face Balls".
	 */
	public final String getAppName()
	{
		return activity.getPackageManager().getApplicationLabel(
			activity.getApplicationInfo()).toString();
	}
}
