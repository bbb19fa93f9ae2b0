/*
 * Opens the settings screen the way a user does, through MainActivity's settings menu item, then
 * builds SettingsActivity from the captured intent. Tests work its PreferenceFragment by clicking
 * checkboxes and tapping list entries. They check the defaults and summaries, the enabling rules
 * among the physics options, titles taken from an icon folder, and what MainActivity applies once
 * the settings result returns. main and settingsIntent are kept in fields so a test can deliver
 * that result later.
 */
package de.jalralor.movingbunnies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import de.jalralor.faceBalls.R;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

/** The settings screen from its start, and what MainActivity applies on return. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SettingsScreenTest
{
	/**
	 * Checkbox keys expected checked on a fresh start; OFF lists the ones expected unchecked.
	 */
	private static final String[] ON = { "bun1", "bun2", "bun3", "bun4", "realPhysics", "ignorePhysicsWhenMoving",
			"multiTouch", "animation", "seaWaves", "shipHorn", "seaGulls", "largeSeaGull", "coconut", "monkey",
			"partyBlower", "fish" };
	private static final String[] OFF = { "bun5", "bun6", "singleMode", "physicsDisabled", "rollingResistance",
			"gravityMode", "display", "click", "wall" };

	private MainActivity main;
	private Intent settingsIntent;

	@Test
	public void defaultsShowAndMainAppliesTheChangesOnReturn()
	{
		// A gravity sensor is registered so that switching gravityMode on below gives MainActivity
		// a sensor to listen to; exactly one listener is expected afterwards.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
		PreferenceFragment f = openSettings();
		for (String key : ON)
			assertTrue(key, ((CheckBoxPreference) f.findPreference(key)).isChecked());
		for (String key : OFF)
			assertFalse(key, ((CheckBoxPreference) f.findPreference(key)).isChecked());
		assertEquals("Small", summary(f, "sizelist"));
		assertEquals("Touching and holding the screen", summary(f, "openSettingsList"));
		assertEquals("Landscape", summary(f, "orientation"));
		assertEquals("Two candles", summary(f, "candleCount"));
		for (String key : new String[] { "realPhysics", "ignorePhysicsWhenMoving", "rollingResistance", "gravityMode" })
			assertTrue(key, f.findPreference(key).isEnabled());

		// Each click toggles a box. Turning bun1 off and bun5 and bun6 on leaves 4 − 1 + 2 = 5
		// balls, display on sets keep-screen-on, and gravityMode on adds the sensor listener.
		for (String key : new String[] { "bun1", "bun5", "bun6", "display", "gravityMode" })
			click(f, key);
		pick(f, "sizelist", 3);
		pick(f, "orientation", 1);
		assertEquals("Large", summary(f, "sizelist"));
		assertEquals("Reverse landscape", summary(f, "orientation"));

		// Even a cancelled result makes MainActivity apply the changed settings.
		shadowOf(main).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null);
		TestApp.idle();
		MovingBunniesView view = main.bunniesView;
		assertEquals(5, view.arena.items.size());
		// Large makes a ball's bitmap a third of the view height wide; 8 is the platform's
		// reverse-landscape orientation constant.
		assertEquals(view.getHeight() / 3, ((Bunny) view.arena.items.get(0)).bitmap.getWidth());
		assertEquals(8, main.getRequestedOrientation());
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(1, shadowOf(sensors).getListeners().size());
	}

	@Test
	public void physicsCheckboxesSwitchTheirDependentsAndRealPhysicsOffDropsTheLargestSize()
	{
		// Preset before opening: size "3", and an orientation value "7" that the list does not
		// contain.
		prefs().edit().putString("sizelist", "3").putString("orientation", "7").commit();
		PreferenceFragment f = openSettings();
		// an unknown list value shows no summary
		assertNull(f.findPreference("orientation").getSummary());

		// Unchecking real physics disables its three dependents at once, but the size replacement
		// only lands after the looper runs.
		click(f, "realPhysics");
		for (String key : new String[] { "ignorePhysicsWhenMoving", "rollingResistance", "gravityMode" })
			assertFalse(key, f.findPreference(key).isEnabled());
		TestApp.idle();
		// The largest size "3" was swapped for "6", which shows as Small.
		assertEquals("6", prefs().getString("sizelist", null));
		assertEquals("Small", summary(f, "sizelist"));
		// the largest size can be chosen again, and only the largest is replaced
		click(f, "realPhysics");
		pick(f, "sizelist", 3);
		assertEquals("3", prefs().getString("sizelist", null));
		// Index 2 stores "4", and unchecking real physics now keeps it, so only "3" gets replaced.
		pick(f, "sizelist", 2);
		click(f, "realPhysics");
		TestApp.idle();
		assertEquals("4", prefs().getString("sizelist", null));

		// physics disabled switches off real physics; enabled again, the dependents follow the
		// unchecked real physics box
		click(f, "physicsDisabled");
		assertFalse(f.findPreference("realPhysics").isEnabled());
		click(f, "physicsDisabled");
		assertTrue(f.findPreference("realPhysics").isEnabled());
		assertFalse(f.findPreference("gravityMode").isEnabled());
	}

	@Test
	public void faceBallTitlesCarryTheNamesOfTheIconFolderAndFollowSingleMode() throws IOException
	{
		// FaceBall3 has an empty name, so its title falls back to the key; the others use the
		// names given.
		TestApp.iconFolder("FaceBall1=Anna\nFaceBall2=Ben\nFaceBall3=\nFaceBall4=Dora\nFaceBall5=Emil\nFaceBall6=Fritz");
		PreferenceFragment f = openSettings();
		assertEquals("Anna", f.findPreference("bun1").getTitle().toString());
		assertEquals("FaceBall3", f.findPreference("bun3").getTitle().toString());
		assertEquals("Show Ben on the yellow ball", f.findPreference("bun2").getSummary().toString());
		assertEquals("Only Anna", f.findPreference("singleMode").getTitle().toString());

		// With single mode on, each ball's title carries the first face's name plus a colour in
		// brackets, and bun6's summary names that face too.
		click(f, "singleMode");
		TestApp.idle();
		assertEquals("Anna (green)", f.findPreference("bun1").getTitle().toString());
		assertEquals("Show Anna on the orange ball", f.findPreference("bun6").getSummary().toString());
	}

	/**
	 * Starts MainActivity, marks it licensed, clicks the settings menu item and captures the
	 * started intent. It then builds SettingsActivity from that intent and returns the fragment
	 * filling its content view. Each call overwrites main and settingsIntent.
	 */
	private PreferenceFragment openSettings()
	{
		main = TestApp.startMain().get();
		TestApp.licensed(main);
		shadowOf(main).clickMenuItem(R.id.action_settings);
		settingsIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
		return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
	}

	private static SharedPreferences prefs()
	{
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static String summary(PreferenceFragment f, String key)
	{
		return f.findPreference(key).getSummary().toString();
	}

	/**
	 * Package-visible so SingleModeTest can reuse it; on a checkbox the click toggles it as a user
	 * tap would.
	 */
	static void click(PreferenceFragment f, String key)
	{
		f.findPreference(key).performClick(f.getPreferenceScreen());
	}

	/** opens the list's dialog and taps the entry at index */
	static void pick(PreferenceFragment f, String key, int index)
	{
		ListPreference list = (ListPreference) f.findPreference(key);
		list.performClick(f.getPreferenceScreen());
		AlertDialog dialog = (AlertDialog) list.getDialog();
		dialog.getListView().performItemClick(null, index, index);
		// the dismiss the list posts to its window, which no frame runs here
		dialog.dismiss();
		TestApp.idle();
	}
}
