/*
 * Holds the two animation scenes built over one layout, the background ImageView and the state of
 * an optional color cycle. getBackgroundMode reads the stored mode and falls back to 4 when mode 1
 * or 2 is chosen but its flag is off. loadBackground turns a mode into a stored string: an image
 * path for 3, a color for 4. setColorCycling creates a Handler and a ColorCycler on demand and
 * posts it, and the cycler reads and writes the red, green and blue fields here. stop deactivates
 * both scenes and ends cycling.
 */
package de.jalralor.movingbunnies;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.jalralor.faceBalls.R;

/**
 * Steuert die Hintergrundanimation
 *
 */
public final class BackgroundController
{
	////////////////////////////////////////////////////////////////////////////////////////////////
	// properties
	////////////////////////////////////////////////////////////////////////////////////////////////

	MainScene mainScene;
	SecondaryScene secondaryScene;

	ImageView backgroundView;
	Context context;
	/**
	 * Reset to false by stop.
	 */
	boolean animating;
	Handler handler;
	boolean started;
	int red;
	int green;
	int blue;
	private Runnable colorCycle;
	boolean colorCycleEnabled;
	boolean imageEnabled;

	static BackgroundController instance;

	////////////////////////////////////////////////////////////////////////////////////////////////
	// constructor
	////////////////////////////////////////////////////////////////////////////////////////////////

	BackgroundController(
		Context context,
		ImageView backgroundView,
		RelativeLayout mainLayout)
	{
		this.mainScene = new MainScene(context, mainLayout);
		this.secondaryScene = new SecondaryScene(context, mainLayout);

		this.context = context;
		this.backgroundView = backgroundView;
	}


	////////////////////////////////////////////////////////////////////////////////////////////////
	// public methods
	////////////////////////////////////////////////////////////////////////////////////////////////


	public final int getBackgroundMode()
	{
		final SharedPreferences preferences =
			PreferenceManager.getDefaultSharedPreferences(context);
		Resources resources = context.getResources();
		int backgroundMode =
			preferences.getInt(
				resources.getString(R.string.pref_key_selectBackground),
				4);

		// Mode 1 needs colorCycleEnabled and mode 2 needs imageEnabled; any other value, including
		// 3, is returned unchanged.
		switch (backgroundMode)
		{
			case 1:
				if (!colorCycleEnabled)
				{
					backgroundMode = 4;
				}
				break;
			case 2:
				if (!imageEnabled)
				{
					backgroundMode = 4;
				}
				break;
		}

		return backgroundMode;
	}

	public final String loadBackground(int byBackgroundMode)
	{
		// Modes other than 3 and 4 return this empty string.
		String result = "";
		final SharedPreferences preferences =
			PreferenceManager.getDefaultSharedPreferences(context);
		Resources resources = context.getResources();

		int backgroundMode = byBackgroundMode;
		{
			// -1 means the stored mode, filtered by getBackgroundMode.
			if (byBackgroundMode == -1)
			{
				backgroundMode = getBackgroundMode();
			}

			switch (backgroundMode)
			{
				case 3:
					result = preferences.getString(resources.getString(R.string.pref_key_selectBackgroundImagePath), "");
					break;
				case 4:
				{
					int color;
					// getColor with a theme argument exists from API 23 (M); older releases use
					// the one-argument form.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					{
						color = resources.getColor(R.color.default_background, null);
					}
					else
					{
						//noinspection deprecation
						color = resources.getColor(R.color.default_background);
					}
					// The color is kept as a decimal string; when nothing is stored, the
					// default_background color is returned as a decimal string.
					result = preferences.getString(resources.getString(R.string.pref_key_selectBackgroundColor), String.valueOf(color));
					break;
				}
			}
		}

		return result;
	}

	final void setColorCycling(boolean enabled, int seedColor)
	{
		if (enabled)
		{
			if (handler == null)
			{
				handler = new Handler();
			}
			// The seed is split only when no cycler exists, so enabling again while running keeps
			// the current channels. Example: 0xFF3366CC gives red 51, green 102, blue 204, and
			// alpha is dropped.
			if (colorCycle == null)
			{
				red = (seedColor & 0x00FF0000) >> 16;
				green = (seedColor & 0x0000FF00) >> 8;
				blue = (seedColor & 0x000000FF);

				colorCycle = new ColorCycler(this);
			}
			handler.post(colorCycle);
		}
		else
		{
			if (handler != null)
			{
				// Pending runs are removed before the handler is dropped, because ColorCycler
				// re-posts itself through controller.handler.
				handler.removeCallbacks(colorCycle);
				handler = null;
			}
			colorCycle = null;
		}
	}

	final void stop()
	{
		mainScene.deactivate();
		secondaryScene.deactivate();

		// false tears the cycler down; the seed 0 is not read.
		setColorCycling(false, 0);

		animating = false;
	}
}
