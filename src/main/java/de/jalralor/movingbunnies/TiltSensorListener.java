/*
 * Turns the first two values of each sensor event into a tilt for the bunnies view, adjusted for
 * the activity's stored screen rotation and requested orientation. Events are dropped until
 * bunniesView exists and while gravity is off.
 */
package de.jalralor.movingbunnies;

import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Surface;

final class TiltSensorListener implements SensorEventListener
{
	// MainActivity methods used:
	//	-bunniesView
	//	-gravityEnabled
	//	-screenRotation
	//	-requestedOrientation
	//	-getDisplayRotation
	
	private final MainActivity									activity;	
	
	
	// constructor
	TiltSensorListener( MainActivity parent )
	{
		activity = parent;
	}
	
	
	// helper and handler methods
	@Override
	public final void onAccuracyChanged( Sensor sensor, int accuracy ) { }

	
	@Override
	public final void onSensorChanged( SensorEvent event )
	{
		if( activity.bunniesView != null && activity.gravityEnabled )
		{
			float tiltX;
			float tiltY;

			// Only ROTATION_90 swaps the axes and negates the new x; the other rotations pass both
			// values through, so values of 2 and 5 give a tilt of (-5, 2) at 90 and (2, 5)
			// otherwise.
			if( activity.screenRotation == Surface.ROTATION_90 )
			{
				tiltX = -1 * event.values[1];
				tiltY = event.values[0];
			}
			else if( activity.screenRotation == Surface.ROTATION_270 )
			{
				tiltX = event.values[0];
				tiltY = event.values[1];
			}
			else if( activity.screenRotation == Surface.ROTATION_180 )
			{
				tiltX = event.values[0];
				tiltY = event.values[1];
			}
				
			else // Surface.ROTATION_0:
			{
				tiltX = event.values[0];
				tiltY = event.values[1];
			}
			
			// A forced reverse landscape flips both axes, while sensor landscape flips them only
			// when the live rotation matches the computed reverse, for example a stored 90 with a
			// live 270.
			if( activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE )
			{					
				tiltX *= -1;
				tiltY *= -1;					
			}
			else if( activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE )
			{
				// The reverse of the stored rotation (90 gives 270, otherwise 180) is compared
				// with the live rotation from getDisplayRotation.
				int reverseRotation = activity.screenRotation == Surface.ROTATION_90 ? Surface.ROTATION_270 : Surface.ROTATION_180;
				boolean isReverseLandscape = MainActivity.getDisplayRotation(activity) == reverseRotation;

				if( isReverseLandscape )
				{
					tiltX *= -1;
					tiltY *= -1;
				}
			}
			
			activity.bunniesView.setBunnyTargets( tiltX, tiltY );
		}
	}	
}
