/*
 * Robolectric tests for SelectFaceBallForEditing, opened by clicking the icon folder entry in
 * SettingsActivity's preference list. They check the files on external storage, PrefsHelper's
 * current directory, the stored icon folder preference, the latest toast and the six face ball
 * buttons. openFolders builds the folder screen from the intent the settings screen started.
 * createFolder, delete and pick then act on that screen, idling the main looper so each dialog
 * fragment appears before its button is clicked. Native graphics mode lets real pixel colours be
 * read back; one test switches to legacy mode so a shadow bitmap's description names the file it
 * came from.
 */
package de.jalralor.movingbunnies;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.view.ViewGroup;

import de.jalralor.faceBalls.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The face ball folder screen, reached from the settings screen's icon
 * folder entry.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceBallFolderTest
{
	@Test
	public void listsTheSixFaceBallsOfTheCurrentFolder() throws Exception
	{
		// The path that createFolder(a, "Family") will create under the external storage root; it
		// is built before the folder exists.
		String dir = root() + "/Family";
		// With no folder chosen yet, all six buttons are disabled and carry the default labels
		// FaceBall1 to FaceBall6.
		SelectFaceBallForEditing a = openFolders(null);
		assertEquals("-FaceBall1 -FaceBall2 -FaceBall3 -FaceBall4 -FaceBall5 -FaceBall6", buttons(a));

		createFolder(a, "Family");
		a.findViewById(R.id.faceBall1).performClick();
		// The started intent is kept so it can be handed back as a finished result once the names
		// file and picture below are in place.
		Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
		// An empty entry such as "FaceBall2=" keeps the default label, as the expected string two
		// lines down shows.
		Files.write(new File(dir, "FaceBallNames.txt").toPath(), "FaceBall1=Anna\nFaceBall2=\nFaceBall3=Ben\nFaceBall4=\nFaceBall5=\nFaceBall6=Tom".getBytes());
		// A solid blue picture for slot 3; the centre pixel check tells it apart from the default
		// icon.
		png(dir + "/icon3_singlemode.png", Color.BLUE);
		// back from EditFaceBall (request 2): the buttons are read again
		shadowOf(a).receiveResult(edit, Activity.RESULT_OK, null);
		assertEquals("+Anna +FaceBall2 +Ben +FaceBall4 +FaceBall5 +Tom", buttons(a));
		Button third = a.findViewById(R.id.faceBall3);
		// Index 1 of getCompoundDrawables is the top drawable (the order is left, top, right,
		// bottom).
		assertEquals(Color.BLUE, centre(((BitmapDrawable) third.getCompoundDrawables()[1]).getBitmap()));

		// a click opens EditFaceBall for that face ball, with its name and picture
		third.performClick();
		edit = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(EditFaceBall.class.getName(), edit.getComponent().getClassName());
		assertEquals(3, edit.getIntExtra("FaceBallNr", -1));
		assertEquals("Ben", edit.getStringExtra("Name"));
		assertEquals(dir + "/icon3_singlemode.png", edit.getStringExtra("CurrentIconPath"));

		// a missing picture makes the folder incomplete: buttons off, default pictures
		new File(dir, "icon5_lila.png").delete();
		// Reloading an incomplete folder keeps the names from the names file but disables every
		// button.
		shadowOf(a).receiveResult(edit, Activity.RESULT_OK, null);
		assertEquals("-Anna -FaceBall2 -Ben -FaceBall4 -FaceBall5 -Tom", buttons(a));
		// icon3_singlemode.png still exists, yet it is no longer shown once the folder fails the
		// completeness check.
		assertTrue(Color.BLUE != centre(((BitmapDrawable) third.getCompoundDrawables()[1]).getBitmap()));
	}

	/**
	 * Joins each button as " +label" when it is enabled or " -label" when it is disabled, for
	 * example "+Anna +FaceBall2".
	 */
	private static String buttons(Activity a)
	{
		String s = "";
		for (int id : new int[] { R.id.faceBall1, R.id.faceBall2, R.id.faceBall3, R.id.faceBall4, R.id.faceBall5, R.id.faceBall6 })
			s += (a.findViewById(id).isEnabled() ? " +" : " -") + ((Button) a.findViewById(id)).getText();
		// trim drops the leading space that the first entry brings.
		return s.trim();
	}

	@Test
	public void newFolderGetsTheDefaultIconsAndNamesAndBecomesCurrent() throws Exception
	{
		SelectFaceBallForEditing a = openFolders(null);
		// The blanks around the name are dropped: the folder made is "Family", not "  Family ".
		createFolder(a, "  Family ");

		File dir = new File(root(), "Family");
		// 43 entries: the copied default icons plus FaceBallNames.txt.
		assertEquals(43, dir.list().length);
		assertTrue(PrefsHelper.isValidDirectory(dir.getPath()));
		assertEquals("FaceBall1=\nFaceBall2=\nFaceBall3=\nFaceBall4=\nFaceBall5=\nFaceBall6=",
				new String(Files.readAllBytes(new File(dir, "FaceBallNames.txt").toPath())));
		// A new folder becomes current at once, both in PrefsHelper and in the folder label.
		assertEquals(dir.getPath(), PrefsHelper.getDirectory());
		assertEquals(dir.getPath(), ((TextView) a.findViewById(R.id.folder_name)).getText().toString());
		assertTrue(a.findViewById(R.id.faceBall6).isEnabled());
	}

	@Test
	public void existingFailedAndEmptyFolderNamesCreateNothing() throws Exception
	{
		SelectFaceBallForEditing a = openFolders(null);
		// Kept to prove that the blank-name attempt below leaves the current directory unchanged.
		String before = PrefsHelper.getDirectory();

		// an existing folder is left alone, even an empty one
		new File(root(), "Old").mkdir();
		createFolder(a, "Old");
		toast(a, R.string.sfb_err_folderExistsAlready);
		// Still empty, so no default icons were copied into the existing folder.
		assertEquals(0, new File(root(), "Old").list().length);

		// a plain file of that name: the folder cannot be made
		new File(root(), "Taken").createNewFile();
		createFolder(a, "Taken");
		toast(a, R.string.sfb_err_failedToCreateFolder);

		// a blank name: no folder, no message
		ShadowToast.reset();
		// A snapshot of the root listing, compared afterwards to show that nothing was created.
		String[] listing = new File(root()).list();
		createFolder(a, "   ");
		assertEquals(0, ShadowToast.shownToastCount());
		assertArrayEquals(listing, new File(root()).list());
		assertEquals(before, PrefsHelper.getDirectory());
		// No folder was ever made in this test, so the buttons stay disabled.
		assertFalse(a.findViewById(R.id.faceBall1).isEnabled());
	}

	@Test
	public void folderIsChosenByPickingOneOfItsImages() throws Exception
	{
		SelectFaceBallForEditing a = openFolders(null);
		createFolder(a, "Family");
		String family = root() + "/Family";
		TextView label = a.findViewById(R.id.folder_name);

		// no app to pick an image with
		a.findViewById(R.id.select_folder).performClick();
		toast(a, R.string.selectBackgroundDialog_errNoAppFound);

		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.packageName = "gallery";
		gallery.activityInfo.name = "gallery.Pick";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);

		// an image of an incomplete folder is refused with its message
		File other = new File(root(), "Holiday");
		other.mkdir();
		// An empty beach.png in an otherwise empty folder: the image exists, but its folder lacks
		// the icons.
		new File(other, "beach.png").createNewFile();
		// The chosen folder is the directory that holds the picked file.
		pick(a, Uri.fromFile(new File(other, "beach.png")));
		toast(a, R.string.pref_iconFolder_errFolderNotValid);
		assertEquals(family, label.getText().toString());
		assertEquals(family, PrefsHelper.getDirectory());

		// an image of a complete folder chooses that folder
		PrefsHelper.copyDefaultIcons(other.getPath(), a.getResources());
		pick(a, Uri.fromFile(new File(other, "beach.png")));
		assertEquals(other.getPath(), label.getText().toString());
		assertEquals(other.getPath(), PrefsHelper.getDirectory());
	}

	@Test
	public void currentFolderIsDeletedAfterConfirmation() throws Exception
	{
		SelectFaceBallForEditing a = openFolders(null);
		createFolder(a, "Family");
		File family = new File(root(), "Family");

		delete(a, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(family.isDirectory());
		delete(a, AlertDialog.BUTTON_POSITIVE);
		assertFalse(family.exists());
		// A confirmed deletion clears the directory everywhere to the empty string: in
		// PrefsHelper, in the label and in the stored preference.
		assertEquals("", PrefsHelper.getDirectory());
		assertEquals("", ((TextView) a.findViewById(R.id.folder_name)).getText().toString());
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(a).getString(a.getString(R.string.pref_key_iconFolder), null));
		assertFalse(a.findViewById(R.id.faceBall1).isEnabled());
	}

	@Test
	public void folderThatCannotBeEmptiedIsIncompleteOrGoneIsNotDeleted() throws Exception
	{
		SelectFaceBallForEditing a = openFolders(null);
		createFolder(a, "Family");
		File family = new File(root(), "Family");

		// a subfolder with a file in it: the pictures go, the folder stays, with a message
		new File(family, "sub").mkdir();
		new File(family, "sub/x.txt").createNewFile();
		delete(a, AlertDialog.BUTTON_POSITIVE);
		toast(a, R.string.sfb_err_failedToDeleteFolder);
		assertTrue(family.isDirectory());
		// PrefsHelper still points at the half-deleted folder after the failure.
		assertEquals(family.getPath(), PrefsHelper.getDirectory());

		// now incomplete: no question, a message
		a.findViewById(R.id.delete_folder).performClick();
		toast(a, R.string.pref_iconFolder_errFolderNotValid);
		new File(family, "sub/x.txt").delete();
		new File(family, "sub").delete();
		// Contents first, then the folder: File.delete removes only empty directories.
		family.delete();
		a.findViewById(R.id.delete_folder).performClick();
		// A folder that no longer exists gets its own message instead of the not-valid one.
		toast(a, R.string.sfb_err_folderDoesNotExist);
	}

	/**
	 * Clicks delete, idles so the "DeleteFolder" dialog fragment is shown, clicks the given
	 * button, then idles so its action completes.
	 */
	private static void delete(SelectFaceBallForEditing a, int button)
	{
		a.findViewById(R.id.delete_folder).performClick();
		TestApp.idle();
		dialog(a, "DeleteFolder").getButton(button).performClick();
		TestApp.idle();
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land")
	@GraphicsMode(GraphicsMode.Mode.LEGACY) // the native BitmapFactory.decodeFile needs java.io opened to it
	public void chosenFolderIsKeptAndTheMainScreenUsesItsIcons() throws Exception
	{
		MainActivity main = TestApp.startMain().get();
		// Settings is reached through the main screen's menu, so the main activity later receives
		// the settings result.
		shadowOf(main).clickMenuItem(R.id.action_settings);
		Intent toSettings = shadowOf(main).getNextStartedActivityForResult().intent;
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
		SelectFaceBallForEditing folders = openFolders(settings);
		createFolder(folders, "Family");
		String family = root() + "/Family";
		folders.finish();
		// The folder screen's result comes back as cancelled; the assertion below shows the folder
		// preference was stored regardless.
		shadowOf(settings).receiveResult(new Intent(settings, SelectFaceBallForEditing.class), Activity.RESULT_CANCELED, null);

		assertEquals(family, PreferenceManager.getDefaultSharedPreferences(settings).getString(settings.getString(R.string.pref_key_iconFolder), null));

		// the main screen takes the folder from the stored setting, not from what is in memory
		ReflectionHelpers.setStaticField(PrefsHelper.class, "directory", "");
		settings.finish();
		shadowOf(main).receiveResult(toSettings, Activity.RESULT_CANCELED, null);
		// Idling lets the main screen finish reloading its icons after the settings result.
		TestApp.idle();
		assertEquals(family, PrefsHelper.getDirectory());
		// Bitmaps 0 and 5 must come from icon1_gruen.png and icon6_orange.png inside the chosen
		// folder.
		assertTrue(shadowOf((Bitmap) main.bunniesView.bunnyBitmaps.get(0)).getDescription().contains(family + "/icon1_gruen.png"));
		assertTrue(shadowOf((Bitmap) main.bunniesView.bunnyBitmaps.get(5)).getDescription().contains(family + "/icon6_orange.png"));
	}

	private static int centre(Bitmap b)
	{
		// For the 64x64 pictures from png this is pixel (32, 32).
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static void toast(Activity a, int text)
	{
		// Only the latest toast is compared, so each call checks the message of the step just
		// before it.
		assertEquals(a.getString(text), ShadowToast.getTextOfLatestToast());
	}

	private static String root()
	{
		// Folders are created directly under this external storage path.
		return Environment.getExternalStorageDirectory().getPath();
	}

	/** The settings screen's icon folder entry, clicked in its list; the screen it starts. */
	static SelectFaceBallForEditing openFolders(SettingsActivity settings)
	{
		// Without a settings screen, statics are reset and a fresh one is built; a screen that is
		// passed in keeps its state.
		if (settings == null)
		{
			TestApp.resetStatics();
			settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		}
		// The preference fragment sits in android.R.id.content.
		PreferenceFragment f = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		ListView list = f.getView().findViewById(android.R.id.list);
		// The icon folder preference is found by identity among the list items and clicked through
		// the ListView, the way a tap on it would reach it.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) == f.findPreference(settings.getString(R.string.pref_key_iconFolder)))
				list.performItemClick(null, i, i);
		Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
		// The folder screen is built from the very intent that the preference click started.
		return Robolectric.buildActivity(SelectFaceBallForEditing.class, intent).setup().get();
	}

	private static AlertDialog dialog(Activity a, String tag)
	{
		return (AlertDialog) ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	private static void createFolder(SelectFaceBallForEditing a, String name)
	{
		a.findViewById(R.id.create_new_folder).performClick();
		TestApp.idle();
		AlertDialog d = dialog(a, "CreateNewFolder");
		// The EditText is the first child of the first child of the dialog's custom frame, so this
		// depends on that nesting.
		EditText field = (EditText) ((ViewGroup) ((ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
		field.setText(name);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.idle();
	}

	private static void pick(SelectFaceBallForEditing a, Uri image)
	{
		a.findViewById(R.id.select_folder).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		// Feeds the picker's result back with the image URI as its data, the way a gallery app's
		// reply would arrive.
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
	}

	static void png(String path, int color) throws Exception
	{
		// A 64x64 ARGB_8888 bitmap filled entirely with one colour, then written out as a PNG.
		Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(path))
		{
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
