package de.jalralor.movingbunnies;

import android.view.View;

import de.jalralor.movingbunnies.util.BillingHelper;

/**
 * does the action taken when the user selects the birthday theme
 */
final class BirthdayThemeClickListener implements View.OnClickListener
{
	final SelectBackgroundDialog dialog;

	BirthdayThemeClickListener(SelectBackgroundDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v)
	{
		// When purchased, selects type 1 and closes. Otherwise it buys "theme_birthday", the id
		// onThemePurchased checks for.
		if (dialog.birthdayPurchased)
		{
			// when the user purchased the birthday theme - enable it
			// (1 - the birthday theme)
			dialog.listener.onBackgroundSelected(1, null);
			dialog.dismiss();
		} else
		{
			// else have the user purchase this item
			BillingHelper.getInstance().launchPurchaseFlow(dialog.getActivity(),
				"theme_birthday");
		}
	}
}
