package de.jalralor.movingbunnies;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import de.jalralor.faceBalls.R;
import de.jalralor.movingbunnies.util.BillingHelper;
import de.jalralor.movingbunnies.util.ImageUtils;
import de.jalralor.movingbunnies.util.LicenseManager;
import de.jalralor.movingbunnies.util.OnIabPurchaseFinished;

/**
 * dialog implementation to choose the background theme the bunnies are running
 * on
 */
public final class SelectBackgroundDialog extends DialogFragment
	implements OnIabPurchaseFinished
{
	/**
	 * Set in onAttach to the host activity.
	 */
	BackgroundSelectedListener listener;

	private Context context;
	private View dialogView;

	// local fields used to lock the specific options
	boolean birthdayPurchased; // purchased - release the item
	boolean beachPurchased;
	// only when set to false this will lock the theme options
	private boolean themesEnabled;

	// decides whether the theme options can be used
	boolean themesAvailable;

	/**
	 * sets the icons of the theme buttons, sized to two thirds of the passed
	 * size
	 */
	void setThemeIconSize(int size)
	{
		// Only options 3 and 4, the beach and birthday buttons, get an icon.
		for (int option = 1; option <= 4; option++)
		{
			// only the theme options carry an icon
			if (option > 2)
			{
				Dialog dialog = getDialog();
				int buttonId;
				switch (option)
				{
					case 2:
						buttonId = R.id.select_backGround_buttonSelectFromFile;
						break;
					case 3:
						buttonId = R.id.select_backGround_buttonBeachTheme;
						break;
					case 4:
						buttonId = R.id.select_backGround_buttonBirthdayTheme;
						break;
					default:
						buttonId = R.id.select_backGround_buttonSelectColor;
						break;
				}
				// Needs the dialog to exist; getDialog returns null before it is created.
				Button button = (Button) dialog.findViewById(buttonId);
				Resources res = getResources();
				int iconId;
				switch (option)
				{
					case 3:
						iconId = R.drawable.schirm_offen;
						break;
					case 4:
						iconId = R.drawable.cake1_second_birthday;
						break;
					default:
						iconId = 0;
						break;
				}
				Drawable icon = ImageUtils.getDrawable(res, iconId);
				if (icon != null)
				{
					// Integer division; e.g. size 100 gives 66-pixel icons.
					icon.setBounds(0, 0, size * 2 / 3, size * 2 / 3);
					button.setCompoundDrawables(icon, null, null, null);
				}
			}
		}
	}

	@Override
	public final void onThemePurchased(String theme) {
		// An unknown theme changes no flag, but both buttons are still refreshed.
		switch (theme) {
			case "theme_beach":
				beachPurchased = true;
				break;
			case "theme_birthday":
				birthdayPurchased = true;
				break;
		}

		Button beachButton = (Button) dialogView.findViewById(
			R.id.select_backGround_buttonBeachTheme);
		beachButton.setText(beachPurchased ?
			R.string.selectBackgroundDialog_Text_buttonBeachTheme :
			R.string.selectBackgroundDialog_Text_buttonBeachThemeNotPurchased);
		// After a purchase callback both buttons are enabled, whatever themesAvailable says.
		beachButton.setEnabled(true);

		Button birthdayButton = (Button) dialogView.findViewById(
			R.id.select_backGround_buttonBirthdayTheme);
		birthdayButton.setText(birthdayPurchased ?
			R.string.selectBackgroundDialog_Text_buttonBirthdayTheme :
			R.string.selectBackgroundDialog_Text_buttonBirthdayThemeNotPurchased);
		birthdayButton.setEnabled(true);

		// Passes the purchase state on to the background controller.
		BackgroundController.instance.imageEnabled = beachPurchased;
		BackgroundController.instance.colorCycleEnabled = birthdayPurchased;
	}

	/* callback of the file picker the button could trigger -
	* called when the user chose a file
	* */
	@Override
	public final void onActivityResult(int requestCode, int resultCode,
									   Intent selectionData) {
		// A cancelled pick leaves the dialog open and reports nothing.
		if (resultCode == Activity.RESULT_OK) {
			// 3 - an image was selected
			listener.onBackgroundSelected(3,
				selectionData.getDataString());
			dismiss();
		}
	}

	// cast the created activity parent to the interface used the dialog
	// can call when the user selected an element
	@Override
	public final void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try
		{
			// The host activity must implement the listener, or attaching throws with the
			// activity's name prefixed to the message.
			listener = (BackgroundSelectedListener) activity;
		} catch (ClassCastException e)
		{
			Resources res = getResources();
			throw new ClassCastException(activity.toString() + res.getString(
				R.string.selectBackgroundDialog_errListenerNotImplemented));
		}
	}

	/* A dialog where you can select the background you want it to have.
	* */
	@Override
	public final Dialog onCreateDialog(Bundle savedInstance)
	{
		super.onCreate(savedInstance);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_select_background, null);

		// hide the "pick image" button if we found no application to do so
		Intent pickIntent = new Intent(Intent.ACTION_PICK);
		pickIntent.setType("image/*");
		// Hides the file button when no installed app handles image picking.
		if (pickIntent.resolveActivity(getActivity().getPackageManager())
			== null)
		{
			Button imageButton = (Button) view.findViewById(
				R.id.select_backGround_buttonSelectFromFile);
			imageButton.setVisibility(View.GONE);
		}
		builder.setTitle(R.string.pref_title_selectBackground).setView(view);

		// This context is used below for the screen size check.
		context = getActivity().getBaseContext();

		dialogView = view;
		// Both themes start as purchased and themes as enabled. The buttons therefore keep their
		// layout text and are enabled exactly when themesAvailable is true.
		birthdayPurchased = true;
		beachPurchased = true;
		themesEnabled = true;
		// Also passed to the color picker to gate its options.
		themesAvailable = LicenseManager.getInstance().featuresEnabled;

		// obtain the text size to use for the options
		float textSize = SettingsActivity.isLargeScreen(context) ? 18 : 14;

		// the button used to set the birthday theme
		Button buttonBirthdayTheme = (Button) view.findViewById(
			R.id.select_backGround_buttonBirthdayTheme);
		// Text is 18 sp on large screens and 14 sp otherwise.
		buttonBirthdayTheme.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		if (!birthdayPurchased) {
			buttonBirthdayTheme.setText(R.string.selectBackgroundDialog_Text_buttonBirthdayThemeNotPurchased);
		} if (!themesEnabled) {
			buttonBirthdayTheme.setEnabled(false);
		} else {
			buttonBirthdayTheme.setEnabled(themesAvailable);
		}
		buttonBirthdayTheme.setOnClickListener(
			new BirthdayThemeClickListener(this));

		// the button used to set the beach theme
		Button buttonBeachTheme = (Button) view.findViewById(
			R.id.select_backGround_buttonBeachTheme);
		buttonBeachTheme.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		if (!beachPurchased) {
			buttonBeachTheme.setText(R.string.selectBackgroundDialog_Text_buttonBeachThemeNotPurchased);
		} if (!themesEnabled) {
			buttonBeachTheme.setEnabled(false);
		} else {
			buttonBeachTheme.setEnabled(themesAvailable);
		}
		buttonBeachTheme.setOnClickListener(
			new BeachThemeClickListener(this));

		// the button used to select a color
		Button buttonColorSelect = (Button) view.findViewById(
			R.id.select_backGround_buttonSelectColor);
		buttonColorSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		buttonColorSelect.setOnClickListener(new SelectColorClickListener(this));

		// the button used to select a file to display as the background
		Button buttonFileSelect = (Button) view.findViewById(
			R.id.select_backGround_buttonSelectFromFile);
		buttonFileSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		buttonFileSelect.setOnClickListener(new SelectFileClickListener(this));

		// react on the layout of the beach theme button
		buttonBeachTheme.getViewTreeObserver().addOnGlobalLayoutListener(
			new ThemeButtonLayoutListener(this,
				buttonBeachTheme));

		return builder.create();
	}

	@Override
	public final void onDestroyView()
	{
		super.onDestroyView();

		BillingHelper.getInstance().dispose();
	}
}
