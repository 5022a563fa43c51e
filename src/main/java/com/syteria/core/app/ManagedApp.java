/*
 * Serves as the application-wide hub that each ManagedActivity reports its lifecycle,
 * configuration, input and result callbacks to. Each callback first goes to the registered
 * monitors, then to the activity's content controller when it has one. Lifecycle callbacks also
 * update a shared running state, which is announced to the state listeners. A list of weak
 * references, ordered so the most recently resumed activity is last, tracks live activities
 * without keeping destroyed ones in memory. The class is also the root controller parent and hands
 * feature lookup and registration to one feature set.
 */
package com.syteria.core.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.geometerplus.android.fbreader.FBReaderApplication;

public class ManagedApp extends FBReaderApplication

        implements ManagedContextBase,

        ControllerParent,
        ManagedActivityConfigurationMonitor,
        ManagedActivityLifecycleMonitor,
        ManagedActivityInputMonitor {

    // ================================================================
    //                              Enums
    // ================================================================


    public enum RunningState {
        /**
         * Initial state, and the state set when a destroy leaves no live tracked activity.
         */
        UNDERGROUND,
        /**
         * Set after any activity is created, and after the foreground activity pauses.
         */
        BACKGROUND,
        /**
         * Set whenever an activity resumes.
         */
        FOREGROUND
    }


    // ================================================================
    //                            Interfaces
    // ================================================================


    public interface OnRunningStateChangedListener {
        /**
         * Called only when the state actually changes, with the previous and the new value; for
         * example, a resume while in BACKGROUND delivers BACKGROUND then FOREGROUND.
         */
        void onRunningStateChanged(ManagedApp sender, RunningState last, RunningState current);
    }


    // ================================================================
    //                             Variables
    // ================================================================


    private static ManagedApp mSingleton = null;


    /**
     * Lock that guards only mActivityRefList; the copy-on-write monitor and listener lists need no
     * lock.
     */
    private final Object mSync = new Object();
    /**
     * Weak references let finished activities be garbage collected. Entries whose referent is gone
     * are purged on each resume and destroy. New activities are appended, and a resume moves its
     * activity to the end.
     */
    private final LinkedList<WeakReference<ManagedActivity>> mActivityRefList = new LinkedList<>();
    /**
     * Copy-on-write lists iterate over a snapshot, so a monitor may add or remove monitors while
     * it is being notified without breaking the dispatch loop; addIfAbsent keeps each monitor
     * registered once.
     */
    private final CopyOnWriteArrayList<ManagedActivityLifecycleMonitor> mLifecycleMonitorList = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ManagedActivityConfigurationMonitor> mConfigurationMonitorList = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ManagedActivityInputMonitor> mInputMonitorList = new CopyOnWriteArrayList<>();

    private final CopyOnWriteArrayList<OnRunningStateChangedListener> mOnRunningStateChangedListenerList = new CopyOnWriteArrayList<>();

    private final FeatureSet mFeatureSet = new FeatureSet();


    /**
     * Set on resume and cleared only when that same activity pauses, so a pause from any other
     * activity leaves it unchanged.
     */
    private ManagedActivity mForegroundActivity = null;
    /**
     * Changed only through runningState, so every change reaches the listeners.
     */
    private RunningState mRunningState = RunningState.UNDERGROUND;


    // ================================================================
    //                              Getters
    // ================================================================


    public final ManagedActivity getForegroundActivity() {
        return mForegroundActivity;
    }


    public final RunningState getRunningState() {
        return mRunningState;
    }


    /**
     * Returns the last live entry in list order. Resume moves its activity to the end, so with A
     * created and then B resumed, B is returned while it lives.
     */
    public final ManagedActivity getTopActivity() {
        synchronized (mSync) {
            // Walks backwards from the end so the most recently resumed live activity is found
            // first, skipping cleared references.
            for (ListIterator<WeakReference<ManagedActivity>> each = mActivityRefList.listIterator(mActivityRefList.size()); each.hasPrevious(); ) {
                ManagedActivity activity = each.previous().get();

                if (activity != null) {
                    return activity;
                }
            }
        }

        return null;
    }


    public final boolean hasAliveActivity() {
        return getTopActivity() != null;
    }


    // ================================================================
    //                          Event Listeners
    // ================================================================


    public final void addActivityLifecycleMonitor(ManagedActivityLifecycleMonitor monitor) {
        assert (monitor != null);

        mLifecycleMonitorList.addIfAbsent(monitor);
    }


    public final void removeActivityLifecycleMonitor(ManagedActivityLifecycleMonitor monitor) {
        assert (monitor != null);

        mLifecycleMonitorList.remove(monitor);
    }


    public final void addActivityConfigurationMonitor(ManagedActivityConfigurationMonitor monitor) {
        assert (monitor != null);

        mConfigurationMonitorList.addIfAbsent(monitor);
    }


    public final void removeActivityConfigurationMonitor(ManagedActivityConfigurationMonitor monitor) {
        assert (monitor != null);

        mConfigurationMonitorList.remove(monitor);
    }

    public final void addActivityInputMonitor(ManagedActivityInputMonitor monitor) {
        assert (monitor != null);

        mInputMonitorList.addIfAbsent(monitor);
    }


    public final void removeActivityInputMonitor(ManagedActivityInputMonitor monitor) {
        assert (monitor != null);

        mInputMonitorList.remove(monitor);
    }


    public final void addOnRunningStateChangedListener(OnRunningStateChangedListener listener) {
        assert (listener != null);

        mOnRunningStateChangedListenerList.addIfAbsent(listener);
    }


    public final void removeOnRunningStateChangedListener(OnRunningStateChangedListener listener) {
        // Removing a listener that was never added changes nothing.
        mOnRunningStateChangedListenerList.remove(listener);
    }


    // ================================================================
    //                            Constructors
    // ================================================================


    protected ManagedApp() {

        // Each constructed instance overwrites the static reference, so get() returns the most
        // recently constructed app, or null before any exists.
        mSingleton = this;
    }


    public static ManagedApp get() {
        return mSingleton;
    }


    // ================================================================
    //                          Activity Result
    // ================================================================


    public final void onActivityResult(ManagedActivity activity, int requestCode, int resultCode, Intent data) {
        assert (activity != null);

        // Activity results go only to the content controller; monitors are not notified.
        if (activity.getContentController() != null) {
            activity.getContentController().onActivityResult(activity, requestCode, resultCode, data);
        }
    }


    // ================================================================
    //                          Parent Requests
    // ================================================================


    public boolean requestShowMenu(Controller sub) {
        // Hands the request back to the requesting controller and returns its answer;
        // requestHideMenu does the same for hiding.
        return sub.onActivityShowMenu();
    }


    public boolean requestHideMenu(Controller sub) {
        return sub.onActivityHideMenu();
    }


    public boolean requestSoftInputMode(Controller sub, int softInputMode) {
        // Applies the mode directly to the window of the controller's activity and always reports
        // success; getSoftInputMode reads the same window attribute back.
        sub.getActivity().getWindow().setSoftInputMode(softInputMode);

        return true;
    }


    public boolean requestDetach(@SuppressWarnings("unused") Controller sub) {
        // Always refuses, so a controller cannot detach itself from the app.
        return false;
    }


    public int getSoftInputMode(Controller sub) {
        return sub.getActivity().getWindow().getAttributes().softInputMode;
    }


    // ================================================================
    //                            Feature
    // ================================================================


    @SuppressWarnings("unchecked")
    public <T> T queryFeature(Class<T> featureClass) {
        // A null class yields null without consulting the feature set.
        if (featureClass == null) {
            return null;
        } else {
            // The raw cast lets the generic class be passed to the feature set, and the result is
            // cast back to T unchecked.
            return (T) mFeatureSet.queryFeature((Class) featureClass);
        }
    }


    public boolean registerGlobalFeature(Feature feature) {
        // Global and non-global registration both go to the same feature set here, so the two
        // register and unregister pairs behave the same at the app level.
        return mFeatureSet.registerFeature(feature);
    }


    public boolean unregisterGlobalFeature(Feature feature) {
        return mFeatureSet.unregisterFeature(feature);
    }


    public boolean registerFeature(Feature feature) {
        return mFeatureSet.registerFeature(feature);
    }


    public boolean unregisterFeature(Feature feature) {
        return mFeatureSet.unregisterFeature(feature);
    }


    // ================================================================
    //                      Activity Life Cycle
    // ================================================================


    public final void onActivityCreate(ManagedActivity activity, Bundle savedInstanceState) {
        assert (activity != null);

        synchronized (mSync) {
            // Appended at the end, so a newly created activity is top until another one resumes.
            mActivityRefList.add(new WeakReference<>(activity));
        }

        // Monitors are notified before the running state changes and before the content
        // controller, so monitor code runs before the activity's own controller code.
        for (ManagedActivityLifecycleMonitor each : mLifecycleMonitorList) {
            each.onActivityCreate(activity, savedInstanceState);
        }

        // New activity, to be in the background.
        runningState(RunningState.BACKGROUND);

        if (activity.getContentController() != null) {
            activity.getContentController().onActivityCreate(activity, savedInstanceState);
        }
    }


    public final void onActivityPause(ManagedActivity activity) {
        assert (activity != null);

        // Only the foreground activity clears the field. For example, if B resumed before A
        // paused, A's pause keeps B as foreground and the state stays FOREGROUND.
        if (mForegroundActivity == activity) {
            mForegroundActivity = null;
        }

        for (ManagedActivityLifecycleMonitor each : mLifecycleMonitorList) {
            each.onActivityPause(activity);
        }

        if (mForegroundActivity == null) {
            runningState(RunningState.BACKGROUND);
        }

        if (activity.getContentController() != null) {
            activity.getContentController().onActivityPause(activity);
        }
    }


    public final void onActivityResume(ManagedActivity activity) {
        assert (activity != null);

        mForegroundActivity = activity;

        synchronized (mSync) {
            // Removes both cleared references and any earlier entry for this activity, then
            // appends it again. With list [A, B], resuming A gives [B, A], and no activity appears
            // twice.
            for (ListIterator<WeakReference<ManagedActivity>> each = mActivityRefList.listIterator(); each.hasNext(); ) {
                ManagedActivity eachActivity = each.next().get();

                if (eachActivity == null || eachActivity == activity) {
                    each.remove();
                }
            }

            mActivityRefList.add(new WeakReference<> (activity));
        }

        // Monitors run before the state becomes FOREGROUND, so inside their onActivityResume
        // getForegroundActivity already returns this activity while getRunningState still returns
        // the previous state.
        for (ManagedActivityLifecycleMonitor each : mLifecycleMonitorList) {
            each.onActivityResume(activity);
        }

        // Foreground activity, touchable to user.
        runningState(RunningState.FOREGROUND);

        if (activity.getContentController() != null) {
            activity.getContentController().onActivityResume(activity);
        }
    }


    public final void onActivityDestroy(ManagedActivity activity) {
        assert (activity != null);

        synchronized (mSync) {
            // Same purge as on resume but without adding the activity back, so dead references do
            // not keep the list non-empty.
            for (ListIterator<WeakReference<ManagedActivity>> each = mActivityRefList.listIterator(); each.hasNext(); ) {
                ManagedActivity eachActivity = each.next().get();

                if (eachActivity == null || eachActivity == activity) {
                    each.remove();
                }
            }
        }

        for (ManagedActivityLifecycleMonitor each : mLifecycleMonitorList) {
            each.onActivityDestroy(activity);
        }

        // Because cleared references were just purged, the list is empty exactly when no tracked
        // activity is still alive.
        if (mActivityRefList.isEmpty()) {
            // No more activity. Not in the background any more.
            runningState(RunningState.UNDERGROUND);
        }

        // The controller is told last, after the monitors and any state change.
        if (activity.getContentController() != null) {
            activity.getContentController().onActivityDestroy(activity);
        }
    }


    // ================================================================
    //                              Configuration
    // ================================================================


    public void onActivityConfigurationChanged(ManagedActivity activity, Configuration newConfig) {
        assert (activity != null);

        // Configuration changes touch neither the running state nor the activity list.
        for (ManagedActivityConfigurationMonitor each : mConfigurationMonitorList) {
            each.onActivityConfigurationChanged(activity, newConfig);
        }

        if (activity.getContentController() != null) {
            activity.getContentController().onActivityConfigurationChanged(activity, newConfig);
        }
    }


    // ================================================================
    //                              Input
    // ================================================================


    public void onActivityWindowFocusChanged(ManagedActivity activity, boolean hasFocus) {
        assert (activity != null);

        for (ManagedActivityInputMonitor each : mInputMonitorList) {
            each.onActivityWindowFocusChanged(activity, hasFocus);
        }

        if (activity.getContentController() != null) {
            activity.getContentController().onActivityWindowFocusChanged(activity, hasFocus);
        }
    }


    public boolean onActivityKeyDown(ManagedActivity activity, int keyCode, KeyEvent event) {
        assert (activity != null);

        // Monitors are asked in registration order, and the first one returning true consumes the
        // key; later monitors and the content controller then never see it.
        for (ManagedActivityInputMonitor each : mInputMonitorList) {
            if (each.onActivityKeyDown(activity, keyCode, event)) {
                return true;
            }
        }

        if (activity.getContentController() != null) {
            // If no monitor consumed the key, the controller's answer decides whether it counts as
            // handled; with no controller it is unhandled.
            return activity.getContentController().onActivityKeyDown(activity, keyCode, event);
        }

        return false;
    }


    public boolean onActivityKeyUp(ManagedActivity activity, int keyCode, KeyEvent event) {
        // Same first-match dispatch as key down, applied to key releases.
        for (ManagedActivityInputMonitor each : mInputMonitorList) {
            if (each.onActivityKeyUp(activity, keyCode, event)) {
                return true;
            }
        }

        if (activity.getContentController() != null) {
            return activity.getContentController().onActivityKeyUp(activity, keyCode, event);
        }

        return false;
    }


    public boolean onActivityBackPressed(ManagedActivity activity) {
        // Back presses follow the same chain: monitors first, then the content controller, and
        // false when neither handles it.
        for (ManagedActivityInputMonitor each : mInputMonitorList) {
            if (each.onActivityBackPressed(activity)) {
                return true;
            }
        }

        if (activity.getContentController() != null) {
            return activity.getContentController().onActivityBackPressed(activity);
        }

        return false;
    }


    // ================================================================
    //                             Internals
    // ================================================================


    private void runningState(RunningState state) {
        // A request for the current state is ignored, so two creates in a row notify listeners
        // only once.
        if (mRunningState != state) {
            RunningState oldState = mRunningState;
            mRunningState = state;

            // Listeners run synchronously after the field is updated, so getRunningState inside a
            // listener already returns the new state.
            for (OnRunningStateChangedListener each : mOnRunningStateChangedListenerList) {
                each.onRunningStateChanged(this, oldState, mRunningState);
            }
        }
    }


    // ================================================================
    //                             Overrides
    // ================================================================


    @Override public final boolean isStub() {
        return true;
    }


    @Override public final ManagedContextBase getContext() {
        return this;
    }


    @Override public final ControllerParent getParent() {
        // Returns null, making the app the root of the controller parent chain.
        return null;
    }


}
