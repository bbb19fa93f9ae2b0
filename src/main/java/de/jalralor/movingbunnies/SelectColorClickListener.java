package de.jalralor.movingbunnies;

import android.preference.PreferenceManager;
import android.view.View;

import de.jalralor.colorpicker.ColorPicker;
import de.jalralor.faceBalls.R;

/**
 * does the action taken when the user selects a color (aka solid color or
 * multiple color)
 */
final class SelectColorClickListener implements View.OnClickListener
{
	final SelectBackgroundDialog dialog;

	SelectColorClickListener(SelectBackgroundDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v)
	{
		ColorPickedCallback callback = new ColorPickedCallback(this);

		// parse the stored color of the background (4 - a solid color)
		BackgroundController controller = BackgroundController.instance;

		// Integer.parseInt throws NumberFormatException if the stored value is null or not a
		// decimal integer.
		int color = Integer.parseInt(controller.loadBackground(4));
		// Opens with the stored color, the multi-color preference (false when unset) and the
		// dialog's theme availability.
		ColorPicker picker = ColorPicker.newInstance(color, PreferenceManager
			.getDefaultSharedPreferences(controller.context)
			.getBoolean(controller.context.getResources()
					.getString(R.string.pref_key_multiColorEnabled),
				false), dialog.themesAvailable);

		// Routes the chosen color back through the dialog's listener.
		picker.listener = callback;
		String title = dialog.getResources().getString(
			R.string.selectBackgroundDialog_Text_buttonSelectColor);

		picker.show(dialog.getFragmentManager().beginTransaction(), title);
	}
}
