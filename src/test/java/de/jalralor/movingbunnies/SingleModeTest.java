/*
 * Runs single mode from its dialog. Setup writes an icon folder where only FaceBall3 has a name,
 * turns singleMode on, starts a licensed MainActivity and opens SettingsActivity through the
 * settings menu. Each test opens the SelectSingleMode dialog from its preference and presses one
 * button. It then checks the stored selectSingleMode value, the changed titles and, after
 * returning to MainActivity, the file each ball's bitmap came from. Legacy graphics mode lets a
 * shadow bitmap's description name its source.
 */
package de.jalralor.movingbunnies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Button;

import de.jalralor.faceBalls.R;

import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Single mode's dialog, the stored choice, the titles and the icon set the balls use. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SingleModeTest
{
	private MainActivity main;
	private Intent settingsIntent;
	private SettingsActivity settings;
	private PreferenceFragment f;
	private String dir;

	@Before
	public void completeIconFolder() throws IOException
	{
		// The folder path is kept to match bitmap sources against; the empty names fall back to
		// their keys.
		dir = TestApp.iconFolder("FaceBall1=\nFaceBall2=\nFaceBall3=Carla\nFaceBall4=\nFaceBall5=\nFaceBall6=");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("singleMode", true).commit();
		// singleMode is committed before the start, so MainActivity and the settings screen both
		// begin in single mode.
		main = TestApp.startMain().get();
		TestApp.licensed(main);
		shadowOf(main).clickMenuItem(R.id.action_settings);
		settingsIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
		f = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void theChosenFaceIsStoredNamedAndShownOnEveryBall()
	{
		// Pressing button 3 closes the dialog and stores 3; the titles then use the name Carla.
		openDialogButton(R.id.select_singleMode_button3).performClick();
		TestApp.idle();
		assertNull(settings.getFragmentManager().findFragmentByTag("SelectSingleMode"));
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(settings).getInt("selectSingleMode", 0));
		assertEquals("Carla (green)", f.findPreference("bun1").getTitle().toString());
		assertEquals("Only Carla", f.findPreference("singleMode").getTitle().toString());

		// Each of the four balls must be loaded from the folder's icon3_ files.
		for (String source : returnToMain())
			assertTrue(source, source.contains(dir + "/icon3_"));
	}

	@Test
	public void theFirstButtonIsModeOneAndTheLastTheBuiltInBalls()
	{
		// Button 1 stores 1, and FaceBall1's empty name shows as the key.
		openDialogButton(R.id.select_singleMode_button1).performClick();
		TestApp.idle();
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(settings).getInt("selectSingleMode", 0));
		assertEquals("FaceBall1 (green)", f.findPreference("bun1").getTitle().toString());

		// Button 7 stores 7 and selects the built-in balls, so no ball is loaded from the folder.
		openDialogButton(R.id.select_singleMode_button7).performClick();
		TestApp.idle();
		assertEquals(7, PreferenceManager.getDefaultSharedPreferences(settings).getInt("selectSingleMode", 0));
		assertEquals("Green ball", f.findPreference("bun1").getTitle().toString());
		assertEquals("Built-in balls", f.findPreference("singleMode").getTitle().toString());
		for (String source : returnToMain())
			assertFalse(source, source.contains(dir));
	}

	@Test
	public void withoutCustomIconsTheFacesShowTheDefaultFaceAndTheBuiltInBallsTheirIcon()
	{
		// With icon1_rot.png removed, button 3 shows the default face drawable while button 7
		// keeps its own icon.
		new java.io.File(dir + "/icon1_rot.png").delete();
		Button face = openDialogButton(R.id.select_singleMode_button3);
		// Both buttons sit in the same dialog, reached through the root view.
		Button balls = (Button) face.getRootView().findViewById(R.id.select_singleMode_button7);
		assertEquals(R.drawable.icon_single_mode_default, shadowOf(face.getCompoundDrawables()[0]).getCreatedFromResId());
		assertEquals(R.drawable.single_mode_icon7, shadowOf(balls.getCompoundDrawables()[0]).getCreatedFromResId());
	}

	/**
	 * Opens the dialog through the preference click; 100 ms of main-looper time lets the dialog
	 * fragment be added before it is looked up by its tag.
	 */
	private Button openDialogButton(int id)
	{
		SettingsScreenTest.click(f, "selectSingleMode");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		DialogFragment dialog = (DialogFragment) settings.getFragmentManager().findFragmentByTag("SelectSingleMode");
		return (Button) dialog.getDialog().findViewById(id);
	}

	/** where each ball's picture came from, once MainActivity is back */
	private String[] returnToMain()
	{
		// RESULT_OK hands control back to MainActivity, which reloads the ball bitmaps read below.
		shadowOf(main).receiveResult(settingsIntent, Activity.RESULT_OK, null);
		TestApp.idle();
		String[] sources = new String[main.bunniesView.arena.items.size()];
		// bun1 to bun4 are on by default, so four balls are expected.
		assertEquals(4, sources.length);
		for (int i = 0; i < sources.length; i++)
			sources[i] = shadowOf(((Bunny) main.bunniesView.arena.items.get(i)).bitmap).getDescription();
		return sources;
	}
}
