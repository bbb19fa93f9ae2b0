/*
 * Robolectric tests for gravity mode on MainActivity. Before each test, a shadow gravity sensor is
 * registered, gravityMode is stored as true, and the activity is started and licensed. tilt then
 * sends one reading (x, y, 0) to every listener on the shadow SensorManager. The tests check the
 * balls' positions after a number of frames, how a reading maps to each ball's sensorX and sensorY
 * for different orientations, and that pausing or turning real physics off removes the listener.
 */
package de.jalralor.movingbunnies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** In gravity mode the gravity sensor pushes the face balls. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class GravityTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private final SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	/**
	 * A sensor of TYPE_GRAVITY made through the shadow; it is added to the manager before the
	 * activity starts.
	 */
	private final Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void gravityModeOn()
	{
		shadowOf(sensors).addSensor(gravity);
		// commit writes synchronously, so the preference is already stored when startMain runs.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("gravityMode", true).commit();
		controller = TestApp.startMain();
		activity = controller.get();
		TestApp.licensed(activity);
	}

	@Test
	public void tiltingTheLeftEdgeDownRollsTheBallsToTheLeft()
	{
		// Robolectric's device is a phone turned to landscape (rotation 90): its y axis points left
		tilt(0, -9.81f);
		// After 180 frames, every ball must lie in the left half of the 800-wide view and below y
		// = 0.
		TestApp.drawFrames(activity, 180);
		for (Object ball : activity.bunniesView.arena.items)
			assertTrue(((Bunny) ball).x + "," + ((Bunny) ball).y, ((Bunny) ball).x < 400 && ((Bunny) ball).y > 0);
	}

	@Test
	public void tiltFollowsTheNaturalOrientationAndTheChosenLandscape()
	{
		Bunny ball = (Bunny) activity.bunniesView.arena.items.get(0);
		// {natural orientation as stored (0 landscape, 1 portrait), requested orientation, display rotation, tilt x, y}
		// for a reading of (3, 4)
		int[][] cases = { {1, 0, 1, -4, 3}, {0, 0, 0, 3, 4}, {0, 8, 2, -3, -4}, {1, 8, 3, 4, -3},
				{0, 6, 2, -3, -4}, {0, 6, 0, 3, 4}, {1, 6, 3, 4, -3}, {1, 6, 1, -4, 3} };
		for (int[] c : cases)
		{
			activity.screenRotation = c[0];
			activity.requestedOrientation = c[1];
			shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(c[2]);
			tilt(3, 4);
			assertEquals(c[3], ball.sensorX, 0);
			assertEquals(c[4], ball.sensorY, 0);
		}
	}

	@Test
	public void pauseOrNoRealPhysicsStopsTheSensorAndTheTilt()
	{
		assertFalse(shadowOf(sensors).getListeners().isEmpty());
		controller.pause();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		// After a pause, the ball's sensorX reads -100 instead of a tilt value.
		assertEquals(-100, ((Bunny) activity.bunniesView.arena.items.get(0)).sensorX, 0);
		controller.resume();
		assertFalse(shadowOf(sensors).getListeners().isEmpty());
		// real physics switched off in the settings
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("realPhysics", false).commit();
		// Replays the return from settings (request code 1001, result 0), after which the activity
		// drops its listener because realPhysics is now false.
		activity.onActivityResult(1001, 0, new Intent());
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		tilt(3, 4);
		// With no listener, the reading never reaches the ball, and sensorX stays at -100.
		assertEquals(-100, ((Bunny) activity.bunniesView.arena.items.get(0)).sensorX, 0);
	}

	private void tilt(float x, float y)
	{
		// A fixed timestamp of 1 is used; only the values and the sensor matter to these checks.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gravity)
				.setValues(new float[] {x, y, 0}).setTimestamp(1).build());
	}
}
