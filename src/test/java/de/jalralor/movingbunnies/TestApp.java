package de.jalralor.movingbunnies;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.android.vending.billing.BillingStore;

import de.jalralor.faceBalls.R;

import de.jalralor.movingbunnies.util.BillingHelper;
import de.jalralor.movingbunnies.util.LicenseManager;

import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: statics outlive a test under Robolectric, so each start resets them first.
 */
final class TestApp
{
	static void resetStatics()
	{
		BackgroundController.instance = null;
		ReflectionHelpers.setStaticField(MonkeyView.class, "instance", null);
		ReflectionHelpers.setStaticField(PrefsHelper.class, "directory", "");
		ReflectionHelpers.setStaticField(LicenseManager.class, "instance", null);
		ReflectionHelpers.setStaticField(BillingHelper.class, "instance", null);
		BillingStore.reset();
	}

	/**
	 * Statics reset, then the complete default icon folder with the given names file, chosen in
	 * the settings as the icon folder; its path.
	 */
	static String iconFolder(String names) throws IOException
	{
		Context context = RuntimeEnvironment.getApplication();
		String dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/FaceBallsDefault";
		resetStatics();
		PrefsHelper.prepareIconDirectory(context.getResources(), context);
		try (FileWriter file = new FileWriter(dir + "/FaceBallNames.txt"))
		{
			file.write(names);
		}
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("iconFolder", dir).commit();
		return dir;
	}

	/** MainActivity through onCreate, onStart and onResume, with the licence stand-in's refusal handled. */
	static ActivityController<MainActivity> startMain()
	{
		resetStatics();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller;
	}

	/**
	 * The state a licensed start leaves: the licence result that the stand-in never gives, handed
	 * to the app's own handler by the test.
	 */
	static void licensed(MainActivity activity)
	{
		MainActivity.onLicenseChecked(activity, 0, 0);
		idle();
	}

	/** MainActivity's Settings item, then the background entry: SelectBackgroundDialog shows. */
	static SettingsActivity openBackgroundDialog(MainActivity main)
	{
		shadowOf(main).clickMenuItem(R.id.action_settings);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		clickBackgroundEntry(settings);
		return settings;
	}

	static void clickBackgroundEntry(SettingsActivity settings)
	{
		PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		screen.findPreference("selectBackground").performClick(screen.getPreferenceScreen());
		idle();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Frames of the game view, each 16 ms after the last. */
	static void drawFrames(MainActivity activity, int count)
	{
		Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < count; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			activity.bunniesView.draw(canvas);
		}
	}
}
