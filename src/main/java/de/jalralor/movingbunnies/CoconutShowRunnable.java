/*
 * Brings a fetched coconut back at its saved start position, plays the grow sound if sound is on,
 * and starts growSet. This needs animation enabled, or growSet is null.
 */
package de.jalralor.movingbunnies;

import android.media.MediaPlayer;
import android.view.View;

import de.jalralor.faceBalls.R;

final class CoconutShowRunnable implements Runnable {
	final Coconut coconut;

	CoconutShowRunnable(Coconut coconut) {
		this.coconut = coconut;
	}

	@Override
	public final void run() {
		coconut.setVisibility(View.VISIBLE);

		// reset position
		coconut.setX(coconut.startX);
		coconut.setY(coconut.startY);

		if (coconut.soundEnabled) {
			if (coconut.player != null) {
				coconut.player.release();
			}

			coconut.player = MediaPlayer.create(coconut.getContext(), R.raw.coconut_grow);
			coconut.player.start();
		}

		coconut.growSet.start();
	}
}
