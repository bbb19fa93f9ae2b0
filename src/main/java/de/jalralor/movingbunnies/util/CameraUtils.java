package de.jalralor.movingbunnies.util;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

/**
 * Static helpers for the deprecated android.hardware.Camera API: opening a camera by facing,
 * choosing a size and turning the preview upright.
 */
@SuppressWarnings("deprecation")
public final class CameraUtils
{

	//------------------------------------------
	// member variables
	//------------------------------------------
	/**
	 * Facing of the camera last opened by openCamera; setCameraDisplayOrientation needs it to
	 * mirror the front camera's preview.
	 */
	private static int											openedFacing	= Camera.CameraInfo.CAMERA_FACING_BACK;


	//------------------------------------------
	// class methods
	//------------------------------------------
	private CameraUtils()
	{
	}


	/**
	 * Opens the first camera with the given Camera.CameraInfo facing and writes its
	 * CameraInfo.orientation into orientationOut[0]. Null when there is no such camera or it
	 * cannot be opened.
	 */
	public static Camera openCamera( int facing, int[] orientationOut )
	{
		final Camera.CameraInfo info = new Camera.CameraInfo();
		final int count = Camera.getNumberOfCameras();

		for( int i = 0; i < count; i++ )
		{
			Camera.getCameraInfo(i, info);
			if( info.facing == facing )
			{
				try
				{
					final Camera camera = Camera.open(i);
					orientationOut[0] = info.orientation;
					openedFacing = facing;
					return camera;
				}
				catch( RuntimeException e )
				{
					// camera in use or not available
					return null;
				}
			}
		}

		return null;
	}


	/**
	 * The size (List of Camera.Size) whose aspect ratio is within 0.1 of width / height and
	 * whose height is nearest to height; without such a ratio, the size with the nearest height.
	 */
	public static Camera.Size chooseOptimalSize( List sizes, int width, int height )
	{
		final double aspectTolerance = 0.1;
		final double targetRatio = (double)width / height;

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		for( Object item : sizes )
		{
			final Camera.Size size = (Camera.Size)item;
			final double ratio = (double)size.width / size.height;
			if( Math.abs(ratio - targetRatio) > aspectTolerance )
				continue;

			if( Math.abs(size.height - height) < minDiff )
			{
				optimalSize = size;
				minDiff = Math.abs(size.height - height);
			}
		}

		// no size with a matching ratio: ignore the ratio
		if( optimalSize == null )
		{
			minDiff = Double.MAX_VALUE;
			for( Object item : sizes )
			{
				final Camera.Size size = (Camera.Size)item;
				if( Math.abs(size.height - height) < minDiff )
				{
					optimalSize = size;
					minDiff = Math.abs(size.height - height);
				}
			}
		}

		return optimalSize;
	}


	/**
	 * Turns the camera preview upright for the activity's current display rotation, given the
	 * camera's CameraInfo.orientation. The front camera's preview is mirrored, so its angle is
	 * counted the other way.
	 */
	public static void setCameraDisplayOrientation( Activity activity, int cameraOrientation, Camera camera )
	{
		final int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch( rotation )
		{
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}

		int result;
		if( openedFacing == Camera.CameraInfo.CAMERA_FACING_FRONT )
		{
			// e.g. orientation 270 at rotation 0 gives 90
			result = (cameraOrientation + degrees) % 360;
			result = (360 - result) % 360;
		}
		else
		{
			// e.g. orientation 90 at rotation 0 gives 90
			result = (cameraOrientation - degrees + 360) % 360;
		}

		camera.setDisplayOrientation(result);
	}
}
