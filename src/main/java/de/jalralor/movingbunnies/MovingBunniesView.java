package de.jalralor.movingbunnies;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.jalralor.faceBalls.R;
import de.jalralor.movingbunnies.util.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The game view on which Bunnies are painted, reacted upon and moved.
 * 
 */
public class MovingBunniesView extends View {
    /** The area the Bunnies can walk on. */
    BoundedArea arena;

    /**
     * If <code>true</code> a press longer than one second ends the game
     * instead of five quick taps.
     */
    boolean openSettingsOnLongPress;

    private boolean multiTouchEnabled;

    /** The Bunnies with their touch locations Map<pointerId, Bunny> */
    Map touchedBunnies;

    /** The Bunnies' bitmaps */
    List bunnyBitmaps;

    boolean arenaReady;

    /** Paint for the bunnies */
    Paint paint = new Paint();

    /** The listener that is notified of touches and game state changes. */
    TouchListener callback;

    /**
     * Indicates if we are currently in portrait mode - needed to detect
     * orientation changes.
     */
    private boolean portrait;

    /** Indicates if the game has been ended. */
    private boolean gameEnded;

    /** Holds the number of taps */
    private int tapCount;

    /** The time of the last tap */
    private long lastTapTime;

    /**
     * Constructor
     * 
     * @param context
     *            The context from which the view is invoked.
     * @param attrs
     *            Any attributes we may need to resolve.
     */
    public MovingBunniesView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);

        bunnyBitmaps = new ArrayList();
        touchedBunnies = new HashMap();

        arenaReady = false;
    }

    /**
     * Initializes the bunnies. Loads bitmaps (from file system or as resources)
     * and sets the bunny parameters (position, speed etc.)
     * 
     * @param now
     *            The start time of the game.
     */
    private void initBunnies(long now) {
        // reset the physics world
        arena = null;
        arenaReady = false;

        // calc width and height of view
        int width = getWidth();
        int height = getHeight();
        // we have the orientation of the device!
        if (width < height) {
            // In portrait no arena is built. arena stays null, so onDraw draws nothing and touches
            // are ignored until a landscape size arrives.
            this.portrait = true;
            // no game settings on portrait!
        } else {
            // general game settings landscape
            this.portrait = false;
            // width must be set to width-1 because if x would be width we
            // wouldn't see the bunny because it's to far at the right / top
            width--;
            // The usable range is one pixel smaller than the view, so a bunny at x == maxx is
            // still drawn inside it.
            float maxx = width;
            // same for height!
            height--;
            float maxy = height;

            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(getContext());
            Resources res = getResources();
            boolean singleMode = prefs.getBoolean(
                    res.getString(R.string.pref_key_singleModeCheckBox), false);

            // set the bitmaps
            bunnyBitmaps.clear();
            int bitmapWidth[] = new int[6];

            // get the scale factor for the bitmaps
            // A setting of zero or below selects random sizes per bunny. The stored value must be
            // a decimal integer, or parseInt throws NumberFormatException.
            int scaleFactor = Integer.parseInt(prefs.getString(
                    res.getString(R.string.pref_key_sizelist),
                    res.getString(R.string.pref_size_defaultValue)));

            for (int i = 0; i < 6; i++) {
                // see if the user set a custom scale factor. Otherwise create
                // some random ordered numbers so not all bunnies would always
                // have the same size.
                if (scaleFactor > 0) {
                    // A positive size setting makes all six bunnies the same width, the full view
                    // height divided by the setting: a height of 720 and a setting of 5 give 144
                    // pixels. It uses getHeight(), not the height reduced by one above.
                    bitmapWidth[i] = getHeight() / scaleFactor;
                } else {
                    // Random sizes: a draw of 1 to 3 becomes 3, 4 to 5 becomes 5, and 6 to 10
                    // becomes 10, so about 30%, 20% and 50% of bunnies get a third, a fifth and a
                    // tenth of the view height. At a height of 720 that is 240, 144 or 72 pixels.
                    int size = (int) (Math.random() * 10 + 1);
                    if (size < 4) {
                        size = 3;
                    } else if (size < 6) {
                        size = 5;
                    } else {
                        size = 10;
                    }
                    bitmapWidth[i] = getHeight() / size;
                }
            }
            int selectedPack = prefs.getInt(
                    res.getString(R.string.pref_key_selectSingleMode), 1);

            // The built-in resources are used when the icon directory cannot be prepared, or when
            // pack 7 is chosen in single mode. Otherwise the icons come from the file system.
            if (!PrefsHelper.prepareIconDirectory(res, getContext())
                    || (selectedPack == 7 && singleMode)) {

                int resIds[] = PrefsHelper.getDefaultIconResIds();

                // load default resource bitmaps
                bunnyBitmaps.add(ImageUtils.decodeScaledResource(res,
                        resIds[0], bitmapWidth[0], bitmapWidth[0]));
                bunnyBitmaps.add(ImageUtils.decodeScaledResource(res,
                        resIds[1], bitmapWidth[1], bitmapWidth[1]));
                bunnyBitmaps.add(ImageUtils.decodeScaledResource(res,
                        resIds[2], bitmapWidth[2], bitmapWidth[2]));
                bunnyBitmaps.add(ImageUtils.decodeScaledResource(res,
                        resIds[3], bitmapWidth[3], bitmapWidth[3]));
                bunnyBitmaps.add(ImageUtils.decodeScaledResource(res,
                        resIds[4], bitmapWidth[4], bitmapWidth[4]));
                bunnyBitmaps.add(ImageUtils.decodeScaledResource(res,
                        resIds[5], bitmapWidth[5], bitmapWidth[5]));
            } else {
                String dirPaths[] = PrefsHelper.getIconPaths(singleMode,
                        selectedPack);

                if (dirPaths != null) {
                    // load bitmaps from file-system
                    bunnyBitmaps.add(ImageUtils.decodeScaledFile(dirPaths[0],
                            bitmapWidth[0], bitmapWidth[0]));
                    bunnyBitmaps.add(ImageUtils.decodeScaledFile(dirPaths[1],
                            bitmapWidth[1], bitmapWidth[1]));
                    bunnyBitmaps.add(ImageUtils.decodeScaledFile(dirPaths[2],
                            bitmapWidth[2], bitmapWidth[2]));
                    bunnyBitmaps.add(ImageUtils.decodeScaledFile(dirPaths[3],
                            bitmapWidth[3], bitmapWidth[3]));
                    bunnyBitmaps.add(ImageUtils.decodeScaledFile(dirPaths[4],
                            bitmapWidth[4], bitmapWidth[4]));
                    bunnyBitmaps.add(ImageUtils.decodeScaledFile(dirPaths[5],
                            bitmapWidth[5], bitmapWidth[5]));
                }
            }

            ArrayList bunnies = new ArrayList(6);

            // safety-check for the icons
            if (bunnyBitmaps.size() < 6) {
                throw new IllegalStateException(
                        "An image must be available for each Bunny.");
            }
            // The long-press exit is chosen only when the stored setting is the string "1". Any
            // other value selects the five-tap exit.
            this.openSettingsOnLongPress = "1".equals(prefs.getString(res
                    .getString(R.string.pref_key_openSettingsList), res
                    .getString(R.string.pref_openSettings_defaultValue)));
            this.multiTouchEnabled = prefs.getBoolean(res
                    .getString(R.string.pref_key_multiTouchCheckBox), true);
            // bunnies to create
            for (int i = 0; i < 6; i++) {
                String prefKey = null;
                switch (i) {
                case 0:
                    prefKey = res.getString(R.string.pref_key_bun1);
                    break;
                case 1:
                    prefKey = res.getString(R.string.pref_key_bun2);
                    break;
                case 2:
                    prefKey = res.getString(R.string.pref_key_bun3);
                    break;
                case 3:
                    prefKey = res.getString(R.string.pref_key_bun4);
                    break;
                case 4:
                    prefKey = res.getString(R.string.pref_key_bun5);
                    break;
                case 5:
                    prefKey = res.getString(R.string.pref_key_bun6);
                    break;
                default:
                    prefKey = res.getString(R.string.pref_key_bun1);
                }

                // Without a stored choice, only the first four of the six bunnies take part.
                if (prefs.getBoolean(prefKey, i < 4)) {
                    BunnyParams params = new BunnyParams();
                    // random start speed direction
                    params.angle = Math.random() * Math.PI * 2;
                    // the time when the game started
                    params.timestamp = now;
                    // random positions (but not on the edge)
                    params.x = (float) Math.random() * (maxx - 1) + 1;
                    params.y = (float) Math.random() * (maxy - 1) + 1;
                    params.startSpeed = 300.0;
                    // set bitmap
                    params.bitmap = (Bitmap) bunnyBitmaps.get(i);
                    params.context = getContext();

                    // These checks hold by construction: the angle lies in [0, 2π) and the
                    // positions are at least 1.
                    if (params.timestamp < 0) { throw new IllegalStateException(
                            "must set 'now'"); }
                    if (params.x < 0) { throw new IllegalStateException(
                            "X must be set"); }
                    if (params.y < 0) { throw new IllegalStateException(
                            "Y must be stet"); }
                    if (params.angle < 0) { throw new IllegalStateException(
                            "angle must be set"); }
                    if (params.angle > Math.PI * 2) { throw new IllegalStateException(
                            "angle must be less that 2Pi"); }
                    if (params.bitmap == null) { throw new IllegalStateException(
                            "Bitmap must be set"); }

                    bunnies.add(new Bunny(params.timestamp, params.startSpeed, params.x,
                            params.y, params.angle, params.bitmap, params.context));
                }
            }
            this.arena = new BoundedArea(maxx, maxy, bunnies);
            this.arenaReady = true;

            // The listener is told to release, so the new bunnies move. setCallBack must be called
            // before the view first gets a size, because this call and endGame/restart use the
            // listener without a null check.
            this.callback.onRelease();
        }
    }

    /**
     * Game logic - internal
     * 
     * Sets the temporary tap state as long as the user doesn't release the
     * Bunny: In open-settings-mode the game ends when the user touches the
     * screen for more than 1000 milliseconds (which therefore expects that no
     * Bunny is touched!) In quit-game-mode the game ends when the user taps the
     * screen 5x with less than 200 milliseconds between the taps. If a single
     * tap takes 100 milliseconds or longer the tap count is reset.
     * 
     * @param eventTime
     *            The system time of the current event.
     * @param downTime
     *            The time the touch interaction started.
     * @param action
     *            The touch event's action.
     */
    private void updateTapState(long eventTime, long downTime, int action) {
        long duration = eventTime - downTime;
        switch (action) {
        case MotionEvent.ACTION_MOVE:
            // With the long-press exit, holding the finger down on empty space for over a second
            // ends the game while the finger is still down. A held bunny stops this.
            if (this.openSettingsOnLongPress
                    && this.touchedBunnies.size() == 0
                    && duration > 1000)
                this.endGame();
            break;
        // Five-tap exit example: each tap is held under 100 ms. Releases at 0, 150, 300, 450 and
        // 600 ms count 1 to 5 and end the game. The gap is measured from release to release. A gap
        // of 200 ms or more restarts the count at 1, and a slow tap clears it.
        case MotionEvent.ACTION_UP:
            if (this.openSettingsOnLongPress) {
                // tap longer than 1 second - this is a way to close the game
                if (duration > 1000)
                    this.endGame();
            } else {
                // if the tap took 5x under 200ms end the game
                if (duration < 100) {
                    // reset the count if the tap interval exceeds 200ms
                    if (this.tapCount == 0 || eventTime - this.lastTapTime < 200) {
                        this.tapCount++;
                    } else {
                        this.tapCount = 1;
                    }
                    this.lastTapTime = eventTime;
                    // if 5 taps within 200ms: game over
                    if (this.tapCount >= 5)
                        this.endGame();
                } else {
                    // taps are only valid if each down-up is smaller than 100ms
                    this.tapCount = 0;
                }
            }
            break;
        }
    }

    /**
     * Game logic - internal
     * 
     * Checks if a bunny has been touched, registers the bunny to the touched
     * bunnies map
     * 
     * @param x
     *            x-coordinate of the touch
     * @param y
     *            y-coordinate of the touch
     * @param currentTime
     *            The system time of the current event.
     * @return <code>true</code> if a Bunny has been touched, otherwise
     *         <code>false</code>.
     */
    private boolean pressBunny(float x, float y, int pointerId, long currentTime) {
        List areaObjects = arena.items;
        int bunniesSize = areaObjects.size();
        // Bunnies are tested from index 0 upward and the first hit wins. onDraw paints index 0
        // last, so the bunny on top is the one grabbed.
        for (int i = 0; i < bunniesSize; i++) {
            Bunny b = (Bunny) areaObjects.get(i);
            if (b.touch(x, y, currentTime)) {
                this.touchedBunnies.put(pointerId, b);
                return true;
            }
        }

        return false;
    }

    /**
     * Game logic - internal
     * 
     * @param event
     *            The touch event received by onTouchEvent.
     * @param multiTouch
     *            Whether multiTouch is enabled or not (e.g. single touch
     *            device, single touch mode)
     * @return <code>true</code> if a Bunny has been touched, otherwise
     *         <code>false</code>.
     */
    private boolean handleTouch(MotionEvent event, boolean multiTouch) {
        boolean bunnyTouched = false;
        // if not initialized do nothing
        if (arena == null || arena.items == null) return bunnyTouched;

        double maxSpeed = 12000;
        // fetch the event's pointer
        int pointerIndex = MotionEventCompat.getActionIndex(event);
        // In single-touch mode every pointer is stored under id 0, so at most one bunny is held.
        // The ACTION_MOVE branch reads key 0 directly.
        int pointerId = 0;
        if (multiTouch) {
            pointerId = MotionEventCompat.getPointerId(event, pointerIndex);
        }
        float x = MotionEventCompat.getX(event, pointerIndex);
        float y = MotionEventCompat.getY(event, pointerIndex);

        try {
            int action = MotionEventCompat.getActionMasked(event);
            switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // In single-touch mode extra fingers are ignored. Only the first finger's down and
                // the last finger's up act.
                if (!multiTouch) break;
                // fall through
            case MotionEvent.ACTION_DOWN:
                // the game can be ended again
                gameEnded = false;
                bunnyTouched = pressBunny(x, y, pointerId, event.getEventTime());
                break;

            case MotionEvent.ACTION_POINTER_UP:
                if (!multiTouch) break;
                // fall through
            case MotionEvent.ACTION_UP:
                Bunny pressedBunny = (Bunny) touchedBunnies.get(pointerId);
                if (pressedBunny != null) {
                    double speed = maxSpeed;
                    // A bunny let go within 100 ms of being grabbed, unless flagged fast, stops
                    // instead of being thrown. Otherwise its drag speed is kept but capped at
                    // maxSpeed (12000). Bunnies with physics disabled always stop.
                    if ((event.getEventTime() - pressedBunny.touchTime < 100 && !pressedBunny.fast)
                            || pressedBunny.physicsDisabled) {
                        speed = 0; // don't throw bunny
                    } else if (pressedBunny.speed > maxSpeed) {
                        speed = maxSpeed;
                    } else {
                        speed = pressedBunny.speed;
                    }

                    pressedBunny.speed = speed;

                    // release bunny and continue it's move
                    pressedBunny.touched = false;
                    pressedBunny.lastUpdateTime = -1;
                    pressedBunny.fast = false;
                    // Removing the entry after the release leaves a later touch with the same
                    // pointer id free to grab another bunny.
                    touchedBunnies.remove(pointerId);
                } else {
                    // Taps on empty space count toward the exit gesture. Releases of a held bunny
                    // never do.
                    this.updateTapState(event.getEventTime(), event
                            .getDownTime(), action);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchedBunnies.size() > 0) {
                    if (multiTouch) {
                        Iterator itr = touchedBunnies.keySet().iterator();
                        while (itr.hasNext()) {
                            Integer id = (Integer) itr.next();
                            // Every held bunny follows its own pointer, found by id, because
                            // pointer indices shift when other fingers go down or up.
                            int index = MotionEventCompat.findPointerIndex(event, id.intValue());
                            x = MotionEventCompat.getX(event, index);
                            y = MotionEventCompat.getY(event, index);

                            ((Bunny) touchedBunnies.get(id)).drag(x, y, event
                                    .getEventTime());
                        }
                    } else {
                        // keep bunny under touch point
                        ((Bunny) touchedBunnies.get(0)).drag(x, y, event
                                .getEventTime());
                    }
                } else {
                    // A finger that moves onto a bunny without a held one grabs it mid-gesture.
                    // The empty-space move still counts for the long-press exit.
                    bunnyTouched = pressBunny(x, y, pointerId, 0L);
                    updateTapState(event.getEventTime(), event.getDownTime(),
                            action);
                }
                break;
            }
        } catch (Exception e) {
            touchedBunnies.clear();
        }
        if (event.getPointerCount() == 0) touchedBunnies.clear();
        return bunnyTouched;
    }

    private void endGame() {
        // endGame acts only once per game. handleTouch clears gameEnded on every new ACTION_DOWN,
        // so the exit gesture works again after the next touch.
        if (!this.gameEnded) {
            // stops all bunnies
            this.callback.onPress();
            this.gameEnded = true;
            this.tapCount = 0;
        }
    }

    public final void restart() {
        this.callback.onPress();
        this.initBunnies(SystemClock.elapsedRealtime());
        invalidate();
    }

    /**
     * Notifies each Bunny in this world of a new target. World-coordinates.
     * 
     * @param x
     *            x
     * @param y
     *            y
     */
    public final void setBunnyTargets(float x, float y) {
        if (this.arena != null) {
            BoundedArea area = this.arena;
            if (area.items != null) {
                int size = area.items.size();
                for (int i = 0; i < size; i++) {
                    Bunny bunny = (Bunny) area.items.get(i);
                    bunny.sensorX = x;
                    bunny.sensorY = y;
                    bunny.tiltX = 0.0;
                    bunny.tiltY = 0.0;
                }
            }
        }
    }

    /**
     * onDraw callback.
     * 
     * Here is where the magic happens
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // the arena only exists once the bunnies have been initialized in
        // landscape mode
        if (this.arena != null) {
            long now = SystemClock.elapsedRealtime();

            // update bunnies and let them collide
            BoundedArea area = this.arena;
            // Every ordered pair is visited, so each pair of bunnies is handled twice per frame,
            // once from each side.
            int size = area.items.size();
            for (int i = 0; i < size; i++) {
                Bunny bunny = (Bunny) area.items.get(i);
                bunny.update(now);
                for (int j = 0; j < size; j++) {
                    Bunny other = (Bunny) area.items.get(j);
                    if (other != bunny && !bunny.physicsDisabled) {
                        double dy = other.y - bunny.y;
                        double dx = other.x - bunny.x;
                        double minDistance = other.radius + bunny.radius;
                        boolean collides = dy * dy + dx * dx < minDistance * minDistance;
                        // The collision memory, keyed by hashCode, lets an overlapping pair
                        // exchange velocities only once. Forgetting it as soon as they separate
                        // allows the next real impact.
                        if (!collides) {
                            // the bunnies are apart again - forget their collision
                            bunny.collidedIds.remove(Integer.valueOf(other.hashCode()));
                            other.collidedIds.remove(Integer.valueOf(bunny.hashCode()));
                        }
                        if (!bunny.realPhysics) {
                            if (collides) {
                                // only collide if the bunnies don't move away from
                                // each other
                                double angleToOther = Math.atan2(other.y - bunny.y, other.x - bunny.x);
                                double angleFromOther = Math.atan2(bunny.y - other.y, bunny.x - other.x);
                                // In simple mode a touching pair counts as colliding only if the
                                // sum of the cosines between each heading and the line to the
                                // other is not negative. Bunnies already moving apart pass
                                // through.
                                collides = !(Math.cos(bunny.angle - angleToOther)
                                        + Math.cos(other.angle - angleFromOther) < 0.0);
                            }
                        } else if (collides && (!bunny.touched && !other.touched || !bunny.ignorePhysicsWhenMoving)) {
                            // move the bunny back along its last path to the point
                            // where it just touches the other bunny
                            double distance = 1.0 + (bunny.radius + other.radius);
                            double centerX = other.x;
                            double centerY = other.y;
                            double slope;
                            // Purely vertical motion has no finite slope, so a slope of 1 is used
                            // instead.
                            if (bunny.x - bunny.previousX == 0.0) {
                                slope = 1.0;
                            } else {
                                slope = (bunny.y - bunny.previousY) / (bunny.x - bunny.previousX);
                            }
                            double intercept = bunny.y - bunny.x * slope;
                            double quadA = 1.0 + slope * slope;
                            double quadB = 2.0 * (slope * intercept - centerX - slope * centerY);
                            double sqrt = Math.sqrt(quadB * quadB
                                    - (centerX * centerX + (intercept * intercept + centerY * centerY)
                                            - distance * distance - 2.0 * intercept * centerY) * (4.0 * quadA));
                            double x1 = (-1.0 * quadB + sqrt) / (2.0 * quadA);
                            double x2 = (-1.0 * quadB - sqrt) / (2.0 * quadA);
                            double y1 = slope * x1 + intercept;
                            double y2 = slope * x2 + intercept;
                            Point2 current = new Point2(bunny.x, bunny.y);
                            Point2 previous = new Point2(bunny.previousX, bunny.previousY);
                            CornerBounds box = new CornerBounds(current, previous);
                            // enlarge the box by 20 on each side
                            box.lowerLeft.x = box.lowerLeft.x - 20.0;
                            box.lowerLeft.y = box.lowerLeft.y - 20.0;
                            box.lowerRight.x = box.lowerRight.x + 20.0;
                            box.lowerRight.y = box.lowerRight.y - 20.0;
                            box.upperLeft.x = box.upperLeft.x - 20.0;
                            box.upperLeft.y = box.upperLeft.y + 20.0;
                            box.upperRight.x = box.upperRight.x + 20.0;
                            box.upperRight.y = box.upperRight.y + 20.0;
                            if (box.contains(x1, y1)) {
                                bunny.x = x1;
                                bunny.y = y1;
                            } else if (box.contains(x2, y2)) {
                                bunny.x = x2;
                                bunny.y = y2;
                            }
                        }
                        if (collides && !bunny.physicsDisabled) {
                            if (!bunny.realPhysics) {
                                // A simple bounce happens only when neither bunny is held. It sets
                                // new headings only and never changes speed.
                                if (!bunny.touched && !other.touched) {
                                    if (bunny.clickSound != null) {
                                        bunny.clickSound.start();
                                    }
                                    // simple bounce off
                                    double angleToOther = Math.atan2(other.y - bunny.y, other.x - bunny.x);
                                    double angleFromOther = Math.atan2(bunny.y - other.y, bunny.x - other.x);
                                    double cos = Math.cos(bunny.angle - angleToOther);
                                    double sin = Math.sin(bunny.angle - angleToOther);
                                    double otherCos = Math.cos(other.angle - angleFromOther);
                                    double otherSin = Math.sin(other.angle - angleFromOther);
                                    double bounceAngle = Math.atan2(sin, -otherCos);
                                    double otherBounceAngle = Math.atan2(otherSin, -cos);
                                    bunny.angle = angleToOther + bounceAngle;
                                    other.angle = angleFromOther + otherBounceAngle;
                                }
                            } else if ((!bunny.touched && !other.touched || !bunny.ignorePhysicsWhenMoving)
                                    && bunny.collidedIds.get(Integer.valueOf(other.hashCode())) == null) {
                                bunny.addCollision(other);
                                other.addCollision(bunny);
                                if (bunny.clickSound != null) {
                                    bunny.clickSound.start();
                                }
                                // elastic collision: split both velocities into a
                                // normal and a tangential component and exchange
                                // the normal components
                                double x1 = bunny.x;
                                double y1 = bunny.y;
                                double x2 = other.x;
                                // The normal is the line through both centres, and the tangent is
                                // perpendicular to it. A normal along an axis is tilted by a hair, so
                                // neither slope is 0 or infinite.
                                double normalSlope = (other.y != y1 ? other.y - y1 : 1e-9) / (x2 != x1 ? x2 - x1 : 1e-9);
                                double tangentSlope = -1.0 / normalSlope;
                                double vx1 = Math.cos(bunny.angle) * bunny.speed;
                                double vy1 = Math.sin(bunny.angle) * bunny.speed;
                                double cos = Math.cos(other.angle);
                                double vx2 = other.speed * cos;
                                double sin = Math.sin(other.angle);
                                double vy2 = other.speed * sin;
                                double velocitySlope1;
                                // A velocity with no x part would give an infinite slope, so 0 is
                                // used.
                                if (vx1 == 0.0) {
                                    velocitySlope1 = 0.0;
                                } else {
                                    velocitySlope1 = vy1 / vx1;
                                }
                                double velocitySlope2;
                                if (vx2 == 0.0) {
                                    velocitySlope2 = 0.0;
                                } else {
                                    velocitySlope2 = vy2 / vx2;
                                }
                                double tangentX1 = (normalSlope - velocitySlope1) / (normalSlope - tangentSlope) * vx1;
                                double normalX1 = vx1 * ((tangentSlope - velocitySlope1) / (tangentSlope - normalSlope));
                                double tangentY1 = tangentX1 * tangentSlope;
                                double normalY1 = normalX1 * normalSlope;
                                double tangentX2 = (normalSlope - velocitySlope2) / (normalSlope - tangentSlope) * vx2;
                                double normalX2 = (tangentSlope - velocitySlope2) / (tangentSlope - normalSlope) * vx2;
                                double tangentY2 = tangentX2 * tangentSlope;
                                double normalY2 = normalX2 * normalSlope;
                                double mass1 = bunny.mass;
                                double mass2 = other.mass;
                                double newNormalY1;
                                double newNormalX1;
                                // With equal masses the normal components are swapped and the
                                // tangential components kept, as in an elastic impact.
                                if (mass1 == mass2) {
                                    // equal masses simply swap their normal components
                                    newNormalY1 = normalY2;
                                    newNormalX1 = normalX2;
                                } else {
                                    double totalMass = mass1 + mass2;
                                    // Unequal masses follow new = 2·v_centre − old on the normal
                                    // axis. Example: masses 1 and 3, normal x-velocities 4 and 0
                                    // give a centre value of 2, so the new values are −2 and 2.
                                    // Momentum stays 1·(−2) + 3·2 = 4.
                                    double centerVx = 2.0 * ((mass1 * normalX1 + mass2 * normalX2) / totalMass);
                                    double centerVy = (mass1 * normalY1 + mass2 * normalY2) / totalMass * 2.0;
                                    newNormalX1 = centerVx - normalX1;
                                    newNormalY1 = centerVy - normalY1;
                                    normalX1 = centerVx - normalX2;
                                    normalY1 = centerVy - normalY2;
                                }
                                // normalX1 / normalY1 now hold the other bunny's new
                                // normal component
                                double newVx1 = newNormalX1 + tangentX1;
                                double newVy1 = newNormalY1 + tangentY1;
                                double newVx2 = normalX1 + tangentX2;
                                double newVy2 = normalY1 + tangentY2;
                                // A held bunny keeps following the finger. Only the free partner
                                // takes its new velocity.
                                if (!bunny.touched) {
                                    bunny.setSpeed(Math.sqrt(newVx1 * newVx1 + newVy1 * newVy1));
                                    bunny.angle = Math.atan2(newVy1, newVx1);
                                }
                                if (!other.touched) {
                                    other.setSpeed(Math.sqrt(newVx2 * newVx2 + newVy2 * newVy2));
                                    other.angle = Math.atan2(newVy2, newVx2);
                                }
                            }
                        }
                    }
                }
            }

            // draw bunny bitmaps
            BoundedArea drawArea = this.arena;
            boolean animated;
            if (drawArea != null) {
                List bunnies = drawArea.items;
                // Drawn from last to first, so index 0 ends on top, matching the hit order in
                // pressBunny.
                for (int i = bunnies.size() - 1; i >= 0; i--) {
                    Bunny bunny = (Bunny) bunnies.get(i);
                    // The bitmap's top left corner is the centre minus the radius, so x and y are
                    // the bunny's centre.
                    canvas.drawBitmap(bunny.bitmap,
                            (float) bunny.x - (float) bunny.radius,
                            (float) bunny.y - (float) bunny.radius, this.paint);
                }
                animated = bunnies.size() > 0;
            } else {
                animated = false;
            }

            // Requesting another draw from inside onDraw keeps the update loop running for as long
            // as any bunny exists.
            if (animated) invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first size triggers setup. A later switch from portrait to landscape restarts with
        // fresh settings. A switch to portrait keeps the current arena.
        if (this.arena == null) {
            initBunnies(SystemClock.elapsedRealtime());
        } else if (w > h && this.portrait) {
            // if on portrait orientation reload default
            // Bunnies - the desired size could already have changed
            this.restart();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean bunnyTouched = this.handleTouch(event, this.multiTouchEnabled);
        // The listener hears only a first finger that lands on no bunny.
        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN && !bunnyTouched)
            this.callback.onTouch(event);
        // Returning true claims the gesture, so the view receives the later move and up events of
        // the same gesture.
        return true; // we take care - no further processing needed.
    }

    public void setCallBack(TouchListener callback) {
        this.callback = callback;
    }
}
