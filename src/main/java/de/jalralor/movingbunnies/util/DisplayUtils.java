package de.jalralor.movingbunnies.util;

import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;

/**
 * Static helpers that read the orientation and density of a Display.
 */
public final class DisplayUtils
{

	//------------------------------------------
	// class methods
	//------------------------------------------
	private DisplayUtils()
	{
	}


	/**
	 * The current screen orientation as an ActivityInfo.SCREEN_ORIENTATION_* value: LANDSCAPE (0),
	 * PORTRAIT (1), REVERSE_LANDSCAPE (8) or REVERSE_PORTRAIT (9), from the display rotation and
	 * the device's natural orientation.
	 */
	public static int getScreenOrientation( Display display )
	{
		final int rotation = display.getRotation();

		if( getDefaultOrientation(display) == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT )
		{
			// phones: rotation 0 is portrait
			switch( rotation )
			{
			case Surface.ROTATION_90:
				return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			case Surface.ROTATION_180:
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			case Surface.ROTATION_270:
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			default:
				return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		}
		else
		{
			// tablets: rotation 0 is landscape
			switch( rotation )
			{
			case Surface.ROTATION_90:
				return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			case Surface.ROTATION_180:
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			case Surface.ROTATION_270:
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			default:
				return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
		}
	}


	/**
	 * The device's natural orientation (rotation 0): ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE (0)
	 * when it is wider than high, else SCREEN_ORIENTATION_PORTRAIT (1).
	 */
	public static int getDefaultOrientation( Display display )
	{
		final DisplayMetrics metrics = getMetrics(display);
		final int rotation = display.getRotation();

		// At 90 and 270 degrees the current width is the natural height.
		final boolean rotated = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
		final int naturalWidth = rotated ? metrics.heightPixels : metrics.widthPixels;
		final int naturalHeight = rotated ? metrics.widthPixels : metrics.heightPixels;

		return (naturalWidth > naturalHeight)
			? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
			: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}


	public static int getDensityDpi( Display display )
	{
		return getMetrics(display).densityDpi;
	}


	@SuppressWarnings("deprecation")
	private static DisplayMetrics getMetrics( Display display )
	{
		final DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		return metrics;
	}
}
