/*
 * Shows a dialog in which the user picks a single-mode icon, and reports the pick to the hosting
 * activity. onAttach requires that activity to implement SingleModeIconListener. onCreateDialog
 * inflates the button layout, sizes the button text by screen size, and gives each of seven
 * buttons a listener that forwards the clicked view id and dismisses the dialog. updateButtonIcons
 * sets labels and icons on buttons that already exist in the dialog.
 */
package de.jalralor.movingbunnies;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import de.jalralor.faceBalls.R;
import de.jalralor.movingbunnies.util.ImageUtils;

public final class SingleModeDialogFragment extends DialogFragment {
	SingleModeIconListener iconListener;

	// sets label and icon of the mode buttons, icons sized relative to the given size
	static void updateButtonIcons(SingleModeDialogFragment fragment, int size) {
		// Only modes 1 to 6 and 8 are filled, which matches the seven buttons wired in
		// onCreateDialog.
		for (int mode = 1; mode <= 9; mode++) {
			if (mode != 7 && mode != 9) {
				boolean customIcons = PrefsHelper.prepareIconDirectory(null, null);
				String[] iconData = new String[3];
				// getDialog returns null before the dialog is created, so call this only once the
				// dialog exists.
				Dialog dialog = fragment.getDialog();
				int buttonId;
				switch (mode) {
				case 2:
					buttonId = R.id.select_singleMode_button2;
					break;
				case 3:
					buttonId = R.id.select_singleMode_button3;
					break;
				case 4:
					buttonId = R.id.select_singleMode_button4;
					break;
				case 5:
					buttonId = R.id.select_singleMode_button5;
					break;
				case 6:
					buttonId = R.id.select_singleMode_button6;
					break;
				case 7:
					buttonId = PrefsHelper.getSingleModeButtonId(1);
					break;
				case 8:
					// Uses the same id that onCreateDialog gives its seventh button.
					buttonId = PrefsHelper.getSingleModeButtonId(2);
					break;
				case 9:
					buttonId = PrefsHelper.getSingleModeButtonId(3);
					break;
				default:
					buttonId = R.id.select_singleMode_button1;
					break;
				}
				Button button = (Button) dialog.findViewById(buttonId);
				Drawable icon;
				// Mode 8 always gets the built-in balls' icon; without custom icons, modes 1 to 6
				// get the default face icon, as in fillSingleModeInfo.
				if (customIcons && mode != 8) {
					// iconData[0]: icon file path, iconData[1]: button label
					PrefsHelper.fillModeInfoPaths(fragment.getActivity().getBaseContext(), mode, iconData);
					button.setText(iconData[1]);
					icon = Drawable.createFromPath(iconData[0]);
				} else {
					icon = ImageUtils.getDrawable(fragment.getResources(),
							mode == 8 ? R.drawable.single_mode_icon7 : R.drawable.icon_single_mode_default);
				}
				// createFromPath returns null for a file it cannot decode; the button then keeps
				// its previous icon.
				if (icon != null) {
					// The icon is a square of three quarters of size, rounded down: a size of 18
					// gives 13 px.
					icon.setBounds(0, 0, size * 3 / 4, size * 3 / 4);
					button.setCompoundDrawables(icon, null, null, null);
				}
			}
		}
	}
	
	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A failed cast is rethrown with the activity's name, so a host without the interface
			// fails right at attach time.
			iconListener = (SingleModeIconListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement SelectSingleModeIconListener");
		}
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_select_single_mode, null);

		builder.setTitle(R.string.pref_title_selectSingleMode).setView(v);
		
		// Text size in sp: 18 on large screens, 14 otherwise.
		int size = (SettingsActivity.isLargeScreen(this.getActivity().getBaseContext())) ? 18 : 14;

		Button mButton1 = (Button) v.findViewById(R.id.select_singleMode_button1);
		mButton1.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		
		// Each button listener reports the clicked button's view id, so the activity tells the
		// choices apart by id.
		mButton1.setOnClickListener(new SingleModeButton1Listener(this));

		Button mButton2 = (Button) v.findViewById(R.id.select_singleMode_button2);
		mButton2.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		
		mButton2.setOnClickListener(new SingleModeButton2Listener(this));

		Button mButton3 = (Button) v.findViewById(R.id.select_singleMode_button3);
		mButton3.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		
		mButton3.setOnClickListener(new SingleModeButton3Listener(this));

		Button mButton4 = (Button) v.findViewById(R.id.select_singleMode_button4);
		mButton4.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		
		mButton4.setOnClickListener(new SingleModeButton4Listener(this));

		Button mButton5 = (Button) v.findViewById(R.id.select_singleMode_button5);
		mButton5.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		
		mButton5.setOnClickListener(new SingleModeButton5Listener(this));

		Button mButton6 = (Button) v.findViewById(R.id.select_singleMode_button6);
		mButton6.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		
		mButton6.setOnClickListener(new SingleModeButton6Listener(this));

		Button mButton7 = (Button) v.findViewById(PrefsHelper.getSingleModeButtonId(2));
		mButton7.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		
		mButton7.setOnClickListener(new SingleModeIconButtonListener(this));

		// The first button gets a global layout listener, which runs once the dialog's views have
		// been laid out.
		mButton1.getViewTreeObserver().addOnGlobalLayoutListener(new ButtonLayoutListener(this, mButton1));

		return builder.create();
	}
}
