/*
 * Exercises the theme background buttons end to end through TestApp: start MainActivity, open the
 * settings activity and its background dialog, click a theme, then hand MainActivity an activity
 * result as if the settings screen had closed. The checks read the BackgroundController
 * singleton's background view and its two scenes. The order matters: themes are only enabled after
 * a licensed start with features on, or after a paid purchase, and the background only changes
 * once the result reaches MainActivity.
 */
package de.jalralor.movingbunnies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.android.vending.billing.BillingStore;

import de.jalralor.faceBalls.R;
import de.jalralor.movingbunnies.util.BillingHelper;
import de.jalralor.movingbunnies.util.LicenseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The birthday and beach themes, chosen in the settings, shown on the main
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ThemeBackgroundTest
{
	@Before
	public void stillScenesWithSound()
	{
		// Every media source gets a 600000 ms duration and no preparation delay, so the scenes'
		// sounds can be prepared under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// the scenes' endless animations would keep the looper from ever going idle
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("animation", false).commit();
	}

	@Test
	public void themeChosenAfterALicensedStartIsTheMainScreensScene()
	{
		MainActivity main = TestApp.startMain().get();
		// Features are switched on before the licence result is handed over, so the dialog's theme
		// buttons come up enabled.
		LicenseManager.getInstance().featuresEnabled = true;
		TestApp.licensed(main);
		// Captured once; the later checks rely on the same controller surviving the round trip to
		// settings and back.
		BackgroundController controller = BackgroundController.instance;

		Dialog dialog = openBackgroundDialog(main);
		Button beach = (Button) dialog.findViewById(R.id.select_backGround_buttonBeachTheme);
		assertTrue(beach.isEnabled());
		// The icon's width is two thirds of the button height with integer division, e.g. a 90 px
		// button gives a 60 px icon.
		assertEquals(beach.getHeight() * 2 / 3, beach.getCompoundDrawables()[0].getBounds().width());
		beach.performClick();
		TestApp.idle();
		assertFalse(dialog.isShowing());
		// The theme is only applied to the main screen when MainActivity receives the settings
		// result, not when the button is clicked.
		returnToMain(main);
		assertEquals(R.drawable.background_beach, shadowOf(controller.backgroundView.getBackground()).getCreatedFromResId());
		assertTrue(controller.mainScene.active);

		dialog = openBackgroundDialog(main);
		dialog.findViewById(R.id.select_backGround_buttonBirthdayTheme).performClick();
		TestApp.idle();
		// Birthday is stored as 1 and shows the secondary scene; beach shows the main scene.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt("selectBackground", 0));
		returnToMain(main);
		assertEquals(R.drawable.background_birthday, shadowOf(controller.backgroundView.getBackground()).getCreatedFromResId());
		assertTrue(controller.secondaryScene.active);
		assertFalse(controller.mainScene.active);
	}

	@Test
	public void withoutUnlockTheButtonsAreOffAndAStoredThemeShowsTheColour()
	{
		for( int theme = 1; theme <= 2; theme++ )
		{
			// "-16776961" is the signed int of 0xFF0000FF, so a locked theme falls back to this
			// blue colour.
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
					.edit().putInt("selectBackground", theme).putString("selectBackgroundColor", "-16776961").commit();
			MainActivity main = TestApp.startMain().get();
			BackgroundController controller = BackgroundController.instance;
			assertEquals(0xFF0000FF, ((ColorDrawable) controller.backgroundView.getBackground()).getColor());
			assertFalse(controller.mainScene.active || controller.secondaryScene.active);

			Dialog dialog = openBackgroundDialog(main);
			assertFalse(dialog.findViewById(R.id.select_backGround_buttonBeachTheme).isEnabled());
			assertFalse(dialog.findViewById(R.id.select_backGround_buttonBirthdayTheme).isEnabled());
		}
	}

	@Test
	public void onlyAPaidPurchaseUnlocksTheTheme()
	{
		MainActivity main = TestApp.startMain().get();
		BackgroundController controller = BackgroundController.instance;
		Dialog dialog = openBackgroundDialog(main);
		View beach = dialog.findViewById(R.id.select_backGround_buttonBeachTheme);

		// the billing stand-in answers unpaid: nothing changes
		BillingHelper.getInstance().launchPurchaseFlow(dialog.getOwnerActivity(), "theme_beach");
		// Checked with no idle in between, so the purchase answer is applied during
		// launchPurchaseFlow itself.
		assertFalse(controller.imageEnabled);
		assertFalse(beach.isEnabled());

		BillingStore.setPurchased("theme_beach");
		BillingHelper.getInstance().launchPurchaseFlow(dialog.getOwnerActivity(), "theme_beach");
		assertTrue(controller.imageEnabled);
		assertTrue(beach.isEnabled());
		beach.performClick();
		TestApp.idle();
		returnToMain(main);
		assertEquals(R.drawable.background_beach, shadowOf(controller.backgroundView.getBackground()).getCreatedFromResId());
		assertTrue(controller.mainScene.active);
	}

	private static Dialog openBackgroundDialog(MainActivity main)
	{
		// The dialog lives in the settings activity's fragment manager under the tag
		// "SelectBackground".
		return ((DialogFragment) TestApp.openBackgroundDialog(main).getFragmentManager().findFragmentByTag("SelectBackground")).getDialog();
	}

	private static void returnToMain(MainActivity main)
	{
		// Request code 1001 with a cancelled result and null data still makes MainActivity reapply
		// the stored background.
		main.onActivityResult(1001, Activity.RESULT_CANCELED, null);
		TestApp.idle();
	}
}
