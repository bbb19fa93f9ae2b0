/*
 * Called back by a cloud's frame animation; it sets the cloud's background back to the resource
 * that setFrame saved.
 */
package de.jalralor.movingbunnies;

final class CloudFrameListener implements AnimationFinishedListener {
	final CloudView cloud;

	CloudFrameListener(CloudView cloud) {
		this.cloud = cloud;
	}

	@Override
	public final void onAnimationFinished(FrameAnimationDrawable anim) {
		// restore the static background
		cloud.setBackgroundResource(cloud.backgroundResId);
	}
}
