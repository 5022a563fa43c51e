/*
 * Passes lifecycle, configuration, focus, activity results, key and back events on to the
 * ManagedApp returned by getApplication. For input, the app is asked first, and the framework
 * default runs only if the app does not consume the event. Feature lookups try this activity's own
 * FeatureSet and then fall back to the app, while global registrations go straight to the app. The
 * screen timeout keeps FLAG_KEEP_SCREEN_ON set and posts a delayed runnable that clears it, and
 * each user interaction re-arms that runnable. The accelerometer listener runs from
 * registSensorListener until unRegistSensorListener or onDestroy.
 */
package com.syteria.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.WindowManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An activity whose content is a Controller tree. It reports its lifecycle, configuration and input
 * to the ManagedApp (which hands them on to the content controller), keeps its own features, and
 * owns the screen brightness, screen timeout and rotation sensor settings of the reader.
 */
public class ManagedActivity extends Activity implements ManagedContextBase {

    /**
     * The rotation passed in is one of the Surface.ROTATION_* constants worked out from the
     * accelerometer's x and y readings.
     */
    public interface OnScreenRotationChangedListener {
        void onScreenRotationChanged(int rotation);
    }

    private final FeatureSet mFeatureSet = new FeatureSet();
    /**
     * Iteration works on a snapshot, so a listener can add or remove listeners while a rotation is
     * being dispatched without breaking the loop.
     */
    private final CopyOnWriteArrayList<OnScreenRotationChangedListener> mRotationListeners =
            new CopyOnWriteArrayList<OnScreenRotationChangedListener>();
    private Controller mContentController = null;
    /**
     * -1 stands for "follow the system". Only values above 0 keep the screen on and arm the timer.
     */
    private int mScreenTimeout = -1;
    private BrightnessMode mScreenBrightnessMode = BrightnessMode.SYSTEM;
    /**
     * Used only while mScreenBrightnessMode is MANUAL. The same holds for mKeyboardBrightness and
     * its mode.
     */
    private float mScreenBrightness = 0.5f;
    private BrightnessMode mKeyboardBrightnessMode = BrightnessMode.SYSTEM;
    private float mKeyboardBrightness = 0.5f;
    /**
     * Non-null exactly while a listener is registered, so it also serves as the registered flag.
     */
    private SensorEventListener mSensorListener = null;
    /**
     * Last rotation reported to listeners. Because it starts at ROTATION_0, a first reading of
     * ROTATION_0 notifies no one.
     */
    private int mRotation = Surface.ROTATION_0;
    private final Handler mHandler = new Handler();
    private final Runnable mScreenTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Once the flag is cleared, the system's own screen timeout takes over again.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    };

    public final Controller getContentController() {
        return mContentController;
    }

    /** Sets the controller whose view fills this activity. */
    public final void setContentController(Controller controller) {
        // A null controller is stored, but the current content view is left as it is.
        mContentController = controller;
        if (controller != null) {
            // The controller is attached before its content view is read and installed.
            controller.attachToActivity(this);
            setContentView(controller.getContentView());
        }
    }

    private ManagedApp app() {
        // Throws ClassCastException if the application object is not a ManagedApp.
        return (ManagedApp) getApplication();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app().onActivityCreate(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        app().onActivityResume(this);
    }

    @Override
    protected void onPause() {
        // The app hears of the pause before the framework pauses, which mirrors onResume, where
        // the app is told after super.
        app().onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The sensor listener and any pending timeout runnable are stopped before destruction, so
        // neither runs against a finished activity.
        unRegistSensorListener();
        mHandler.removeCallbacks(mScreenTimeoutRunnable);
        app().onActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        app().onActivityConfigurationChanged(this, newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        app().onActivityWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        app().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Short-circuit: super.onKeyDown runs only when the app returns false. onKeyUp below
        // follows the same rule.
        return app().onActivityKeyDown(this, keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return app().onActivityKeyUp(this, keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (!app().onActivityBackPressed(this)) {
            super.onBackPressed();
        }
    }

    public boolean requestShowMenu() {
        // With no content controller this returns false without asking the app.
        return mContentController != null && app().requestShowMenu(mContentController);
    }

    public boolean requestHideMenu() {
        return mContentController != null && app().requestHideMenu(mContentController);
    }

    // ---- features ----

    @Override
    @SuppressWarnings("unchecked")
    public <T> T queryFeature(Class<T> featureClass) {
        T feature = null;
        // A class that is not a Feature skips the local set but is still passed on to the app.
        if (featureClass != null && Feature.class.isAssignableFrom(featureClass)) {
            feature = (T) mFeatureSet.queryFeature((Class<? extends Feature>) featureClass);
        }
        // A local hit wins. For example, a feature registered both here and globally resolves to
        // the local one.
        return feature != null ? feature : app().queryFeature(featureClass);
    }

    @Override
    public boolean registerGlobalFeature(Feature feature) {
        return app().registerGlobalFeature(feature);
    }

    @Override
    public boolean unregisterGlobalFeature(Feature feature) {
        return app().unregisterGlobalFeature(feature);
    }

    @Override
    public boolean registerFeature(Feature feature) {
        return mFeatureSet.registerFeature(feature);
    }

    @Override
    public boolean unregisterFeature(Feature feature) {
        return mFeatureSet.unregisterFeature(feature);
    }

    // ---- screen ----

    public int getScreenTimeout() {
        return mScreenTimeout;
    }

    /**
     * Milliseconds the screen stays on after the last user interaction; 0 or less follows the
     * system.
     */
    public void setScreenTimeout(int screenTimeout) {
        mScreenTimeout = screenTimeout;
        // Any pending clear is dropped first, so at most one timer is ever queued.
        mHandler.removeCallbacks(mScreenTimeoutRunnable);
        if (screenTimeout > 0) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // For example, with 30000 the screen stays on and the flag is cleared 30 seconds
            // later, unless an interaction re-arms the timer first.
            mHandler.postDelayed(mScreenTimeoutRunnable, screenTimeout);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each touch or key restarts the countdown by running setScreenTimeout again with the same
        // value.
        if (mScreenTimeout > 0) {
            setScreenTimeout(mScreenTimeout);
        }
    }

    public BrightnessMode getScreenBrightnessMode() {
        return mScreenBrightnessMode;
    }

    public void setScreenBrightnessMode(BrightnessMode mode) {
        mScreenBrightnessMode = mode;
        applyBrightness();
    }

    public float getScreenBrightness() {
        return mScreenBrightness;
    }

    public void setScreenBrightness(float brightness) {
        mScreenBrightness = brightness;
        applyBrightness();
    }

    public BrightnessMode getKeyboardBrightnessMode() {
        return mKeyboardBrightnessMode;
    }

    public void setKeyboardBrightnessMode(BrightnessMode mode) {
        mKeyboardBrightnessMode = mode;
        applyBrightness();
    }

    public float getKeyboardBrightness() {
        return mKeyboardBrightness;
    }

    public void setKeyboardBrightness(float brightness) {
        mKeyboardBrightness = brightness;
        applyBrightness();
    }

    private void applyBrightness() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE hands the level back to the system. The manual value is used
        // only in MANUAL mode.
        lp.screenBrightness = mScreenBrightnessMode == BrightnessMode.MANUAL ? mScreenBrightness
                : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        lp.buttonBrightness = mKeyboardBrightnessMode == BrightnessMode.MANUAL ? mKeyboardBrightness
                : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        // Writing the attributes back is what applies both brightness values to the window.
        getWindow().setAttributes(lp);
    }

    // ---- rotation ----

    public void addOnScreenRotationChangedListener(OnScreenRotationChangedListener listener) {
        // Adding the same listener twice has no effect, so it is never notified twice.
        mRotationListeners.addIfAbsent(listener);
    }

    public void removeOnScreenRotationChangedListener(OnScreenRotationChangedListener listener) {
        mRotationListeners.remove(listener);
    }

    /** Listens to the accelerometer and tells the rotation listeners when the device turns. */
    public void registSensorListener() {
        // Prevents a second call from registering a second listener.
        if (mSensorListener != null) {
            return;
        }
        SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // If there is no sensor service or no accelerometer, this returns quietly and
        // mSensorListener stays null.
        Sensor sensor = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            return;
        }
        mSensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                float x = event.values[0];
                float y = event.values[1];
                // The larger axis wins, and a tie goes to the y branch. For example, x=9.8, y=0.3
                // gives ROTATION_90, and x=0.2, y=-9.6 gives ROTATION_180.
                int rotation = Math.abs(x) > Math.abs(y)
                        ? (x > 0 ? Surface.ROTATION_90 : Surface.ROTATION_270)
                        : (y > 0 ? Surface.ROTATION_0 : Surface.ROTATION_180);
                // Listeners hear only about changes, not about every sensor sample.
                if (rotation != mRotation) {
                    mRotation = rotation;
                    for (OnScreenRotationChangedListener each : mRotationListeners) {
                        each.onScreenRotationChanged(rotation);
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor s, int accuracy) {
            }
        };
        sm.registerListener(mSensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void unRegistSensorListener() {
        // Does nothing when no listener is registered. Setting the field to null lets
        // registSensorListener register again later.
        if (mSensorListener != null) {
            ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(mSensorListener);
            mSensorListener = null;
        }
    }
}
