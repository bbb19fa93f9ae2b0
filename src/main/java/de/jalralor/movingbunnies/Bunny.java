/*
 * Models one round sprite moving inside a rectangular container, tracking position, speed and an
 * angle in radians. update advances the position by the time elapsed since the last frame,
 * optionally bends the velocity by sensor tilt, clamps the sprite to the container edges while
 * reflecting its angle, then damps the speed. touch and drag let a finger grab and fling it, with
 * drag deriving the new speed and angle from successive positions. Settings read once from the
 * default shared preferences decide whether physics, rolling resistance and the two sounds apply.
 */
package de.jalralor.movingbunnies;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import de.jalralor.faceBalls.R;

import java.util.HashMap;
import java.util.Map;

public final class Bunny extends RectangularBounds {
	final boolean realPhysics;
	final boolean physicsDisabled;
	private final MediaPlayer wallSound;
	final MediaPlayer clickSound;

	/**
	 * Raw map keyed and valued by another bunny's hashCode, filled by addCollision.
	 */
	final Map collidedIds;
	/**
	 * sensorX and sensorY start at -100, a marker meaning no sensor reading yet, and update skips
	 * tilt handling while sensorX still holds it.
	 */
	double x, y, sensorX, sensorY, tiltX, tiltY;
	double speed, angle;
	private final double metersPerPixelX, metersPerPixelY;
	final double mass;
	final double radius;
	private final double rollingFactor;
	boolean touched;
	private long frameTime;
	/**
	 * Written by setX and setY on every move, and read by drag to get the displacement of the last
	 * step.
	 */
	double previousX, previousY;
	boolean ignorePhysicsWhenMoving, fast;
	private boolean rollingResistance;
	long lastUpdateTime, touchTime;

	RectangularBounds container;
	final Bitmap bitmap;

	Bunny(long time, double speed, double x, double y, double angle, Bitmap bitmap, Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Resources resources = context.getResources();

		this.frameTime = time;
		this.speed = speed;
		this.x = x;
		this.y = y;
		this.angle = angle;
		this.bitmap = bitmap;

		realPhysics = sharedPreferences.getBoolean(resources.getString(R.string.pref_key_realPhysicsCheckBox), true);
		physicsDisabled = sharedPreferences.getBoolean(resources.getString(R.string.pref_key_physicsDisabledCheckBox), false);

		ignorePhysicsWhenMoving = true;
		rollingResistance = false;

		if (realPhysics && !physicsDisabled) {
			ignorePhysicsWhenMoving = sharedPreferences.getBoolean(resources.getString(R.string.pref_key_ignorePhysicsWhenMovingCheckBox), true);
			rollingResistance = sharedPreferences.getBoolean(resources.getString(R.string.pref_key_rollingResistanceCheckBox), false);
		}

		if (physicsDisabled) {
			this.speed = 0.0;
		}

		// The radius is half the bitmap width, and the left, right, top and bottom bounds are x or
		// y plus or minus this radius.
		radius = bitmap.getWidth() / 2.0;
		collidedIds = new HashMap();

		// Mass grows with the sixth power of the radius, so doubling the radius multiplies the
		// mass by 64.
		mass = Math.pow(radius, 6);
		// Fraction of speed lost per update under rolling resistance, so larger bunnies slow more
		// gently; radius 30 gives 0.1, which is 10% per frame.
		rollingFactor = 3.0 / radius;
		clickSound = (sharedPreferences.getBoolean(resources.getString(R.string.pref_key_clickSoundEnabledCheckBox), false) &&
				           !physicsDisabled) ? MediaPlayer.create(context, R.raw.click) : null;
		wallSound = (sharedPreferences.getBoolean(resources.getString(R.string.pref_key_wallSoundEnabledCheckBox), false) &&
				          !physicsDisabled) ? MediaPlayer.create(context, R.raw.wall) : null;
		sensorX = -100;
		sensorY = -100;
		tiltX = tiltY = 0.0;

		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Example: 400 dpi gives 400 * 2.54 / 100 = 10.16 for this factor.
		metersPerPixelX = displayMetrics.xdpi * 2.54 / 100.0;
		metersPerPixelY = displayMetrics.ydpi * 2.54 / 100.0;
	}

	@Override
	protected final double getTop() {
		return y - radius;
	}

	final void setX(double x) {
		this.previousX = this.x;
		this.x = x;
	}

	public final void update(long time) {
		// Only a newer time advances the bunny, and a touched bunny just resyncs frameTime, so the
		// elapsed interval does not pile up while it is held.
		if (time > frameTime) {
			if (container != null) {
				if (touched) {
					frameTime = time;
				}
				else {
					if (sensorX != -100) {
						// The velocity is split into axes and divided by the per-axis factors;
						// sensor plus ten times tilt, scaled by elapsed time / 1000 and by 50, is
						// subtracted on x and added on y, then speed and angle are rebuilt with
						// atan2.
						double vX = Math.cos(angle) * speed;
						double vY = Math.sin(angle) * speed;
						double pixelX = vX / metersPerPixelX;
						double pixelY = vY / metersPerPixelY;
						double frameDifference = time - frameTime;
						double changeX = pixelX - (((sensorX + (tiltX * 10)) * (frameDifference / 1000.0)) * 50.0);
						double changeY = pixelY + (((sensorY + (tiltY * 10)) * (frameDifference / 1000.0)) * 50.0);

						vX = changeX * metersPerPixelX;
						vY = changeY * metersPerPixelY;
						speed = Math.sqrt((vX * vX) + (vY * vY));
						angle = Math.atan2(vY, vX);
					}

					// Distance covered this frame: 16 elapsed at speed 300 gives 16 * 300 / 1000 =
					// 4.8.
					double diff = (time - frameTime) * speed / 1000.0;
					boolean bounced = false;

					setX(x + (Math.cos(angle) * diff));
					setY(y + (Math.sin(angle) * diff));

					/* check horizontal fit */
					double overflow = container.getLeft() + radius - x;

					// Any overlap pulls the bunny back to the edge and reflects its angle, but
					// only an overlap above 2 counts as a bounce for the wall sound, so resting
					// contact stays silent.
					if (overflow > 0) {
						if (overflow > 2) bounced = true;
						x = container.getLeft() + radius;
						bounceOffLeft();
					}

					overflow = x - (container.getRight() - radius);

					if (overflow > 0) {
						if (overflow > 2) bounced = true;
						x = container.getRight() - radius;
						bounceOffRight();
					}

					/* check vertical fit */
					overflow = container.getTop() + radius - y;

					if (overflow > 0) {
						if (overflow > 2) bounced = true;
						y = container.getTop() + radius;
						bounceOffTop();
					}

					overflow = y - (container.getBottom() - radius);

					if (overflow > 0) {
						if (overflow > 2) bounced = true;
						y = container.getBottom() - radius;
						bounceOffBottom();
					}

					if (bounced && (wallSound != null)) wallSound.start();

					// Without rolling resistance, speeds above 300 lose 2% per frame, so 500
					// becomes 490; with it, speed loses rollingFactor of itself and drops to 0
					// once below 1.
					if ((speed > 300) && !rollingResistance) speed -= speed / 50;
					else if (rollingResistance) {
						speed -= speed * rollingFactor;
						if (speed < 1) speed = 0;
					}

					// frameTime is set last, so the next update measures elapsed time from this
					// frame.
					frameTime = time;
				}
			}
		}
	}

	final void addCollision(Bunny bunny) {
		collidedIds.put(bunny.hashCode(), bunny.hashCode());
	}

	/**
	 * A hit needs the point strictly inside the bounding square; a hit marks the bunny touched,
	 * centres it on the point and stores touchTime.
	 */
	public final boolean touch(double x, double y, long time) {
		boolean touching = (getLeft() < x) && (getRight() > x) &&
		                   (getTop() < y) && (getBottom() > y);

		if (touching) {
			touched = true;
			setX(x);
			setY(y);
			touchTime = time;
		}

		return touching;
	}

	@Override
	protected final double getBottom() {
		return y + radius;
	}

	final void setY(double y) {
		this.previousY = this.y;
		this.y = y;
	}

	/**
	 * Speed and angle come from the step between the previous and new position, divided by the
	 * time since the last drag.
	 */
	public final void drag(double x, double y, long time) {
		setX(x);
		setY(y);

		// The first drag, while lastUpdateTime is still 0, has no earlier sample, so speed is set
		// to 0.
		if (lastUpdateTime > 0) {
			double diffX = this.x - previousX;
			double diffY = this.y - previousY;

			// A purely vertical step gives 3π/2 for up and π/2 for down; otherwise leftward steps
			// add π to atan, so diffX -3 and diffY 4 give -0.927 + π = 2.214.
			if (diffX == 0) angle = (diffY < 0) ? 3 * Math.PI / 2 : Math.PI / 2;
			else {
				angle = Math.atan(diffY / diffX);
				if (diffX < 0.0) angle += Math.PI;
			}

			long dt = time - lastUpdateTime;
			double distance = Math.hypot(diffX, diffY);
			// A step longer than 10 sets fast.
			fast = distance > 10;

			// Example: 5 moved over a dt of 20 gives speed 1000 * 5 / 20 = 250; a zero dt or
			// disabled physics gives 0.
			if ((dt != 0) && !physicsDisabled) speed = 1000.0 * distance / dt;
			else speed = 0.0;
		}
		else speed = 0.0;

		lastUpdateTime = time;
	}

	@Override
	protected final double getLeft() {
		return x - radius;
	}

	/**
	 * Ignored when physics is disabled, so speed stays at the 0 set in the constructor.
	 */
	final void setSpeed(double speed) {
		if (!physicsDisabled) this.speed = speed;
	}

	@Override
	protected final double getRight() {
		return x + radius;
	}

	/**
	 * Mirrors the angle about the vertical: below π it becomes π minus angle, so 2.5 becomes
	 * 0.642; otherwise it becomes 3π minus angle.
	 */
	final void bounceOffLeft() {
		if (angle < Math.PI) {
			angle -= (angle - Math.PI / 2) * 2;
		}
		else {
			angle += (3 * Math.PI / 2 - angle) * 2;
		}
	}

	/**
	 * Also mirrors about the vertical: above 3π/2 the angle becomes 3π minus angle, and otherwise
	 * π minus angle.
	 */
	final void bounceOffRight() {
		if (angle > 3 * Math.PI / 2) {
			angle -= (angle - 3 * Math.PI / 2) * 2;
		}
		else {
			angle += (Math.PI / 2 - angle) * 2;
		}
	}

	/**
	 * Mirrors about the horizontal: both branches end at 2π minus angle, so 4 becomes 2.283.
	 */
	final void bounceOffTop() {
		if (angle < 3 * Math.PI / 2) {
			angle -= (angle - Math.PI) * 2;
		}
		else {
			angle += (2 * Math.PI - angle) * 2;
			angle -= 2 * Math.PI;
		}
	}

	/**
	 * Mirrors about the horizontal: below π/2 the angle is negated, and otherwise it becomes 2π
	 * minus angle.
	 */
	final void bounceOffBottom() {
		if (angle < Math.PI / 2) {
			angle = -angle;
		}
		else {
			angle += (Math.PI - angle) * 2;
		}
	}
}
