package de.jalralor.movingbunnies;

final class BunnyFrameListener implements AnimationFinishedListener {
	final Bunny2 bunny;

	BunnyFrameListener(Bunny2 bunny) {
		this.bunny = bunny;
	}

	/**
	 * Puts back the static background once the frame animation finishes.
	 */
	@Override
	public final void onAnimationFinished(FrameAnimationDrawable anim) {
		// restore the static background
		bunny.setBackgroundResource(bunny.backgroundResId);
	}
}
