package de.jalralor.movingbunnies;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import de.jalralor.faceBalls.R;
import de.jalralor.movingbunnies.util.BillingHelper;

/**
 * The settings screen, started by MainActivity for result 1001. It shows the one preference
 * screen IconSettingsPreferenceFragment, hosts the background and single mode dialogs and stores
 * their choices, and is the way to SelectFaceBallForEditing.
 */
public class SettingsActivity extends PreferenceActivity
	implements BackgroundSelectedListener, SingleModeIconListener
{
	//------------------------------------------
	// member variables
	//------------------------------------------
	// request code of SelectFaceBallForEditing
	private static final int									REQUEST_ICON_FOLDER = 1;


	//------------------------------------------
	// class methods
	//------------------------------------------

	/**
	 * True for large and extra large screens; the dialogs use a bigger text size there.
	 */
	static boolean isLargeScreen( Context context )
	{
		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}


	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);

		// After a restart the fragment manager restores the fragment itself.
		if( savedInstanceState == null )
		{
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new IconSettingsPreferenceFragment())
					.commit();
		}
	}


	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult(requestCode, resultCode, data);

		// SelectFaceBallForEditing sets no result: whatever folder it left selected is stored.
		if( requestCode == REQUEST_ICON_FOLDER )
		{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			editor.putString(getString(R.string.pref_key_iconFolder), PrefsHelper.getDirectory());
			editor.apply();

			getSettingsFragment().updateIconPreferences();
		}
	}


	/**
	 * Shows SelectBackgroundDialog; purchases made from it are reported to the dialog.
	 */
	final void selectBackground()
	{
		FragmentManager fragmentManager = getFragmentManager();
		// not twice, e.g. after a double tap
		if( fragmentManager.findFragmentByTag("SelectBackground") == null )
		{
			SelectBackgroundDialog dialog = new SelectBackgroundDialog();
			BillingHelper.getInstance().listener = dialog;
			dialog.show(fragmentManager, "SelectBackground");
		}
	}


	final void selectSingleMode()
	{
		FragmentManager fragmentManager = getFragmentManager();
		if( fragmentManager.findFragmentByTag("SelectSingleMode") == null )
		{
			SingleModeDialogFragment dialog = new SingleModeDialogFragment();
			dialog.show(fragmentManager, "SelectSingleMode");
		}
	}


	final void selectIconFolder()
	{
		startActivityForResult(new Intent(this, SelectFaceBallForEditing.class), REQUEST_ICON_FOLDER);
	}


	/**
	 * Stores the background mode (1 birthday, 2 beach, 3 image, 4 solid color, 5 multiple
	 * colors); an image also stores its file path, a color its value and whether it cycles.
	 */
	@Override
	public final void onBackgroundSelected( int backgroundType, String backgroundResource )
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putInt(getString(R.string.pref_key_selectBackground), backgroundType);
		switch( backgroundType )
		{
		case 3:
			// The picked image arrives as a URI string; a path that cannot be found is stored
			// as null, which removes the old path.
			editor.putString(getString(R.string.pref_key_selectBackgroundImagePath),
					UriUtils.getPathFromUri(this, Uri.parse(backgroundResource)));
			break;

		case 4:
		case 5:
			// the color as a decimal string, the way BackgroundController reads it
			editor.putString(getString(R.string.pref_key_selectBackgroundColor), backgroundResource);
			editor.putBoolean(getString(R.string.pref_key_multiColorEnabled), backgroundType == 5);
			break;

		default:
			break;
		}
		editor.apply();
	}


	/**
	 * Stores the mode number (1..7) of the clicked single mode button.
	 */
	@Override
	public final void onIconSelected( int id )
	{
		int[] modeInfo = new int[3];
		int mode = PrefsHelper.fillSingleModeInfo(id, modeInfo);

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putInt(getString(R.string.pref_key_selectSingleMode), mode);
		editor.apply();

		getSettingsFragment().updateIconPreferences();
	}


	private IconSettingsPreferenceFragment getSettingsFragment()
	{
		return (IconSettingsPreferenceFragment) getFragmentManager().findFragmentById(android.R.id.content);
	}


	/**
	 * The one preference screen. The face ball entries and the single mode checkbox show the
	 * texts and icons of the current icon folder and single mode.
	 */
	public static class IconSettingsPreferenceFragment extends PreferenceFragment
		implements SharedPreferences.OnSharedPreferenceChangeListener
	{
		//------------------------------------------
		// member variables
		//------------------------------------------
		// set by SettingsPreferenceChangeListener just before the single mode checkbox is stored
		private static boolean									singleModeChanged;


		//------------------------------------------
		// class methods
		//------------------------------------------
		static void setSingleModeChanged( boolean changed )
		{
			singleModeChanged = changed;
		}


		@Override
		public void onCreate( Bundle savedInstanceState )
		{
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.preferences);

			SettingsPreferenceChangeListener changeListener = new SettingsPreferenceChangeListener();

			// list preferences show their selected entry as summary
			bindListPreference(R.string.pref_key_sizelist, changeListener);
			bindListPreference(R.string.pref_key_openSettingsList, changeListener);
			bindListPreference(R.string.pref_key_orientation, changeListener);
			bindListPreference(R.string.pref_key_candleCount, changeListener);

			findPreference(getString(R.string.pref_key_singleModeCheckBox)).setOnPreferenceChangeListener(changeListener);

			CheckBoxPreference realPhysicsCheckBox = (CheckBoxPreference) findPreference(getString(R.string.pref_key_realPhysicsCheckBox));
			realPhysicsCheckBox.setOnPreferenceChangeListener(changeListener);
			CheckBoxPreference physicsDisabledCheckBox = (CheckBoxPreference) findPreference(getString(R.string.pref_key_physicsDisabledCheckBox));
			physicsDisabledCheckBox.setOnPreferenceChangeListener(changeListener);

			// the dependent checkboxes start in the state the change listener gives them
			boolean physicsDisabled = physicsDisabledCheckBox.isChecked();
			boolean realPhysics = realPhysicsCheckBox.isChecked();
			realPhysicsCheckBox.setEnabled(!physicsDisabled);
			findPreference(getString(R.string.pref_key_ignorePhysicsWhenMovingCheckBox)).setEnabled(!physicsDisabled && realPhysics);
			findPreference(getString(R.string.pref_key_rollingResistanceCheckBox)).setEnabled(!physicsDisabled && realPhysics);
			findPreference(getString(R.string.pref_key_gravityModeCheckBox)).setEnabled(!physicsDisabled && realPhysics);

			updateIconPreferences();
		}


		@Override
		public void onResume()
		{
			super.onResume();
			getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		}


		@Override
		public void onPause()
		{
			getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
			super.onPause();
		}


		/**
		 * Once the single mode checkbox is stored, the face ball entries follow it.
		 */
		@Override
		public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key )
		{
			if( singleModeChanged )
			{
				singleModeChanged = false;
				updateIconPreferences();
			}
		}


		@Override
		public boolean onPreferenceTreeClick( PreferenceScreen preferenceScreen, Preference preference )
		{
			SettingsActivity activity = (SettingsActivity) getActivity();
			String key = preference.getKey();

			if( getString(R.string.pref_key_selectBackground).equals(key) )
			{
				activity.selectBackground();
				return true;
			}
			else if( getString(R.string.pref_key_selectSingleMode).equals(key) )
			{
				activity.selectSingleMode();
				return true;
			}
			else if( getString(R.string.pref_key_iconFolder).equals(key) )
			{
				activity.selectIconFolder();
				return true;
			}

			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}


		private void bindListPreference( int keyId, SettingsPreferenceChangeListener changeListener )
		{
			ListPreference listPreference = (ListPreference) findPreference(getString(keyId));
			listPreference.setOnPreferenceChangeListener(changeListener);
			// sets the summary of the current value
			changeListener.onPreferenceChange(listPreference, listPreference.getValue());
		}


		/**
		 * Titles, summaries and icons of the six face ball checkboxes and of the single mode
		 * checkbox. Files of the icon folder are used when it holds all icons and the built-in
		 * single mode 7 is not in use, the built-in resources otherwise, as MovingBunniesView
		 * does.
		 */
		final void updateIconPreferences()
		{
			Context context = getActivity();
			SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
			boolean singleMode = prefs.getBoolean(getString(R.string.pref_key_singleModeCheckBox), false);
			int selectedMode = prefs.getInt(getString(R.string.pref_key_selectSingleMode), 1);
			boolean iconFolderComplete = PrefsHelper.prepareIconDirectory(null, null);

			Preference[] bunPreferences = new Preference[] {
					findPreference(getString(R.string.pref_key_bun1)),
					findPreference(getString(R.string.pref_key_bun2)),
					findPreference(getString(R.string.pref_key_bun3)),
					findPreference(getString(R.string.pref_key_bun4)),
					findPreference(getString(R.string.pref_key_bun5)),
					findPreference(getString(R.string.pref_key_bun6)) };

			if( iconFolderComplete && !(singleMode && selectedMode == 7) )
			{
				String[] titles = new String[6];
				String[] summaries = new String[6];
				String[] iconPaths = PrefsHelper.fillBunTexts(context, singleMode, selectedMode, titles, summaries);
				for( int i = 0; i < 6; ++i )
				{
					bunPreferences[i].setTitle(titles[i]);
					bunPreferences[i].setSummary(summaries[i]);
					// createFromPath gives null for a file that cannot be read; the entry then
					// has no icon.
					bunPreferences[i].setIcon(Drawable.createFromPath(iconPaths[i]));
				}
			}
			else
			{
				int[] titles = new int[6];
				int[] summaries = new int[6];
				int[] iconIds = PrefsHelper.fillBunResIds(singleMode, selectedMode, titles, summaries);
				for( int i = 0; i < 6; ++i )
				{
					bunPreferences[i].setTitle(titles[i]);
					bunPreferences[i].setSummary(summaries[i]);
					bunPreferences[i].setIcon(iconIds[i]);
				}
			}

			// the single mode entry: the chosen mode's title, description and icon
			Preference singleModePreference = findPreference(getString(R.string.pref_key_singleModeCheckBox));
			if( iconFolderComplete && selectedMode != 7 )
			{
				String[] modeInfo = new String[3];
				PrefsHelper.fillModeInfo(context, selectedMode, modeInfo);
				singleModePreference.setIcon(Drawable.createFromPath(modeInfo[0]));
				singleModePreference.setTitle(modeInfo[1]);
				singleModePreference.setSummary(modeInfo[2]);
			}
			else
			{
				int[] modeInfo = new int[3];
				PrefsHelper.fillSingleModeInfo(selectedMode, modeInfo);
				singleModePreference.setIcon(modeInfo[0]);
				singleModePreference.setTitle(modeInfo[1]);
				singleModePreference.setSummary(modeInfo[2]);
			}
		}
	}
}
