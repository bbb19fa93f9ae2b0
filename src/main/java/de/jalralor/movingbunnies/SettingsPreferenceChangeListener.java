package de.jalralor.movingbunnies;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import de.jalralor.faceBalls.R;

final class SettingsPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

	// Shows the selected entry of list preferences in the summary line and
	// enables/disables dependent preferences.
	@Override
	public final boolean onPreferenceChange(Preference preference, Object value) {
		if (preference instanceof ListPreference) {
			String stringValue = (String) value;
			ListPreference listPreference = (ListPreference) preference;
			// findIndexOfValue returns -1 for an unknown value, and the summary is then cleared.
			int prefIndex = listPreference.findIndexOfValue(stringValue);
			preference
					.setSummary((prefIndex >= 0) ? listPreference
							.getEntries()[prefIndex] : null);
		} else {
			Context context = preference.getContext();
			Resources res = context.getResources();
			// Every non-list preference that reaches this point must carry a Boolean, or this cast
			// throws.
			boolean prefValue = (boolean) value;

			if (preference.getKey().equals(res.getString(R.string.pref_key_singleModeCheckBox))) {
				SettingsActivity.IconSettingsPreferenceFragment.setSingleModeChanged(true);
			}
			else if (preference.getKey().equals(res.getString(R.string.pref_key_realPhysicsCheckBox))) {
				// "real physics" influences other preferences, so
				// disable/enable them as necessary
				// using respective given Resources id
				CheckBoxPreference ignorePhysicsCheckBox = (CheckBoxPreference) preference
						.getPreferenceManager().findPreference(
								res.getString(R.string.pref_key_ignorePhysicsWhenMovingCheckBox));
				// The three dependent checkboxes must exist under these keys, or findPreference
				// returns null and these calls throw.
				ignorePhysicsCheckBox.setEnabled(prefValue);

				CheckBoxPreference rollingResCheckBox = (CheckBoxPreference) preference
						.getPreferenceManager().findPreference(
								res.getString(R.string.pref_key_rollingResistanceCheckBox));
				rollingResCheckBox.setEnabled(prefValue);

				CheckBoxPreference gravityModeCheckBox = (CheckBoxPreference) preference
						.getPreferenceManager().findPreference(
								res.getString(R.string.pref_key_gravityModeCheckBox));
				gravityModeCheckBox.setEnabled(prefValue);

				// if disabling realphysics:
				// check if an over-sized setting is currently saved
				// if so, adjust it to prevent a too large selection for the new ball size
				if (!prefValue) {
					SharedPreferences ps = preference
							.getPreferenceManager().getSharedPreferences();
					String[] sizeValues = res
							.getStringArray(R.array.pref_size_values);
					// The second entry is the default when nothing is saved, and the replacement
					// for the last one, so the array needs at least two entries.
					String selectable = sizeValues[1];
					String savedSize = ps.getString(
							res.getString(R.string.pref_key_sizelist),
							selectable);
					// Only the last entry is replaced: with four values, a saved fourth value
					// becomes the second one.
					// The size list itself takes the value, so its summary and choice follow.
					if (savedSize.equals(sizeValues[sizeValues.length - 1])) {
						ListPreference sizeList = (ListPreference) preference.getPreferenceManager()
								.findPreference(res.getString(R.string.pref_key_sizelist));
						sizeList.setValue(sizeValues[1]);
						onPreferenceChange(sizeList, sizeValues[1]);
					}
				}
			}
			else if (preference.getKey().equals(res.getString(R.string.pref_key_physicsDisabledCheckBox))) {
				// execute if enabling/disabling variable ball physics
				
				// first, enabling/disabling "realPhysics" is a dependent
				CheckBoxPreference realPhysicsCheckBox = (CheckBoxPreference) preference
						.getPreferenceManager().findPreference(
								res.getString(R.string.pref_key_realPhysicsCheckBox));
				realPhysicsCheckBox.setEnabled(!prefValue);
				// Uses the checked state, not the enabled state, so dependents follow the user's
				// own real-physics choice.
				final boolean realPhysicsIsChecked = realPhysicsCheckBox.isChecked();
				
				CheckBoxPreference ignorePhysicsCheckBox = (CheckBoxPreference) preference
						.getPreferenceManager().findPreference(
								res.getString(R.string.pref_key_ignorePhysicsWhenMovingCheckBox));
				ignorePhysicsCheckBox.setEnabled(!prefValue && realPhysicsIsChecked);

				CheckBoxPreference rollingResCheckBox = (CheckBoxPreference) preference
						.getPreferenceManager().findPreference(
								res.getString(R.string.pref_key_rollingResistanceCheckBox));
				rollingResCheckBox.setEnabled(!prefValue && realPhysicsIsChecked);

				CheckBoxPreference gravityModeCheckBox = (CheckBoxPreference) preference
						.getPreferenceManager().findPreference(
								res.getString(R.string.pref_key_gravityModeCheckBox));
				gravityModeCheckBox.setEnabled(!prefValue && realPhysicsIsChecked);
			}
		}
		// Always true, so every new value is stored.
		return true;
	}
}
