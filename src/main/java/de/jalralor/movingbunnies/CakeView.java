/*
 * Shows a birthday cake sprite whose image follows the candle-count preference: 1 to 3 pick
 * matching images, and any other value falls back to the two-candle one. Enabling animation starts
 * the cake's background animation and prepares a touched-candle animation whose listener restores
 * the cake animation when it finishes. Disabling stops and drops both. dismiss detaches the view
 * and turns animation and sound off.
 */
package de.jalralor.movingbunnies;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.widget.RelativeLayout;

import de.jalralor.faceBalls.R;
import de.jalralor.movingbunnies.util.ImageUtils;

@SuppressLint("ViewConstructor")
public final class CakeView extends SpriteView {
	private int candleCount;
	AnimationDrawable cakeAnimation;
	FrameAnimationDrawable candleAnimation;

	public CakeView(Context context, RelativeLayout layout) {
		super(context, layout);

		int cakeImage;
		int childCount = layout.getChildCount();

		// Inserted just below the current last child so that child stays on top; with no children
		// it goes in at index 0.
		layout.addView(this, (childCount > 0) ? childCount - 1 : childCount);

		Resources resources = context.getResources();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// parseInt throws NumberFormatException if the stored value is not a whole number.
		candleCount = Integer.parseInt(sharedPreferences.getString(resources.getString(R.string.pref_key_candleCount), resources.getString(R.string.pref_candleCount_defaultValue)));

		switch (candleCount) {
			case 1: cakeImage = R.drawable.cake_first_birthday_ad; break;
			case 2: cakeImage = R.drawable.cake_second_birthday_ad; break;
			case 3: cakeImage = R.drawable.cake_third_birthday_ad; break;
			default: cakeImage = R.drawable.cake_second_birthday_ad;
		}

		setBackgroundResource(cakeImage);
	}

	@Override
	final void dismiss() {
		getLayout().removeView(this);
		setAnimationEnabled(false);
		setSoundEnabled(false);
	}

	@Override
	final void onAnimationEnabledChanged(boolean enabled) {
		if (enabled) {
			int touchedCakeImage;
			int cakeImage;
			Drawable drawable;

			// The cast needs the background set in the constructor to be an AnimationDrawable.
			cakeAnimation = (AnimationDrawable) getBackground();

			switch (candleCount) {
				case 1:
					touchedCakeImage = R.drawable.cake_touched_first_birthday_ad;
					cakeImage = R.drawable.cake_first_birthday_ad;
					break;
				case 2:
					touchedCakeImage = R.drawable.cake_touched_second_birthday_ad;
					cakeImage = R.drawable.cake_second_birthday_ad;
					break;
				case 3:
					touchedCakeImage = R.drawable.cake_touched_third_birthday_ad;
					cakeImage = R.drawable.cake_third_birthday_ad;
					break;
				default:
					touchedCakeImage = R.drawable.cake_touched_second_birthday_ad;
					cakeImage = R.drawable.cake_second_birthday_ad;
			}

			drawable = ImageUtils.getDrawable(getResources(), touchedCakeImage);
			candleAnimation = new FrameAnimationDrawable((AnimationDrawable) drawable);
			// The listener points back at this view; the disable branch clears it again so the
			// view is not kept alive. The candle animation is only prepared here, not started.
			candleAnimation.listener = new CandleAnimationListener(this, cakeImage); // ping-pong'ing reference
			cakeAnimation.start();
		}
		else {
			if (cakeAnimation != null) {
				cakeAnimation.stop();
				cakeAnimation = null;
			}

			if (candleAnimation != null) {
				candleAnimation.stop();
				// The listener is unhooked before the reference is dropped, so a late finish
				// cannot restart the cake background.
				candleAnimation.listener = null;
				candleAnimation = null;
			}
		}
	}

	/**
	 * The cake plays no sound, so there is nothing to toggle.
	 */
	@Override
	final void onSoundEnabledChanged(boolean enabled) {
	}

	/**
	 * Holds no media, so there is nothing to release.
	 */
	@Override
	final void releaseMedia() {
	}
}
