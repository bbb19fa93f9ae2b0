package de.jalralor.movingbunnies;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import de.jalralor.faceBalls.R;
import de.jalralor.movingbunnies.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * handles the display of the monkey mascot of the coconuts.
 * the methods can be used to show and hide the monkey and to have it fetch
 * the bunnies out of the coconuts
 */
@SuppressLint("ViewConstructor")
public final class MonkeyView extends SpriteView {

	// this class is a singleton
	private static MonkeyView instance;

	/**
	 * Holds the sound currently loaded; it is released before another sound is created, so at most
	 * one player exists.
	 */
	private MediaPlayer mediaPlayer;

	// listener for the animations
	AnimationFinishedListener animationListener;
	// the animations
	FrameAnimationDrawable showAnimation;
	/**
	 * Each animation is built on first use and gets animationListener as its finish listener.
	 */
	FrameAnimationDrawable fetchingPart1Animation;
	FrameAnimationDrawable fetchingPart2Animation;
	FrameAnimationDrawable hideAnimation;
	FrameAnimationDrawable happyAnimation;
	// some fields used to let the monkey appear in different random "emotions"
	// and variantes of blinking
	Handler handler;
	/**
	 * Handler and idle runnable are created lazily by the listener or BlinkRunnable and cleared in
	 * dismiss.
	 */
	Runnable idleRunnable;

	// the coconuts whose bunnies the monkey is currently fetching
	List<Coconut> fetchingBunnies;

	boolean hideRequested; // true when the monkey should hide after his "is happy" animation
	boolean hiding; // true when the monkey hides because he got scared
	boolean blinking; // true when the monkey is acting like he would blink
	boolean fetchPending; // true when the monkey should fetch the bunnie soon

	/**
	 * creates the monkey view inside a view holding it
	 *
	 * @param context - the context used by this view
	 * @param layout  - the layout holding this view
	 */
	private MonkeyView(Context context, RelativeLayout layout) {
		super(context, layout);
		// add this view to the layout, below its topmost child
		layout.addView(this, layout.getChildCount() - 1);

		// Holds Coconut objects; the monkey fetches only once it holds 3 or more.
		fetchingBunnies = new ArrayList<>();
		// The monkey starts hidden; only showMonkey makes it visible.
		setVisibility(INVISIBLE);

		hideRequested = false;
		hiding = false;
		blinking = false;
		fetchPending = false;

		// Must be set before any animation is built, because each new animation copies this
		// reference as its listener.
		if (animationListener == null)
			animationListener = new MonkeyAnimationListener(this);
	}

	/**
	 * creates the monkey view inside the passed view group
	 *
	 * @param context - the context used at creation of this view
	 * @param layout  - the container holding this view
	 */
	public static void create(Context context, RelativeLayout layout)
	{
		// Replaces any earlier instance without dismissing it.
		instance = new MonkeyView(context, layout);
	}

	/**
	 * Returns null before create and after dismiss.
	 */
	public static MonkeyView getInstance() {
		return instance;
	}

	/**
	 * dismisses this view, stopping all of its animations and releasing its
	 * resources
	 */
	@Override
	final void dismiss()
	{
		// remove this view from its parent layout
		getLayout().removeView(this);
		// stop all its animations and reset all of them
		setSoundEnabled(false);

		// Stopping removes the pending end check, and clearing the listener keeps a finished
		// animation from calling back into a dismissed monkey.
		if (hideAnimation != null)
		{
			hideAnimation.stop();
			hideAnimation.listener = null;
			hideAnimation = null;
		}
		if (fetchingPart2Animation != null)
		{
			fetchingPart2Animation.stop();
			fetchingPart2Animation.listener = null;
			fetchingPart2Animation = null;
		}
		if (fetchingPart1Animation != null)
		{
			fetchingPart1Animation.stop();
			fetchingPart1Animation.listener = null;
			fetchingPart1Animation = null;
		}
		if (showAnimation != null)
		{
			showAnimation.stop();
			showAnimation.listener = null;
			showAnimation = null;
		}
		if (happyAnimation != null)
		{
			happyAnimation.stop();
			happyAnimation.listener = null;
			happyAnimation = null;
		}

		if (fetchingBunnies != null)
		{
			fetchingBunnies.clear();
			fetchingBunnies = null;
		}

		// Without this, a queued BlinkRunnable would run after fetchingBunnies became null.
		if (handler != null && idleRunnable != null)
			handler.removeCallbacks(idleRunnable);
		handler = null;
		idleRunnable = null;
		animationListener = null;
		instance = null;
	}

	@Override
	final void onAnimationEnabledChanged(boolean enabled) {
		// nothing to do - the monkey's animations are started explicitly
	}

	@Override
	final void releaseMedia() {
		// Can be called repeatedly; the null check skips an already released player.
		if (mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = null;
	}

	@Override
	final void onSoundEnabledChanged(boolean enabled) {
		if (enabled)
		{
			// Loads the scared sound only once; enabling sound again keeps the existing player.
			if (mediaPlayer == null)
			{
				mediaPlayer = MediaPlayer.create(getContext(),
					R.raw.affe_is_scared);
			}
		} else
		{
			releaseMedia();
		}
	}

	/**
	 * shows the monkey by starting his "showing" animation
	 */
	final void showMonkey()
	{
		if (showAnimation == null)
		{
			Drawable drawable = ImageUtils.getDrawable(getResources(),
				R.drawable.monkey_show);
			showAnimation = new FrameAnimationDrawable(
				(AnimationDrawable) drawable);
			showAnimation.listener = animationListener;
		}

		setVisibility(View.VISIBLE);
		ImageUtils.setBackground(this, showAnimation);
		// Stop then start restarts from the first frame and reschedules the end check from the
		// full duration.
		showAnimation.stop();
		showAnimation.start();
	}

	/**
	 * hides the monkey by starting his "hiding" animation
	 *
	 * @param scared - true when the monkey hides because he got scared,
	 * 	false when he hides after fetching
	 */
	public final void hideMonkey(boolean scared)
	{
		// Ignored when already hidden, when a scare would interrupt a pending fetch, or while a
		// scared hide is running.
		if (getVisibility() == View.INVISIBLE ||
			(scared && fetchPending) || hiding)
		{
			return;
		}

		// Only showMonkey makes the view visible, so showAnimation exists by this point.
		if (showAnimation.isRunning())
			showAnimation.stop();

		if (hideAnimation == null)
		{
			Drawable drawable = ImageUtils.getDrawable(getResources(),
				R.drawable.monkey_hide);
			hideAnimation = new FrameAnimationDrawable(
				(AnimationDrawable) drawable);
			hideAnimation.listener = animationListener;
		}

		// A hide that is not scared leaves hiding false. Its end is then handled only if
		// hideRequested was set.
		hiding = scared;
		ImageUtils.setBackground(this, hideAnimation);

		// The scared sound plays only for scared hides.
		if (hiding && soundEnabled)
		{
			if (mediaPlayer != null)
				mediaPlayer.release();
			mediaPlayer = MediaPlayer.create(getContext(),
				R.raw.affe_is_scared);

			mediaPlayer.start();
		}
		hideAnimation.stop();
		hideAnimation.start();
	}

	/**
	 * animates the monkey fetching his target bunnies out of the coconuts
	 */
	final void startFetching()
	{
		// Runs only after the show animation ends with 3 or more coconuts queued.
		if (fetchingPart1Animation == null)
		{
			Drawable drawable = ImageUtils.getDrawable(getResources(),
				R.drawable.monkey_fetching_part1);
			fetchingPart1Animation = new FrameAnimationDrawable(
				(AnimationDrawable) drawable);

			fetchingPart1Animation.listener = animationListener;
		}

		ImageUtils.setBackground(this, fetchingPart1Animation);

		// The old player is released first, so the happy sound replaces any sound still loaded.
		if (soundEnabled)
		{
			if (mediaPlayer != null)
				mediaPlayer.release();
			mediaPlayer = MediaPlayer.create(getContext(), R.raw.affe_is_happy);

			mediaPlayer.start();
		}

		fetchingPart1Animation.stop();
		fetchingPart1Animation.start();
	}
}
