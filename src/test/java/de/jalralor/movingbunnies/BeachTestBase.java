package de.jalralor.movingbunnies;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import de.jalralor.faceBalls.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Test helper of the beach scene's coconut, monkey and seagull tests: the licensed start, taps,
 * and the created players' sounds in order.
 */
abstract class BeachTestBase
{
	final List<Integer> sounds = new ArrayList<>();
	MainActivity activity;

	/**
	 * The licensed start with the beach scene chosen and no face balls in the way; switches are
	 * given as key, value pairs.
	 */
	final MainScene beach(Object... switches)
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.getHandler().post(
			() -> sounds.add(shadow.getSourceResId())));
		// only the sounds of this scene part; the looping sea sound never ends under Robolectric's player
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putInt("selectBackground", 2).putBoolean("bun1", false).putBoolean("bun2", false)
			.putBoolean("bun3", false).putBoolean("bun4", false).putBoolean("seaWaves", false)
			.putBoolean("shipHorn", false).putBoolean("seaGulls", false);
		for (int i = 0; i < switches.length; i += 2)
			editor.putBoolean((String) switches[i], (Boolean) switches[i + 1]);
		editor.commit();
		activity = TestApp.startMain().get();
		TestApp.licensed(activity);
		// frames only as the clock is advanced, so idling ends while the scene animates
		ShadowChoreographer.setPaused(true);
		settingsRoundTrip();
		return BackgroundController.instance.mainScene;
	}

	final void settingsRoundTrip()
	{
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
		// the delayed refresh of the start rebuilds the scene once more
		run(1500);
	}

	final void tap(View view, float dx)
	{
		tap(view, dx, view.getHeight() / 2f);
	}

	final void tap(View view, float dx, float dy)
	{
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getX() + dx, view.getY() + dy, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, view.getX() + dx, view.getY() + dy, 0));
		run(20);
	}

	/** Time in frame steps: the paused choreographer draws a frame only when the clock moves on. */
	static void run(long ms)
	{
		for (long t = 0; t < ms; t += 16)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}
}
