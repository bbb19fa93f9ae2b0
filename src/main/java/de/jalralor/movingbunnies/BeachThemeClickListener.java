package de.jalralor.movingbunnies;

import android.view.View;

import de.jalralor.movingbunnies.util.BillingHelper;

/**
 * does the action taken when the user selects the beach theme
 */
final class BeachThemeClickListener implements View.OnClickListener
{
	final SelectBackgroundDialog dialog;

	BeachThemeClickListener(SelectBackgroundDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v)
	{
		// When purchased, selects type 2 and closes. Otherwise it buys "theme_beach", the id
		// onThemePurchased checks for.
		if (dialog.beachPurchased)
		{
			// when the user purchased the beach theme - enable it
			// (2 - the beach theme)
			dialog.listener.onBackgroundSelected(2, null);
			dialog.dismiss();
		} else
		{
			// else have the user purchase this item
			BillingHelper.getInstance().launchPurchaseFlow(dialog.getActivity(),
				"theme_beach");
		}
	}
}
