package de.jalralor.movingbunnies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the settings screen's face balls: PrefsHelper's icon folder and names file. */
@RunWith(RobolectricTestRunner.class)
public class IconFolderTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private final File defaultDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "FaceBallsDefault");

	@Test
	public void onlyACompleteFolderIsTakenAndTheDefaultFolderIsFilledNotSelected()
	{
		TestApp.resetStatics();
		assertFalse(PrefsHelper.prepareIconDirectory(context.getResources(), context));
		// 42 icons and the names file
		assertEquals(43, defaultDir.list().length);
		assertEquals("", PrefsHelper.getDirectory());
		assertFalse(PrefsHelper.prepareIconDirectory(null, null));
		assertTrue(PrefsHelper.setDirectory(defaultDir.getPath()));
		assertTrue(PrefsHelper.prepareIconDirectory(null, null));

		File other = new File(context.getFilesDir(), "other");
		other.mkdir();
		PrefsHelper.copyDefaultIcons(other.getPath(), context.getResources());
		assertTrue(new File(other, "icon6_singlemode.png").delete());
		assertFalse(PrefsHelper.setDirectory(other.getPath()));
		assertEquals(defaultDir.getPath(), PrefsHelper.getDirectory());
		// the stored preference is taken as it is; then the folder counts as incomplete
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("iconFolder", other.getPath()).commit();
		PrefsHelper.loadDirectoryPref(prefs, "iconFolder", "");
		assertFalse(PrefsHelper.prepareIconDirectory(null, null));
	}

	@Test
	public void theNamesFileNeedsSixEntriesAndEmptyNamesKeepTheDefault() throws IOException
	{
		TestApp.resetStatics();
		PrefsHelper.prepareIconDirectory(context.getResources(), context);
		PrefsHelper.setDirectory(defaultDir.getPath());
		assertEquals("FaceBall1", PrefsHelper.getFaceBallName(1));
		PrefsHelper.setFaceBallName(context, 2, "Ben");
		PrefsHelper.setFaceBallName(context, 7, "Gert");
		assertEquals("Ben", PrefsHelper.getFaceBallName(2));
		assertEquals("FaceBall1", PrefsHelper.getFaceBallName(1));

		// names are trimmed, a line with two '=' is skipped
		write("FaceBall1 = Anna \nFaceBall2=Ben=Bo\nFaceBall3=\nFaceBall4=Dora\nFaceBall5=Emil\nFaceBall6=Fritz\nFaceBall7=Gert");
		assertEquals("Anna", PrefsHelper.getFaceBallName(1));
		assertEquals("FaceBall2", PrefsHelper.getFaceBallName(2));
		// an existing default folder keeps its names when it is prepared again
		PrefsHelper.loadDirectoryPref(PreferenceManager.getDefaultSharedPreferences(context), "none", "");
		PrefsHelper.prepareIconDirectory(context.getResources(), context);
		PrefsHelper.setDirectory(defaultDir.getPath());
		assertEquals("Anna", PrefsHelper.getFaceBallName(1));
		// a seventh entry (the blank line) makes the file count as invalid
		write("FaceBall1=Anna\n\nFaceBall2=Ben\nFaceBall3=Carla\nFaceBall4=Dora\nFaceBall5=Emil\nFaceBall6=Fritz");
		assertEquals("FaceBall1", PrefsHelper.getFaceBallName(1));
		// without a names file nothing is written
		assertTrue(new File(defaultDir, "FaceBallNames.txt").delete());
		PrefsHelper.setFaceBallName(context, 1, "Anna");
		assertFalse(new File(defaultDir, "FaceBallNames.txt").exists());
	}

	private void write(String text) throws IOException
	{
		try (FileWriter names = new FileWriter(new File(defaultDir, "FaceBallNames.txt")))
		{
			names.write(text);
		}
	}
}
