/*
 * Builds the beach scene's sprites on the shared layout and tears them down again. Each sprite is
 * sized from the layout's current width and height. setAnimating creates any missing sprite, sets
 * its bounds as fractions of the layout, passes on the animating flag, and then applies the sound
 * preferences. deactivate dismisses each sprite, drops its reference and then defers to the base
 * class. The monkey is a shared instance reached through MonkeyView rather than a field. Because
 * bounds are read from the layout, the sizes are only meaningful once the layout has been
 * measured.
 */
package de.jalralor.movingbunnies;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import de.jalralor.faceBalls.R;

import java.util.ArrayList;

/**
 * Mehrere Animationen in der Hauptszene
 */
public final class MainScene extends AnimationBase
{
	////////////////////////////////////////////////////////////////////////////////////////////////
	// properties
	////////////////////////////////////////////////////////////////////////////////////////////////

	UmbrellaView umbrella;

	CloudView cloudLeft;
	CloudView cloudRight;
	ShipView shipHorn;
	SeaView seaWaves;
	/**
	 * setAnimating does not create this; it is only dismissed and given sound settings when set.
	 */
	FlockSprite seaGullSmall;
	FlockSprite seaGulls;
	SeagullView largeSeaGull;

	Coconut coconut1;
	Coconut coconut2;
	Coconut coconut3;

	private WindView windView;


	////////////////////////////////////////////////////////////////////////////////////////////////
	// constructor
	////////////////////////////////////////////////////////////////////////////////////////////////


	public MainScene(Context context, RelativeLayout layout)
	{
		super(context, layout);
	}


	////////////////////////////////////////////////////////////////////////////////////////////////
	// public methods
	////////////////////////////////////////////////////////////////////////////////////////////////


	@Override
	public final void deactivate()
	{
		if (umbrella != null)
		{
			umbrella.dismiss();
			umbrella = null;
		}

		if (cloudLeft != null)
		{
			cloudLeft.dismiss();
			cloudLeft = null;
		}
		if (cloudRight != null)
		{
			cloudRight.dismiss();
			cloudRight = null;
		}
		if (shipHorn != null)
		{
			shipHorn.dismiss();
			shipHorn = null;
		}
		if (seaWaves != null)
		{
			seaWaves.dismiss();
			seaWaves = null;
		}
		if (seaGullSmall != null)
		{
			seaGullSmall.dismiss();
			seaGullSmall = null;
		}
		if (seaGulls != null)
		{
			seaGulls.dismiss();
			seaGulls = null;
		}
		if (largeSeaGull != null)
		{
			largeSeaGull.dismiss();
			largeSeaGull = null;
		}

		if (coconut1 != null)
		{
			coconut1.dismiss();
			coconut1 = null;
		}
		if (coconut2 != null)
		{
			coconut2.dismiss();
			coconut2 = null;
		}
		if (coconut3 != null)
		{
			coconut3.dismiss();
			coconut3 = null;
		}

		// The shared monkey is dismissed, but no reference here is cleared.
		if (MonkeyView.getInstance() != null)
		{
			MonkeyView.getInstance().dismiss();
		}

		if (windView != null)
		{
			windView.dismiss();
			windView = null;
		}

		super.deactivate();
	}


	@Override
	public final void setAnimating(boolean value)
	{
		// Base handling comes first; the inherited animating field is then passed on to each
		// sprite below.
		super.setAnimating(value);

		final int layoutX = layout.getLeft();
		final int layoutWidth = layout.getWidth();
		final int layoutHeight = layout.getHeight();

		// The wind is placed once, at the top-left, 1/5.8 by 1/8.7 of the layout: 331 x 124 on
		// 1920 x 1080. Later calls keep those bounds.
		if (windView == null)
		{
			windView = new WindView(context, layout);

			final float x = 0.0F;
			final float y = 0.0F;
			final int width = (int)(layoutWidth / 5.8);
			final int height = (int)(layoutHeight / 8.7);
			windView.setBounds(x, y, width, height);
		}
		windView.setAnimationEnabled(animating);

		// All three coconuts share one size, 69 x 67 on 1920 x 1080, and are re-placed near the
		// right edge about a third down on every call. coconut1, for example, goes to (1777, 323).
		final int coconutWidth = (int) (layoutWidth / 27.43);
		final int coconutHeight = (int) (layoutHeight / 16.11);

		if (coconut1 == null)
		{
			coconut1 = new Coconut(context, layout);
		}

		final int coconut1X = (int) (layoutWidth / 1.08);
		final int coconut1Y = (int) (layoutHeight / 3.34);
		coconut1.setBounds(
			coconut1X,
			coconut1Y,
			coconutWidth,
			coconutHeight);
		coconut1.setAnimationEnabled(animating);

		if (coconut2 == null)
		{
			coconut2 = new Coconut(context, layout);
		}

		final int coconut2X = (int) (layoutWidth / 1.06);
		final int coconut2Y = (int) (layoutHeight / 3.36);
		coconut2.setBounds(
			coconut2X,
			coconut2Y,
			coconutWidth,
			coconutHeight);
		coconut2.setAnimationEnabled(animating);

		if (coconut3 == null)
		{
			coconut3 = new Coconut(context, layout);
		}

		final int coconut3X = (int) (layoutWidth / 1.07);
		final int coconut3Y = (int) (layoutHeight / 3.3);
		coconut3.setBounds(
			coconut3X,
			coconut3Y,
			coconutWidth,
			coconutHeight);
		coconut3.setAnimationEnabled(animating);

		////

		MonkeyView.create(context, layout);
		{
			// MonkeyView.create is called on every pass, and the shared instance gets 200 x 287 at
			// (1548, 526) on 1920 x 1080.
			final int x = (int)(layoutWidth / 1.24);
			final int y = (int)(layoutHeight / 2.05);
			final int width = (int)(layoutWidth / 9.6);
			final int height = (int)(layoutHeight / 3.76);
			MonkeyView.getInstance().setBounds(x, y, width, height);
		}

		// The umbrella fills the bottom-right corner, one sixth wide and one third high: 320 x 360
		// at (1600, 720) on 1920 x 1080.
		final int umbrellaHeight = layoutHeight / 3;
		final int umbrellaWidth = layoutWidth / 6;
		final int umbrellaX = layoutWidth - umbrellaWidth;
		final int umbrellaY = layoutHeight - umbrellaHeight;
		if (umbrella == null)
		{
			umbrella = new UmbrellaView(context, layout);
		}
		umbrella.setBounds(umbrellaX, umbrellaY, umbrellaWidth, umbrellaHeight);
		umbrella.setAnimationEnabled(animating);

		////

		final int cloudWidth = layoutWidth / 5;
		final int cloudHeight = layoutHeight / 5;

		if (cloudLeft == null)
		{
			cloudLeft = new CloudView(context, layout);
			cloudLeft.setFrame(R.drawable.wolke1_happy, R.drawable.cloud1_touched);
		}
		// While animating, both clouds start off-screen at x = -500. When still, they rest at
		// fixed spots: the left one at one cloud width (384 on a 1920 wide layout), the right one
		// at the width minus two cloud widths (1152).
		final float cloudLeftX = animating ? -500 : cloudWidth;
		final float cloudLeftY = layout.getHeight() / 56.4F;
		cloudLeft.setBounds(cloudLeftX, cloudLeftY, cloudWidth, cloudHeight);
		cloudLeft.setAnimationEnabled(animating);
		cloudLeft.start();

		if (cloudRight == null)
		{
			cloudRight = new CloudView(context, layout);
			cloudRight.setFrame(R.drawable.wolke2_happy, R.drawable.cloud2_touched);
		}
		final float cloudRightX = animating ? -500 : layoutWidth - cloudWidth * 2;
		final float cloudRightY = layout.getHeight() / 22.56F;
		cloudRight.setBounds(cloudRightX, cloudRightY, cloudWidth, cloudHeight);
		// Only the right cloud gets a start delay here, 15 * 1000, which staggers it behind the
		// left one.
		cloudRight.setStartDelay(15 * 1000);
		cloudRight.setAnimationEnabled(animating);
		cloudRight.start();

		////

		final int shipHornX = (int)(layoutWidth / 8.35);
		final int shipHornWidth = (int)(layoutWidth / 5.49);
		final int shipHornHeight = (int)(layoutHeight / 6.64);
		// The ship sits just above mid-height, 540 - 14 = 526 on a 1080 high layout, at x 229 and
		// sized 349 x 162. Its rotation is reset to 0 on each call.
		final int shipHornY = layoutHeight / 2 - (int)(layoutHeight / 75.2);
		if (shipHorn == null)
		{
			shipHorn = new ShipView(context, layout);
		}
		shipHorn.setBounds(shipHornX, shipHornY, shipHornWidth, shipHornHeight);
		shipHorn.setRotation(0.0F);
		shipHorn.setAnimationEnabled(animating);

		////

		final int seaGullsX = layoutWidth / 2;
		final int seaGullsY = layout.getHeight() / 4;
		final int seaGullsWidth = layoutWidth / 5;
		final int seaGullsHeight = layoutHeight / 6;
		// The flock is built only once. Later calls change only its animating flag, so its bounds
		// and birds keep the layout size from the first call.
		if (seaGulls == null)
		{
			seaGulls = new FlockSprite(context, layout);
			seaGulls.setBounds(seaGullsX, seaGullsY, seaGullsWidth, seaGullsHeight);

			// transparent container that holds the single birds of the flock
			final FlockSprite flock = seaGulls;
			// The birds live in a transparent child layout at the flock's position and size,
			// inserted before the layout's last child. Bird coordinates are therefore relative to
			// the flock.
			if (flock.container == null)
			{
				flock.container = new RelativeLayout(flock.getContext());
				flock.container.setBackgroundColor(Color.TRANSPARENT);
				flock.container.setX(flock.getX());
				flock.container.setY(flock.getY());
				final ViewGroup.LayoutParams layoutParams = flock.getLayoutParams();
				final ViewGroup.LayoutParams params = layoutParams == null
					? new ViewGroup.LayoutParams(flock.getWidth(), flock.getHeight()) : layoutParams;
				flock.container.setLayoutParams(params);
				flock.getLayout().addView(flock.container, flock.getLayout().getChildCount() - 1);
			}
			if (flock.birds == null)
			{
				flock.birds = new ArrayList<>();
			}

			// Six birds are placed in rows given by FlockSprite.getRow. rowCount is the row of the
			// sixth bird, so each row gets an equal slice of the container height: y = (row - 1) *
			// containerHeight / rowCount.
			final int rowCount = FlockSprite.getRow(6);
			for (int index = 0; index < 6; index++)
			{
				final int row = FlockSprite.getRow(index + 1);
				final int birdWidth = (int)(flock.getLayout().getWidth() / 25.0F);
				final int birdHeight = (int)(flock.getLayout().getHeight() / 24.6F);
				final int birdX = FlockSprite.getColumnX(index + 1, row, flock.container.getLayoutParams().width, birdWidth);
				final int birdY = (row - 1) * flock.container.getLayoutParams().height / rowCount;

				final FlockBird bird = new FlockBird(flock.getContext(), flock.container);
				bird.setBounds(birdX, birdY, birdWidth, birdHeight);
				// Each bird gets a random start delay from 0 to 999, so the birds start apart.
				bird.setStartDelay((int)(Math.random() * 1000.0));
				bird.setAnimationOffsetX(flock.getLayout().getWidth() / 96);
				bird.setAnimationOffsetY(flock.getLayout().getHeight() / 80);
				// Birds copy the flock's current animationEnabled, which the setAnimationEnabled
				// call after this block may then change.
				bird.setAnimationEnabled(flock.animationEnabled);
				flock.birds.add(bird);
			}
		}
		seaGulls.setAnimationEnabled(animating);

		////

		final int wavesWidth = (int)(layoutWidth / 1.16);
		// The waves cover the left 1655 and lower 459 pixels of a 1920 x 1080 layout and are
		// anchored to the bottom at y 621; x is the layout's own left offset.
		final int wavesHeight = (int)(layoutHeight / 2.35);
		final int wavesX = layoutX;
		final int wavesY = layoutHeight - wavesHeight;
		if (seaWaves == null)
		{
			seaWaves = new SeaView(context, layout);
		}
		seaWaves.setBounds(wavesX, wavesY, wavesWidth, wavesHeight);
		seaWaves.setAnimationEnabled(animating);

		////

		final int largeSeaGullX = layoutWidth / 2;
		final int largeSeaGullWidth = (int)(layoutWidth / 9.14);
		final int largeSeaGullHeight = (int)(layoutHeight / 7.52);
		// The large gull sits one and a half of its heights above the bottom. A height of 143 on
		// 1080 gives y = 1080 - 214.5, truncated to 865; its width is 210.
		final int largeSeaGullY = (int)(layoutHeight - largeSeaGullHeight * 1.5F);
		if (largeSeaGull == null)
		{
			largeSeaGull = new SeagullView(context, layout);
		}
		largeSeaGull.setBounds(largeSeaGullX, largeSeaGullY, largeSeaGullWidth, largeSeaGullHeight);
		largeSeaGull.setAnimationEnabled(animating);


		// Sound settings come last, so the sprites created above exist when they are updated.
		updateSoundSettings();
	}


	////////////////////////////////////////////////////////////////////////////////////////////////
	// package methods
	////////////////////////////////////////////////////////////////////////////////////////////////


	final void updateSoundSettings()
	{
		// Each sprite group has its own preference key, defaulting to true when unset. Sprites not
		// yet created are skipped, and both gull flocks share one key.
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		final Resources resources = context.getResources();
		final boolean seaWavesSoundEnabled =
			preferences.getBoolean(resources.getString(R.string.pref_key_seaWavesSoundEnabledCheckBox), true);
		if (seaWaves != null)
		{
			seaWaves.setSoundEnabled(seaWavesSoundEnabled);
		}

		final boolean shipHornSoundEnabled =
			preferences.getBoolean(resources.getString(R.string.pref_key_shipHornSoundEnabledCheckBox), true);
		if (shipHorn != null)
		{
			shipHorn.setSoundEnabled(shipHornSoundEnabled);
		}

		final boolean seaGullsSoundEnabled =
			preferences.getBoolean(resources.getString(R.string.pref_key_seaGullsSoundEnabledCheckBox), true);
		if (seaGulls != null)
		{
			seaGulls.setSoundEnabled(seaGullsSoundEnabled);
		}
		if (seaGullSmall != null)
		{
			seaGullSmall.setSoundEnabled(seaGullsSoundEnabled);
		}

		final boolean largeSeaGullSoundEnabled =
			preferences.getBoolean(resources.getString(R.string.pref_key_largeSeaGullSoundEnabledCheckBox), true);
		if (largeSeaGull != null)
		{
			largeSeaGull.setSoundEnabled(largeSeaGullSoundEnabled);
		}

		final boolean coconutSoundEnabled =
			preferences.getBoolean(resources.getString(R.string.pref_key_coconutSoundEnabledCheckBox), true);
		if (coconut1 != null)
		{
			coconut1.setSoundEnabled(coconutSoundEnabled);
		}
		if (coconut2 != null)
		{
			coconut2.setSoundEnabled(coconutSoundEnabled);
		}
		if (coconut3 != null)
		{
			coconut3.setSoundEnabled(coconutSoundEnabled);
		}

		final boolean monkeySoundEnabled =
			preferences.getBoolean(resources.getString(R.string.pref_key_monkeySoundEnabledCheckBox), true);
		// The monkey is reached through its shared instance, since this class holds no field for
		// it.
		if (MonkeyView.getInstance() != null)
		{
			MonkeyView.getInstance().setSoundEnabled(monkeySoundEnabled);
		}
	}
}
