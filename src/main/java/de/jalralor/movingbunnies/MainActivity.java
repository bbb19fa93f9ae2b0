/*
 * Runs the full-screen activity that shows a view of moving bunnies over a changeable background
 * scene, and wires that scene to preferences, sensors, touches, licensing and prompts. onCreate
 * does its setup only while the screen is on: it loads the icon folder and orientation, binds or
 * rebinds the static BackgroundController.instance to this activity, registers the gravity sensor
 * and starts a license check. The license result arrives through onLicenseChecked, which enables
 * features and leads to refreshScene, the method that redraws the background, starts scene
 * animation and may show the rate and settings dialogs. Touches reach onTouch, which hit-tests the
 * objects of both scenes. Pause, resume and the return from settings mute, restore or reload
 * state. The static singletons BackgroundController.instance and LicenseManager survive activity
 * re-creation and are shared with the scene classes.
 */
package de.jalralor.movingbunnies;

import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.support.v4.view.MotionEventCompat;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.ServerManagedPolicy;

import de.jalralor.faceBalls.R;
import de.jalralor.movingbunnies.util.BillingHelper;
import de.jalralor.movingbunnies.util.ConfirmDialogFragment;
import de.jalralor.movingbunnies.util.DialogCallback;
import de.jalralor.movingbunnies.util.DisplayUtils;
import de.jalralor.movingbunnies.util.ImageUtils;
import de.jalralor.movingbunnies.util.LicenseManager;
import de.jalralor.movingbunnies.util.OnIabPurchaseFinished;
import de.jalralor.movingbunnies.util.RateAppPrompt;
import de.jalralor.movingbunnies.util.RatePromptDialog;
import de.jalralor.movingbunnies.util.ResultCallback;

/**
 * Receives callbacks from the bunnies view (touch, press, release, scene updates), from dialogs,
 * from billing and from the license manager. Most of these callbacks are no-ops here.
 */
public class MainActivity extends Activity implements OnIabPurchaseFinished, DialogCallback, ResultCallback, TouchListener{
    /**
     * Created in onCreate on the main thread and set to null in onDestroy. hideSystemUi does
     * nothing while it is null. postSceneUpdate posts to it directly, so that method may only be
     * called between onCreate and onDestroy.
     */
    private Handler hideHandler;
    /**
     * Built once by hideSystemUi and then reused, so the same Runnable can be removed with
     * removeCallbacks before it is reposted.
     */
    private Runnable hideUiTask;

    /**
     * Assigned only when onCreate ran with the screen on, and cleared in onDestroy, so every use
     * outside onCreate has to allow for null.
     */
    MovingBunniesView bunniesView;
    /**
     * True only when the gravity preference is on, real physics is on and physics is not disabled.
     * Recomputed on each updateGravitySensor call.
     */
    boolean gravityEnabled;
    /**
     * Written only when a new tilt listener is built, so it keeps the value from the moment
     * gravity was last switched on.
     */
    int screenRotation;
    private SensorEventListener sensorListener;
    private float[] sensorValues;
    /**
     * Set by onPause and cleared by onResume. Because of this, the resume that follows onCreate
     * skips the restore work, which onCreate has already done.
     */
    private boolean wasPaused;
    /**
     * Mirrors the last value handed to setRequestedOrientation.
     */
    int requestedOrientation;
    /**
     * False after onCreate and set to true by onLicenseChecked. From then on, every onRelease
     * calls refreshScene, since nothing here resets it.
     */
    boolean ratePromptPending;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        // Request code 1001 is the value onActivityResult matches. The extra passes the gravity
        // sensor type constant to the settings screen.
        if ( item.getItemId() == R.id.action_settings){
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.putExtra("SensorType", Sensor.TYPE_GRAVITY );
            startActivityForResult(intent, 1001);
        }else{
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    // returning from the settings: reload the preferences
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so even a cancelled settings screen reloads every
        // preference-driven setting.
        if (requestCode == 1001) {
            updateIconFolder();
            updateOrientation();
            if (bunniesView != null) {
                // Null-checked because bunniesView is only set when onCreate ran with the screen
                // on.
                bunniesView.restart();
            }
            updateGravitySensor(true);
            updateKeepScreenOn();
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // When the activity is created with the screen off, nothing below runs: there is no
        // layout, no handler, no sensor and no license check. onResume repeats the screen check
        // for the same reason.
        if (isScreenOn()) {
            // set layout
            setContentView(R.layout.activity_main);
            final ImageView backgroundImageView = (ImageView) findViewById(R.id.imageView_background);
            final RelativeLayout layout = (RelativeLayout) findViewById(R.id.MainLayout);
            // The icon folder and orientation preferences are applied before the bunnies view is
            // looked up and restarted later.
            this.updateIconFolder();
            this.updateOrientation();
            // Get a reference to the moving bunnies view
            bunniesView = (MovingBunniesView) findViewById(R.id.MovingBunniesView);
            bunniesView.setCallBack(this);
            // Moves the bunnies view to the top of its parent's z-order as the layout stands now.
            bunniesView.bringToFront();

            // create background controller
            if (BackgroundController.instance == null) {
                BackgroundController.instance = new BackgroundController(this, backgroundImageView, layout);
            } else {
                BackgroundController.instance.stop();
                BackgroundController.instance.secondaryScene.setContextAndLayout(this, layout);
                BackgroundController.instance.mainScene.setContextAndLayout(this, layout);
                BackgroundController.instance.context = this;
                BackgroundController.instance.backgroundView = backgroundImageView;
            }

            // get the actionbar if available
            ActionBar actionBar = this.getActionBar();
            // The action bar starts hidden. onPress toggles it later.
            if (actionBar != null) actionBar.hide();

            sensorValues = new float[3];
            // Must exist before hideSystemUi below, which is a no-op while the handler is null.
            hideHandler = new Handler();

            updateGravitySensor(true);
            hideSystemUi();
            updateKeepScreenOn();
            ratePromptPending = false;

            // start the license check
            LicenseManager.getInstance().callback = this;
            LicenseManager lm = LicenseManager.getInstance();
            lm.context = this;
            String deviceId = Settings.Secure.getString(lm.context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (lm.checker == null) {
                ServerManagedPolicy policy = new ServerManagedPolicy(lm.context,
                        new AESObfuscator(LicenseManager.SALT, lm.context.getPackageName(), deviceId));
                lm.checker = new LicenseChecker(lm.context, policy, PrefsHelper.getPublicKey());
            }
            lm.checker.checkAccess(lm);
        }
    }

    protected void onPause(){
        // Every sound source of the main scene, plus the monkey, is muted individually, and each
        // one is null-checked before it is touched.
        super.onPause();
        if (BackgroundController.instance != null) {
            // mute all sound sources of the main scene
            MainScene mainScene = BackgroundController.instance.mainScene;
            if (mainScene.seaWaves != null) {
                mainScene.seaWaves.setSoundEnabled(false);
            }
            if (mainScene.shipHorn != null) {
                mainScene.shipHorn.setSoundEnabled(false);
            }
            if (mainScene.seaGulls != null) {
                mainScene.seaGulls.setSoundEnabled(false);
            }
            if (mainScene.seaGullSmall != null) {
                mainScene.seaGullSmall.setSoundEnabled(false);
            }
            if (mainScene.largeSeaGull != null) {
                mainScene.largeSeaGull.setSoundEnabled(false);
            }
            if (mainScene.coconut1 != null) {
                mainScene.coconut1.setSoundEnabled(false);
            }
            if (mainScene.coconut2 != null) {
                mainScene.coconut2.setSoundEnabled(false);
            }
            if (mainScene.coconut3 != null) {
                mainScene.coconut3.setSoundEnabled(false);
            }
            if (MonkeyView.getInstance() != null) {
                MonkeyView.getInstance().setSoundEnabled(false);
            }
        }
        // Passing false always unregisters the sensor and drops the listener, whatever the
        // preferences say.
        updateGravitySensor(false);
        wasPaused = true;
    }

    protected void onResume(){
        super.onResume();
        // Sound and gravity are restored only if the controller is animating, which refreshScene
        // sets. Before the first refresh, only the system UI is hidden again. Sound is restored
        // through updateSoundSettings rather than by undoing each mute from onPause.
        if (isScreenOn() && wasPaused){
            wasPaused = false;
            if (BackgroundController.instance != null && BackgroundController.instance.animating) {
                BackgroundController.instance.mainScene.updateSoundSettings();
                updateGravitySensor(true);
            }
            hideSystemUi();
        }
    }

    @SuppressWarnings("deprecation")  // isScreenOn is deprecated
    private boolean isScreenOn(){
        boolean screenOn;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // modern way to test for screen on, requires API Level >= 20
            DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            screenOn = false;
            // The screen counts as on when any display is in a state other than STATE_OFF, so a
            // dozing display also counts. With no displays the result is false.
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    screenOn = true;
                }
            }
        }else{
            //noinspection deprecation
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // Used below API 20, where PowerManager.isScreenOn is the only option.
            screenOn = pm.isScreenOn();
        }
        return screenOn;
    }

    protected void onDestroy(){
        // Teardown order: stop the controller, dispose billing and licensing, unregister the
        // sensor (this still resets the bunny targets while bunniesView is set), cancel the
        // pending hide task, then clear the view's fields.
        super.onDestroy();
        // stop the background controller (will release resources for the background)
        if (BackgroundController.instance != null) {
            BackgroundController.instance.stop();
        }

        BillingHelper.getInstance().dispose();
        LicenseManager.getInstance().dispose();
        // unregister the SensorEventListener
        updateGravitySensor(false);
        // remove the Runnable for hiding the SystemUI
        if (hideHandler != null) {
            // Removed before the handler reference is dropped. Otherwise the task could still run
            // after the activity is destroyed.
            hideHandler.removeCallbacks(hideUiTask);
        }
        // "free" all references to potencial large objects
        hideHandler = null;
        if (bunniesView != null){
            bunniesView.arena = null;
            bunniesView.bunnyBitmaps = null;
            bunniesView.paint = null;
            bunniesView.callback = null;
            bunniesView.touchedBunnies = null;
        }
        bunniesView = null;
    }

    private void updateGravitySensor(boolean allowCreate){
        // Example: with defaults (gravity off, real physics on, physics not disabled),
        // gravityEnabled is false. Turning only gravity on makes it true. Turning physics off or
        // real physics off makes it false again.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Resources res = getResources();
        boolean useRealPhysics = prefs.getBoolean(res.getString(R.string.pref_key_realPhysicsCheckBox), true);
        boolean physicsDisabled = prefs.getBoolean(res.getString(R.string.pref_key_physicsDisabledCheckBox),false);
        gravityEnabled = prefs.getBoolean(res.getString(R.string.pref_key_gravityModeCheckBox), false) && useRealPhysics && !physicsDisabled;
        // The listener is built at most once while enabled. Later calls with allowCreate true
        // register the same instance again.
        if(sensorListener == null && gravityEnabled && allowCreate){
            // The natural orientation (0 landscape, 1 portrait), which TiltSensorListener compares
            // with Surface.ROTATION_0 / ROTATION_90, is captured only when the listener is created.
            screenRotation = DisplayUtils.getDefaultOrientation(getWindowManager().getDefaultDisplay());
            sensorListener = new TiltSensorListener(this);
        }
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if(gravityEnabled && allowCreate) {
            Sensor gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            if( gravitySensor != null){
                // The last argument is the sampling period in microseconds, so 100000 requests one
                // event every 100 ms. Without a gravity sensor, nothing is registered, but the
                // listener object is kept.
                sensorManager.registerListener(sensorListener, gravitySensor, 100000);
            }
        }else{
            // Taken whenever gravity is off or allowCreate is false. The listener is discarded so
            // the next enable builds a new one and recaptures screenRotation.
            sensorManager.unregisterListener(sensorListener);
            sensorListener = null;
            if (bunniesView != null) {
                // Whenever gravity stops, the bunnies get the same fixed target of -100 for both
                // coordinates.
                bunniesView.setBunnyTargets(-100.0F, -100.0F);
            }
        }
    }

    private void updateKeepScreenOn() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to false, which clears FLAG_KEEP_SCREEN_ON so the screen can time out as usual.
        boolean keepScreenOn = prefs.getBoolean(getResources().getString(R.string.pref_key_displayCheckBox), false);
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void updateIconFolder() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads the icon folder preference (with the resource default) into PrefsHelper's static
        // state. Other code reads the folder from there.
        PrefsHelper.loadDirectoryPref(prefs, getResources().getString(R.string.pref_key_iconFolder), getResources().getString(R.string.pref_default_iconFolder));
    }

    private void updateOrientation() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored string is parsed and handed straight to setRequestedOrientation, so it must
        // hold a ActivityInfo.SCREEN_ORIENTATION_* value. The default "0" is
        // SCREEN_ORIENTATION_LANDSCAPE.
        String orientationString = prefs.getString(getString(R.string.pref_key_orientation), "0");
        int orientation = Integer.parseInt(orientationString);
        setRequestedOrientation(orientation);
        requestedOrientation = orientation;
    }

    @Override
    public final void onTouch(MotionEvent event) {
        // Only ACTION_DOWN is handled. Each scene is checked through an else-if chain, so within a
        // scene only the first object whose box contains the touch reacts. Both scenes can react
        // to the same touch if both are active. The boxes use strict comparisons, so a touch
        // exactly on an edge misses.
        int action = MotionEventCompat.getActionMasked(event);
        if (action == MotionEvent.ACTION_DOWN) {
            BackgroundController bc = BackgroundController.instance;

            // drawables for the secondary scene
            SecondaryScene secondaryScene = bc.secondaryScene;
            if (secondaryScene.active) {
                if (secondaryScene.balloon != null && event.getX() > secondaryScene.balloon.getX() && event.getX() < secondaryScene.balloon.getX() + secondaryScene.balloon.getWidth() && event.getY() > secondaryScene.balloon.getY() && event.getY() < secondaryScene.balloon.getY() + secondaryScene.balloon.getHeight()) {
                    BalloonView balloon = secondaryScene.balloon;
                    // The balloon's animator set starts only when it is not already running, so
                    // repeated taps do not restart it.
                    if (balloon.animationEnabled && balloon.animatorSet != null && !balloon.animatorSet.isRunning()) {
                        balloon.animatorSet.start();
                    }
                } else if (secondaryScene.cake != null && event.getX() > secondaryScene.cake.getX() && event.getX() < secondaryScene.cake.getX() + secondaryScene.cake.getWidth() && event.getY() > secondaryScene.cake.getY() && event.getY() < secondaryScene.cake.getY() + secondaryScene.cake.getHeight()) {
                    CakeView cake = secondaryScene.cake;
                    if (cake.animationEnabled) {
                        // Stopping before starting makes the candle frame animation replay from
                        // its first frame even if it is still running.
                        ImageUtils.setBackground(cake, cake.candleAnimation);
                        cake.candleAnimation.stop();
                        cake.candleAnimation.start();
                    }
                } else if (secondaryScene.partyBlower != null) {
                    float partyBlowerLeft = secondaryScene.partyBlower.getX();
                    float partyBlowerTop = secondaryScene.partyBlower.getY();
                    float partyBlowerHeight = secondaryScene.partyBlower.getHeight();
                    float partyBlowerWidth = secondaryScene.partyBlower.getWidth();
                    // Only the left half of the blower, between 1/3 and 3/4 of its height, is
                    // active. Example: a blower at (100, 200), 80 wide and 120 high, reacts for x
                    // in (100, 140) and y in (240, 290).
                    if (event.getX() > partyBlowerLeft && event.getX() < partyBlowerLeft + 0.5 * partyBlowerWidth &&
                            event.getY() > partyBlowerTop + partyBlowerHeight / 3 && event.getY() < partyBlowerTop + partyBlowerHeight * 0.75) {
                        PartyBlowerView partyBlower = secondaryScene.partyBlower;
                        if (partyBlower.animationEnabled && !partyBlower.animation.isRunning()) {
                            boolean restartAnimation = true;
                            // don't restart the animation while the sound is still playing
                            if (partyBlower.soundEnabled) {
                                // While the blower sound is still playing, neither the sound nor
                                // the animation restarts. With sound off, the animation restarts
                                // without the player.
                                if (partyBlower.player.isPlaying()) {
                                    restartAnimation = false;
                                } else {
                                    partyBlower.player.start();
                                }
                            }
                            if (restartAnimation) {
                                partyBlower.animation.stop();
                                partyBlower.animation.start();
                            }
                        }
                    }
                }
            }

            // drawables for the main scene
            MainScene mainScene = bc.mainScene;
            if (mainScene.active){
                // The horizontal band is the middle half of the umbrella's layout width: from x +
                // 0.25w to x + 0.75w. Example: x = 100 and w = 200 give 150 to 250. The vertical
                // range uses the measured height.
                if( mainScene.umbrella != null &&
                        event.getX() > (mainScene.umbrella.getX() + (mainScene.umbrella.getLayoutParams().width - mainScene.umbrella.getLayoutParams().width * 0.5f) / 2) &&
                        event.getX() < (mainScene.umbrella.getX() + (mainScene.umbrella.getLayoutParams().width * 0.5f + mainScene.umbrella.getLayoutParams().width) / 2) &&
                        event.getY() > (mainScene.umbrella.getY())  &&
                        event.getY() < (mainScene.umbrella.getY() + mainScene.umbrella.getHeight())) {
                    UmbrellaView umbrella = mainScene.umbrella;
                    if (umbrella.animationEnabled) {
                        // toggle between open and closed
                        umbrella.drawableId = umbrella.drawableId == R.drawable.schirm_offen ? R.drawable.schirm_geschlossen
                                : R.drawable.schirm_offen;
                        umbrella.setBackgroundResource(umbrella.drawableId);
                    }
                }else if (mainScene.cloudLeft != null && event.getX() > mainScene.cloudLeft.getX() && event.getX() < mainScene.cloudLeft.getX() + mainScene.cloudLeft.getWidth() && event.getY() > mainScene.cloudLeft.getY() && event.getY() < mainScene.cloudLeft.getY() + mainScene.cloudLeft.getHeight()) {
                    mainScene.cloudLeft.restartFrames();
                }else if (mainScene.cloudRight != null && event.getX() > mainScene.cloudRight.getX() && event.getX() < mainScene.cloudRight.getX() + mainScene.cloudRight.getWidth() && event.getY() > mainScene.cloudRight.getY() && event.getY() < mainScene.cloudRight.getY() + mainScene.cloudRight.getHeight()) {
                    mainScene.cloudRight.restartFrames();
                }else if (mainScene.shipHorn != null && event.getX() > mainScene.shipHorn.getX() && event.getX() < mainScene.shipHorn.getX() + mainScene.shipHorn.getWidth() && event.getY() > mainScene.shipHorn.getY() && event.getY() < mainScene.shipHorn.getY() + mainScene.shipHorn.getHeight()) {
                    ShipView shipHorn = mainScene.shipHorn;
                    // The horn restarts only when it has finished and sound is enabled, so rapid
                    // taps do not overlap.
                    if (shipHorn.horn != null && !shipHorn.horn.isPlaying() && shipHorn.soundEnabled) {
                        shipHorn.horn.start();
                    }
                }else if (mainScene.seaGulls != null && event.getX() > mainScene.seaGulls.getX() && event.getX() < mainScene.seaGulls.getX() + mainScene.seaGulls.getRegionWidth() && event.getY() > mainScene.seaGulls.getY() && event.getY() < mainScene.seaGulls.getY() + mainScene.seaGulls.getRegionHeight()) {
                    mainScene.seaGulls.onTouched();
                }else if (mainScene.seaGullSmall != null && event.getX() > mainScene.seaGullSmall.getX() && event.getX() < mainScene.seaGullSmall.getX() + mainScene.seaGullSmall.getRegionWidth() && event.getY() > mainScene.seaGullSmall.getY() && event.getY() < mainScene.seaGullSmall.getY() + mainScene.seaGullSmall.getRegionHeight()) {
                    mainScene.seaGullSmall.onTouched();
                }else if (mainScene.coconut3 != null && event.getX() > mainScene.coconut3.getX() && event.getX() < mainScene.coconut3.getX() + mainScene.coconut3.getWidth() && event.getY() > mainScene.coconut3.getY() && event.getY() < mainScene.coconut3.getY() + mainScene.coconut3.getHeight()) {
                    mainScene.coconut3.startFall();
                }else if (mainScene.coconut2 != null && event.getX() > mainScene.coconut2.getX() && event.getX() < mainScene.coconut2.getX() + mainScene.coconut2.getWidth() && event.getY() > mainScene.coconut2.getY() && event.getY() < mainScene.coconut2.getY() + mainScene.coconut2.getHeight()) {
                    mainScene.coconut2.startFall();
                }else if (mainScene.coconut1 != null && event.getX() > mainScene.coconut1.getX() && event.getX() < mainScene.coconut1.getX() + mainScene.coconut1.getWidth() && event.getY() > mainScene.coconut1.getY() && event.getY() < mainScene.coconut1.getY() + mainScene.coconut1.getHeight()) {
                    mainScene.coconut1.startFall();
                }else if (mainScene.largeSeaGull != null && event.getX() > mainScene.largeSeaGull.getX() && event.getX() < mainScene.largeSeaGull.getX() + mainScene.largeSeaGull.getWidth() && event.getY() > mainScene.largeSeaGull.getY() && event.getY() < mainScene.largeSeaGull.getY() + mainScene.largeSeaGull.getHeight()) {
                    SeagullView largeSeaGull = mainScene.largeSeaGull;
                    // chewEnabled is cleared at once, so touches during the worm sequence are ignored.
                    if (largeSeaGull.animationEnabled && largeSeaGull.chewEnabled) {
                        largeSeaGull.chewEnabled = false;
                        // stop everything the seagull is currently doing
                        if (largeSeaGull.handler != null) {
                            // The pending idle callback, the move animation and the head and
                            // scratch frame animations are all stopped, and the bird snaps back to
                            // its stored position before the worm sequence starts.
                            largeSeaGull.handler.removeCallbacks(largeSeaGull.idleRunnable);
                        }
                        if (largeSeaGull.moveAnimatorSet != null && largeSeaGull.moveAnimatorSet.isRunning()) {
                            largeSeaGull.moveAnimatorSet.cancel();
                            largeSeaGull.moveAnimatorSet.end();
                        }
                        if (largeSeaGull.headAnimation != null && largeSeaGull.headAnimation.isRunning()) {
                            largeSeaGull.headAnimation.stop();
                        }
                        if (largeSeaGull.scratchAnimation != null && largeSeaGull.scratchAnimation.isRunning()) {
                            largeSeaGull.scratchAnimation.stop();
                        }
                        largeSeaGull.setX(largeSeaGull.positionX);
                        largeSeaGull.setY(largeSeaGull.positionY);
                        largeSeaGull.idleEnabled = true;
                        // The worm view is created once and placed from the seagull's position at
                        // that time: offset by a tenth of the seagull's layout size, and sized to
                        // the layout divided by 96 and 19. Example: a 1920x1080 layout gives a
                        // 20x56 worm.
                        if (largeSeaGull.wormView == null) {
                            largeSeaGull.wormView = new WormView(largeSeaGull.getContext(), largeSeaGull.getLayout());
                            largeSeaGull.wormView.setWormCallback(largeSeaGull);
                            largeSeaGull.wormView.setBounds(largeSeaGull.getX() + largeSeaGull.getLayoutParams().width / 10,
                                    largeSeaGull.getY() - largeSeaGull.getLayoutParams().height / 10,
                                    largeSeaGull.getLayout().getWidth() / 96, largeSeaGull.getLayout().getHeight() / 19);
                            largeSeaGull.wormView.setAnimationEnabled(largeSeaGull.animationEnabled);
                        }
                        // lazily load the worm animations
                        Resources resources = largeSeaGull.getContext().getResources();
                        if (largeSeaGull.wormStartAnimation == null) {
                            Drawable drawable = ImageUtils.getDrawable(resources, R.drawable.large_seagull_pick_worm);
                            largeSeaGull.wormStartAnimation = new FrameAnimationDrawable((AnimationDrawable) drawable);
                            largeSeaGull.wormStartAnimation.listener = largeSeaGull.animationListener;
                        }
                        if (largeSeaGull.wormShortStretchAnimation == null) {
                            Drawable drawable = ImageUtils.getDrawable(resources, R.drawable.large_seagull_strech_worm_short);
                            largeSeaGull.wormShortStretchAnimation = new FrameAnimationDrawable((AnimationDrawable) drawable);
                            largeSeaGull.wormShortStretchAnimation.listener = largeSeaGull.animationListener;
                        }
                        if (largeSeaGull.wormLongStretchAnimation == null) {
                            Drawable drawable = ImageUtils.getDrawable(resources, R.drawable.large_seagull_strech_worm_long);
                            largeSeaGull.wormLongStretchAnimation = new FrameAnimationDrawable((AnimationDrawable) drawable);
                            largeSeaGull.wormLongStretchAnimation.listener = largeSeaGull.animationListener;
                        }
                        if (largeSeaGull.wormBounceAnimation == null) {
                            Drawable drawable = ImageUtils.getDrawable(resources, R.drawable.large_seagull_pull_worm);
                            largeSeaGull.wormBounceAnimation = new FrameAnimationDrawable((AnimationDrawable) drawable);
                            largeSeaGull.wormBounceAnimation.listener = largeSeaGull.animationListener;
                        }
                        // The repeat flag is reset before every new worm sequence begins.
                        largeSeaGull.shortStretchRepeated = false;
                        largeSeaGull.setBackgroundAnimation(largeSeaGull.wormStartAnimation);
                        largeSeaGull.wormStartAnimation.start();
                    }
                }else if (MonkeyView.getInstance() != null && event.getX() > MonkeyView.getInstance().getX() && event.getX() < MonkeyView.getInstance().getX() + MonkeyView.getInstance().getWidth() && event.getY() > MonkeyView.getInstance().getY() && event.getY() < MonkeyView.getInstance().getY() + MonkeyView.getInstance().getHeight()) {
                    MonkeyView.getInstance().hideMonkey(true);
                } else if (mainScene.seaWaves != null){
                    boolean fromRight = false;
                    if(event.getX() > mainScene.seaWaves.getWidth()/2){
                        fromRight = true;
                    }
                    float twoThirdsWidth = mainScene.seaWaves.getWidth()-(mainScene.seaWaves.getWidth()/3);
                    // The touch must lie above a sloped line through the waves. Example: waves
                    // 1920x300, layout height 1080: twoThirdsWidth = 1280, slope about 0.234. At x
                    // = 640 the limit is 150 - 1230 = -1080, so y must be below 1080. At x = 1280
                    // the limit is -930, so y must be below 930.
                    float slopeLimit = (mainScene.seaWaves.getHeight()/twoThirdsWidth)*(event.getX())-(mainScene.layout.getHeight()+mainScene.seaWaves.getHeight()/2);
                    if(event.getY()*-1 > slopeLimit && event.getX() > mainScene.seaWaves.getX() && event.getX() < mainScene.seaWaves.getX() + mainScene.seaWaves.getWidth() && event.getY() > mainScene.seaWaves.getY() && event.getY() < mainScene.seaWaves.getY() + mainScene.seaWaves.getHeight() ){
                        float x = event.getX();
                        float y = event.getY();
                        // Fish size is a fraction of the layout. Example: 1920x1080 gives 80x76
                        // px.
                        int fishWidth = mainScene.layout.getWidth()/24;
                        int fishHeight = (int) (mainScene.layout.getHeight()/14.1);
                        FishSprite fish = new FishSprite( mainScene.context, mainScene.layout);
                        fish.setAnimationEnabled(mainScene.animating);
                        fish.setBounds(x, y, fishWidth, fishHeight);
                        // Fish sound follows its own preference, which defaults to true.
                        fish.setSoundEnabled(PreferenceManager.getDefaultSharedPreferences(mainScene.context).getBoolean(
                                mainScene.context.getResources().getString(R.string.pref_key_fishSoundEnabledCheckBox), true));
                        // With animation off, the fish is taken out of the layout at once and
                        // never animated.
                        if (!fish.animationEnabled) {
                            fish.getLayout().removeView(fish);
                        } else {
                            // The rise takes 750 ms, the fall
                            // starts at 750 ms and takes 750 ms, and the rotation spans both at
                            // 1500 ms.
                            fish.phaseDuration = 750;
                            fish.fromRight = fromRight;
                            fish.setSplashed(false);
                            // randomNumber is a whole number 0 to 9. The values 6 to 9 (four in
                            // ten) send the fish left. A touch on the right half always sends it
                            // left, so a touch on the left half goes right six times in ten.
                            float randomNumber = (int) (Math.random() * 10);
                            // Example with 1920x1080: a horizontal step of 100 px per phase and a
                            // rise of about 191 px.
                            float jumpDistanceX = fish.getLayout().getWidth() / 19.2F;
                            float jumpDistanceY = fish.getLayout().getHeight() / 5.64F;
                            if (randomNumber > 5 || fish.fromRight) {
                                jumpDistanceX = jumpDistanceX * -1;
                            }
                            // A rightward jump turns to 90 degrees. A leftward jump turns to -270
                            // and is mirrored with scaleY = -1, so the image faces the way it
                            // travels.
                            int rotationGoal = -270;
                            if (jumpDistanceX > 0) {
                                rotationGoal = 90;
                            }
                            fish.setScaleY(jumpDistanceX > 0 ? 1 : -1); //turns the fish vertically according to image-animation
                            // All targets are taken from the fish's position at this moment. The
                            // rise ends dx across and dy up, and the fall returns to the start
                            // height another dx further on, so the full arc spans 2 * dx. The y
                            // motion slows going up and speeds up coming down.
                            ObjectAnimator jumpAnimationY = ObjectAnimator.ofFloat(fish, "y", (fish.getY() - jumpDistanceY));
                            jumpAnimationY.setDuration(fish.phaseDuration);
                            jumpAnimationY.setInterpolator(new DecelerateInterpolator());
                            ObjectAnimator jumpAnimationX = ObjectAnimator.ofFloat(fish, "x", (fish.getX() + jumpDistanceX));
                            jumpAnimationX.setDuration(fish.phaseDuration);
                            jumpAnimationX.setInterpolator(new AccelerateInterpolator());
                            ObjectAnimator splashAnimationY = ObjectAnimator.ofFloat(fish, "y", (fish.getY() - jumpDistanceY), fish.getY());
                            splashAnimationY.setDuration(fish.phaseDuration);
                            splashAnimationY.setStartDelay(fish.phaseDuration);
                            splashAnimationY.setInterpolator(new AccelerateInterpolator());
                            ObjectAnimator splashAnimationX = ObjectAnimator.ofFloat(fish, "x", (fish.getX() + jumpDistanceX), (jumpDistanceX * 2 + fish.getX()));
                            splashAnimationX.setDuration(fish.phaseDuration);
                            splashAnimationX.setStartDelay(fish.phaseDuration);
                            splashAnimationX.setInterpolator(new DecelerateInterpolator());
                            ObjectAnimator rotationAnimation = ObjectAnimator.ofFloat(fish, "rotation", rotationGoal);
                            rotationAnimation.setDuration(fish.phaseDuration * 2);
                            rotationAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                            // All five animators start together, and the start delays of the two
                            // fall animators place them in the second phase.
                            fish.animator.playTogether(rotationAnimation, jumpAnimationY, jumpAnimationX, splashAnimationY, splashAnimationX);
                            fish.animator.start();
                        }
                    }
                }
            }
        }

    }

    @Override
    public final void onDialogDismissed(String hintTag) {
        // Only the settings-hint tag is handled. It stores false under the same key that
        // refreshScene reads with default true, so the hint stops appearing once it has been
        // dismissed. Other tags are ignored.
        switch (hintTag){
            case "OpenSettingsHint":
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("OpenSettingsHint", false);
                editor.apply();
                break;
        }
    }

    @Override
    public final void onDialogCancelled(String dialogTag) {

    }

    @Override
    public final void onSceneReady() {

    }

    @Override
    public final void onDialogClosed() {

    }

    @Override
    public final void onThemePurchased(String theme) {

    }

    @Override
    public final void postSceneUpdate(int state, int icon, int submerged) {
        // The handler was created on the main thread in onCreate, so the PositionTask runs on the
        // UI thread even when this is called from elsewhere.
        hideHandler.post(new PositionTask(this, state, icon, submerged));
    }

    @Override
    public final void onPress() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Hiding the action bar also restarts the delayed low-profile hiding. Showing it
            // leaves the system UI as it is.
            if (actionBar.isShowing()) {
                actionBar.hide();
                hideSystemUi();
            } else {
                actionBar.show();
            }
        }
    }

    @Override
    public final void onRelease() {
        // Until a license result has arrived, releases do not refresh the scene.
        if (ratePromptPending) {
            refreshScene();
        }
    }

    @Override
    public final void onDialogResult(String dialogTag, String positiveResponseText) {
        //nothing to do yet
    }

    /**
     * Hides the system UI and schedules the delayed hiding of UI elements.
     */
    @SuppressWarnings("deprecation")
    final void hideSystemUi() {
        // delayed hiding of UI elements
        if (hideHandler != null) {
            // Removing before reposting keeps at most one pending task, due 1000 ms after the
            // latest call. The low-profile flag is applied to the bunnies view right away.
            if (hideUiTask == null) {
                hideUiTask = new MainActivityUpdateTask(this);
            }
            hideHandler.removeCallbacks(hideUiTask);
            hideHandler.postDelayed(hideUiTask, 1000);
            bunniesView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    /**
     * Update the background and the possibly created objects on the Main Layout
     */
    final void refreshScene() {
        // rate my app
        RateAppPrompt prompt = new RateAppPrompt(this);
        // Each call to refreshScene counts as one launch for these thresholds, not each start of
        // the app.
        prompt.minTotalLaunches = 15;
        prompt.minDaysSinceFirstLaunch = 5;
        prompt.minLaunchesBetweenPrompts = 15;
        prompt.minDaysBetweenPrompts = 3;
        // Nothing is counted once the user has chosen never to be asked again, or when no store is
        // available and no prompt is forced.
        if (!prompt.prefs.getBoolean("PREF_DONT_SHOW_AGAIN", false) && (prompt.isStoreAvailable() || prompt.forcePrompt)) {
            SharedPreferences.Editor editor = prompt.prefs.edit();
            int totalLaunchCount = prompt.prefs.getInt("PREF_TOTAL_LAUNCH_COUNT", 0) + 1;
            editor.putInt("PREF_TOTAL_LAUNCH_COUNT", totalLaunchCount);
            long currentTimeMillis = System.currentTimeMillis();
            long firstLaunchTime = prompt.prefs.getLong("PREF_TIME_OF_ABSOLUTE_FIRST_LAUNCH", 0L);
            if (firstLaunchTime == 0L) {
                editor.putLong("PREF_TIME_OF_ABSOLUTE_FIRST_LAUNCH", currentTimeMillis);
                firstLaunchTime = currentTimeMillis;
            }
            long lastPromptTime = prompt.prefs.getLong("PREF_TIME_OF_LAST_PROMPT", 0L);
            int launchesSinceLastPrompt = prompt.prefs.getInt("PREF_LAUNCHES_SINCE_LAST_PROMPT", 0) + 1;
            editor.putInt("PREF_LAUNCHES_SINCE_LAST_PROMPT", launchesSinceLastPrompt);
            // The first prompt needs 15 total launches and 5 days since the first launch. The day
            // count is multiplied by a long constant so the product cannot overflow int: 25 days is
            // 2,160,000,000 ms, which is above Integer.MAX_VALUE.
            if (totalLaunchCount >= prompt.minTotalLaunches
                    && currentTimeMillis - firstLaunchTime >= prompt.minDaysSinceFirstLaunch * DateUtils.DAY_IN_MILLIS) {
                // After the first prompt, both gaps are needed: 15 calls since the last prompt and
                // 3 days. Example: after a prompt on day 10, the next one needs 15 more calls and
                // day 13 or later. Otherwise only the counters are saved.
                if (lastPromptTime != 0L && (launchesSinceLastPrompt < prompt.minLaunchesBetweenPrompts
                        || currentTimeMillis - lastPromptTime < prompt.minDaysBetweenPrompts * DateUtils.DAY_IN_MILLIS)) {
                    editor.apply();
                } else {
                    editor.putLong("PREF_TIME_OF_LAST_PROMPT", currentTimeMillis);
                    // Showing the prompt resets the launch gap to 0 and records its time, even if
                    // the dialog below is already showing.
                    editor.putInt("PREF_LAUNCHES_SINCE_LAST_PROMPT", 0);
                    editor.apply();
                    // only show the prompt if it is not already displayed
                    if (prompt.activity.getFragmentManager().findFragmentByTag("rmmTag") == null) {
                        RatePromptDialog rateDialog = new RatePromptDialog();
                        int iconId = prompt.iconId;
                        String title = prompt.title == null
                                ? prompt.activity.getString(R.string.rmm_rate) + prompt.getAppName() : prompt.title;
                        String message = prompt.message == null
                                ? prompt.activity.getString(R.string.rmm_ifYouLikeMsgPreAppName) + prompt.getAppName()
                                + prompt.activity.getString(R.string.rmm_ifYouLikeMsgPostAppName)
                                : prompt.message.replace("%totalLaunchCount%",
                                String.valueOf(prompt.prefs.getInt("PREF_TOTAL_LAUNCH_COUNT", 0)));
                        String rateButtonText = prompt.rateButtonText == null
                                ? prompt.activity.getString(R.string.rmm_btn_rateIt) : prompt.rateButtonText;
                        String notNowButtonText = prompt.notNowButtonText == null
                                ? prompt.activity.getString(R.string.rmm_btn_notNow) : prompt.notNowButtonText;
                        String neverButtonText = prompt.neverButtonText == null
                                ? prompt.activity.getString(R.string.rmm_btn_never) : prompt.neverButtonText;
                        rateDialog.iconId = iconId;
                        rateDialog.title = title;
                        rateDialog.message = message;
                        rateDialog.rateButtonText = rateButtonText;
                        rateDialog.notNowButtonText = notNowButtonText;
                        rateDialog.neverButtonText = neverButtonText;
                        rateDialog.prompt = prompt;
                        rateDialog.show(prompt.activity.getFragmentManager(), "rmmTag");
                    }
                }
            } else {
                editor.apply();
            }
        }
        // settings hint
        boolean hasMenuKey = false;
        // Before API 14 hasMenuKey stays false, so the settings hint is always offered there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        }
        // check if the dialog is already running
        FragmentManager frm = getFragmentManager();
        boolean dialogAlreadyDisplayed = frm.findFragmentByTag("OpenSettingsHint") != null;
        // only show a hint if there is no menu key and dialog is not running
        if (!hasMenuKey && !dialogAlreadyDisplayed) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if (prefs.getBoolean("OpenSettingsHint", true)) {
                ConfirmDialogFragment dialog = new ConfirmDialogFragment();
                // The hint's picture depends on whether settings open on a long press or on a tap.
                int image = bunniesView.openSettingsOnLongPress ? R.drawable.touch_screen : R.drawable.tap_screen;
                dialog.configure(getString(R.string.oshDialogTitle), "", getString(R.string.oshDialogPositiveButtonText), "", getString(R.string.oshDialogNegativeButtonText), image, "");
                dialog.callback = this;
                dialog.show(frm, "OpenSettingsHint");
            }
        }
        // refresh background
        BackgroundController bc = BackgroundController.instance;
        // The controller is stopped and all three ways of showing a background are cleared, so
        // nothing from the previous mode stays behind the new one.
        bc.stop();
        bc.backgroundView.setBackgroundResource(0);
        bc.backgroundView.setImageDrawable(null);
        bc.backgroundView.setImageBitmap(null);
        switch( bc.getBackgroundMode() ){
            case 1: // birthday
                bc.backgroundView.setBackgroundResource(R.drawable.background_birthday);
                break;
            case 2: // beach
                bc.backgroundView.setBackgroundResource(R.drawable.background_beach);
                break;
            case 3: // image
                // The image mode decodes the stored image in the background at a quarter of the
                // screen size. Example: 1080x1920 requests 270x480.
                BitmapLoaderTask bitmapLoader = new BitmapLoaderTask(bc.context.getApplicationContext(), bc.backgroundView);
                Bundle data = new Bundle();
                data.putString("0", bc.loadBackground(3));
                data.putInt("1", bc.context.getApplicationContext().getResources().getDisplayMetrics().widthPixels / 4);
                data.putInt("2", bc.context.getApplicationContext().getResources().getDisplayMetrics().heightPixels / 4);
                data.putBoolean("3", false);
                bitmapLoader.execute(data);
                break;
            case 4: // color
                String color = bc.loadBackground(4);
                // The pattern accepts an optional minus sign, because ARGB colors with a high
                // alpha byte are negative ints. Example: opaque green 0xFF00FF00 is stored as
                // "-16711936".
                if (color.matches("-?\\d+(\\.\\d+)?")) { //check if string is number
                    bc.backgroundView.setBackgroundColor(Integer.parseInt(color));
                }
                break;
            case 5: // color cycling
                String storedColor = bc.loadBackground(4);
                int col = 0xff0000;
                if (storedColor.matches("-?\\d+(\\.\\d+)?")) { //check if string is number
                    col = Integer.parseInt(storedColor);
                }
                // Color cycling runs only when started was set by a licensed result. Otherwise the
                // stored color is shown as a still background.
                if(bc.started){
                    bc.setColorCycling(true,col);
                }else{
                    bc.backgroundView.setBackgroundColor(col);
                }
                break;
            default:
                break;
        }

        // start animation (if any)
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(bc.context);
        // Only the birthday and beach modes have scene animation, and it follows the animation
        // preference, which defaults to true.
        boolean animationEnabled = prefs.getBoolean(bc.context.getResources().getString(R.string.pref_key_animationCheckBox), true);
        switch (bc.getBackgroundMode()) {
            case 1: // birthday
                bc.secondaryScene.setAnimating(animationEnabled);
                break;
            case 2: // beach
                bc.mainScene.setAnimating(animationEnabled);
                break;
            default:
                break;
        }
        // Set for every mode. It lets onResume restore sound and gravity, and it stops
        // onLicenseChecked from refreshing again.
        bc.animating = true;
    }

    /**
     * Applies the result of the license check and informs the user if the features are disabled.
     */
    static void onLicenseChecked(MainActivity activity, int reason, int result) {
        // Only result 1 counts as unlicensed. Every other result sets colorCycleEnabled,
        // imageEnabled and started to true.
        boolean licensed = result != 1;
        BackgroundController.instance.colorCycleEnabled = licensed;
        BackgroundController.instance.imageEnabled = licensed;
        BackgroundController.instance.started = licensed;
        // The scene is refreshed right away only if it has not been refreshed yet and the arena is
        // ready. Otherwise the next onRelease does it, now that the flag is set.
        activity.ratePromptPending = true;
        if (!BackgroundController.instance.animating && activity.bunniesView != null && activity.bunniesView.arenaReady) {
            activity.refreshScene();
        }
        if (!licensed) {
            FragmentManager fragmentManager = activity.getFragmentManager();
            // The tag check keeps repeated results from stacking license dialogs.
            if (fragmentManager.findFragmentByTag("LicenseCheck") == null) {
                ConfirmDialogFragment dialog = new ConfirmDialogFragment();
                String message = "";
                // Reason 256 selects the connect-to-the-internet message, and 16 the not-purchased
                // message. Any other reason shows the dialog with an empty message.
                if (reason == 256) {
                    message = activity.getString(R.string.lvFailedToCheckLicense) + " "
                            + activity.getString(R.string.lvFeaturesDisabled) + "\n\n"
                            + activity.getString(R.string.lvConnectToInternet) + "\n\n"
                            + activity.getString(R.string.lvConnectOnlyOnce);
                } else if (reason == 16) {
                    message = activity.getString(R.string.lvNotPurchasedOnPlayStore) + "\n"
                            + activity.getString(R.string.lvFeaturesDisabled);
                }
                dialog.configure(activity.getString(R.string.lvMessageTitle), message,
                        activity.getString(R.string.lvMessageButtonText), "", "", 0, "");
                dialog.show(fragmentManager, "LicenseCheck");
            }
        }
        // The manager is disposed after each result, so another check needs a new checkAccess call
        // from onCreate.
        LicenseManager.getInstance().dispose();
    }

    static int getDisplayRotation(MainActivity activity) {
        // Returns the default display's Surface.ROTATION_* value, 0 to 3.
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }
}
