/*
 * Drives the background-image flow end to end under Robolectric. A fake gallery is registered for
 * the image PICK intent, and the settings dialog's file button launches a chooser. A result
 * carrying a file or media URI is then fed back to that chooser. The tests read the stored
 * preferences and ask MainActivity to reload, so the size of the decoded background can be
 * compared. Decoding runs inline on the test thread, so after each step only the main looper needs
 * idling.
 */
package de.jalralor.movingbunnies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import de.jalralor.faceBalls.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * An image picked in the settings becomes the main screen's background.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ImageBackgroundTest
{
	/**
	 * Holds the image files each test writes; JUnit deletes the folder afterwards, so one test's
	 * files never reach another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Setup registers the gallery for this intent and the last test removes it; matching is by
	 * action and the image MIME type.
	 */
	private static final Intent PICK = new Intent(Intent.ACTION_PICK).setType("image/*");

	@Before
	public void galleryAndImagesLoadedAtOnce()
	{
		// If no activity resolves PICK, the dialog hides its file button, and pick() would then
		// find nothing to click.
		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.packageName = "gallery";
		gallery.activityInfo.name = "gallery.Pick";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(PICK, gallery);
		// BitmapLoaderTask decodes on the calling thread; its result still goes through the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void aFailedLoadWhoseContextIsGoneClearsTheImage()
	{
		// The view starts with a 4 x 4 bitmap so the assertion can tell that the failed load
		// replaced it rather than leaving it alone.
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		view.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		// Makes the shadow decoder fail on unreadable data instead of producing a bitmap anyway;
		// here the file does not even exist.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Bundle data = new Bundle();
		data.putString("0", folder.getRoot() + "/missing.png");
		// The context is null and the path travels in the Bundle under the key "0".
		new BitmapLoaderTask(null, view).execute(data);
		TestApp.idle();
		assertNull(((BitmapDrawable) view.getDrawable()).getBitmap());
	}

	@Test
	public void pickedImageFileIsStoredAsPathAndShownScaled() throws Exception
	{
		// Sampling 1600 x 960 by 8 gives 200 x 120, the size asserted below.
		File file = image("photo.png", 1600, 960);
		MainActivity main = TestApp.startMain().get();
		SettingsActivity settings = TestApp.openBackgroundDialog(main);
		pick(settings, Activity.RESULT_OK, Uri.fromFile(file));
		// A successful pick closes the background dialog, so every later pick reopens it first.
		assertNull(settings.getFragmentManager().findFragmentByTag("SelectBackground"));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		assertEquals(3, prefs.getInt("selectBackground", 0));
		assertEquals(file.getPath(), prefs.getString("selectBackgroundImagePath", null));

		// sampled down towards a quarter of the 800 x 480 screen
		assertEquals("200x120", shown(main));

		// a media content URI gives the media store's file path; the photo is turned upright as
		// its EXIF orientation says
		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DISPLAY_NAME, "shot.jpg");
		// The store gives the new row a file path, and the photo is written to exactly that path,
		// so the content URI leads to a real file.
		Uri media = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		Cursor cursor = main.getContentResolver().query(media, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		cursor.moveToFirst();
		// The photo is 160 x 80; after the 90-degree rotation it is expected back as 80 x 160.
		File photo = image(new File(cursor.getString(0)), 160, 80);
		cursor.close();
		ExifInterface exif = new ExifInterface(photo.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		settings = TestApp.openBackgroundDialog(main);
		pick(settings, Activity.RESULT_OK, media);
		assertEquals(photo.getPath(), prefs.getString("selectBackgroundImagePath", null));
		assertEquals("80x160", shown(main));

		// no side longer than 2048 pixels is shown
		pick(TestApp.openBackgroundDialog(main), Activity.RESULT_OK, Uri.fromFile(image("wide.png", 3000, 100)));
		// Scaling 3000 x 100 so the long side is 2048 gives 100 × 2048 / 3000 ≈ 68.3, which is
		// kept as 68.
		assertEquals("2048x68", shown(main));
	}

	@Test
	public void cancelledPickUnknownUriAndUnreadableFile() throws Exception
	{
		MainActivity main = TestApp.startMain().get();
		SettingsActivity settings = TestApp.openBackgroundDialog(main);
		// A first good pick stores a path, so the later steps can show whether that path is kept
		// or removed.
		pick(settings, Activity.RESULT_OK, Uri.fromFile(image("photo.png", 40, 40)));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		String path = prefs.getString("selectBackgroundImagePath", null);

		// a cancelled pick keeps the dialog open and changes nothing
		settings = TestApp.openBackgroundDialog(main);
		pick(settings, Activity.RESULT_CANCELED, null);
		assertTrue(((DialogFragment) settings.getFragmentManager().findFragmentByTag("SelectBackground")).getDialog().isShowing());
		assertEquals(path, prefs.getString("selectBackgroundImagePath", null));

		// a URI without a file path removes the old one: the placeholder shows
		pick(settings, Activity.RESULT_OK, Uri.parse("content://media/external/images/media/8"));
		// No media row was inserted for this URI in this test, so no path is found and the stored
		// one is cleared.
		assertNull(prefs.getString("selectBackgroundImagePath", null));
		assertEquals("64x64", shown(main));

		// so does a file that is no image (the legacy decoder refuses it as a real one would)
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// newFile creates an empty file; the text written next gives it bytes that are no image,
		// under a .png name.
		File text = folder.newFile("notes.png");
		Files.write(text.toPath(), "no picture".getBytes());
		pick(TestApp.openBackgroundDialog(main), Activity.RESULT_OK, Uri.fromFile(text));
		// Still the 64 x 64 placeholder, so the undecodable file contributes nothing.
		assertEquals("64x64", shown(main));

		// without an app to pick images the picture button is hidden
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(PICK, "gallery");
		// The dialog is opened again so that it is built while no resolver for PICK exists.
		settings = TestApp.openBackgroundDialog(main);
		assertEquals(View.GONE, ((DialogFragment) settings.getFragmentManager().findFragmentByTag("SelectBackground")).getDialog()
				.findViewById(R.id.select_backGround_buttonSelectFromFile).getVisibility());
	}

	/**
	 * Clicks the dialog's file button and checks that it launched a chooser. It then hands the
	 * chooser the result code, with the picked URI as data (null for a cancel), and runs the
	 * looper so the result and any load finish.
	 */
	private static void pick(SettingsActivity settings, int resultCode, Uri picked)
	{
		((DialogFragment) settings.getFragmentManager().findFragmentByTag("SelectBackground")).getDialog()
				.findViewById(R.id.select_backGround_buttonSelectFromFile).performClick();
		IntentForResult chooser = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		shadowOf(settings).receiveResult(chooser.intent, resultCode, new Intent().setData(picked));
		TestApp.idle();
	}

	/**
	 * Delivers an activity result to MainActivity so it reloads the stored background, idles until
	 * the load arrives, and returns the shown bitmap's size as "width x height".
	 */
	private static String shown(MainActivity main)
	{
		main.onActivityResult(1001, Activity.RESULT_CANCELED, null);
		TestApp.idle();
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.imageView_background)).getDrawable()).getBitmap();
		return bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	/**
	 * Resolves the name inside the temporary folder.
	 */
	private File image(String name, int width, int height) throws Exception
	{
		return image(new File(folder.getRoot(), name), width, height);
	}

	/**
	 * Writes an RGB image of the given size, using the name's last three letters as the ImageIO
	 * format, so names need an extension such as png or jpg. Parent folders are created first
	 * because a path from the media store may point into a folder not yet on disk.
	 */
	private static File image(File file, int width, int height) throws Exception
	{
		file.getParentFile().mkdirs();
		String name = file.getName();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), name.substring(name.length() - 3), file);
		return file;
	}
}
