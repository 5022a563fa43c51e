/*
 * Node in a tree of UI controllers hosted by an activity: each owns a content view, a
 * ControllerContext and an ordered list of sub-controllers. Attachment spreads from the root
 * through attach and detach, while activity is granted to each child by its parent in activate and
 * withdrawn by deactivate. Activity events enter at the root's public final onActivity methods and
 * go only to active children; keys, Back and menu try the last-added active child first and stop
 * at the first taker. Requests for detach, menu and soft input go up through mParent.
 */
package com.syteria.core.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A piece of UI with its own content view, context (with features) and sub-controllers. Activity
 * events come down the tree from the ManagedApp; a sub-controller is active (gets them) only while
 * its parent activated it. Requests (menu, soft input, detach) go up the tree to the first parent that
 * takes them, ending at the application.
 */
public class Controller implements ControllerParent {
    private final ControllerContext mContext;
    /**
     * Insertion order decides dispatch: later children get keys, Back and menu before earlier
     * ones.
     */
    private final ArrayList<Controller> mSubControllers = new ArrayList<Controller>();
    /**
     * Null for a detached controller; a Controller once this is added as a child, or the
     * application for the root.
     */
    private ControllerParent mParent = null;
    private View mContentView = null;
    /**
     * True while this controller receives activity events; its parent sets it in activate and
     * clears it in deactivate, and the root sets it itself in onActivityCreate.
     */
    private boolean mActive = false;
    /**
     * Once set it stays true, so activate passes firstTime true only on a sub-controller's first
     * activation.
     */
    private boolean mEverActive = false;
    /**
     * Guards attach and detach so repeated calls run onAttachToStub and onDetachFromStub only once
     * per change.
     */
    private boolean mAttached = false;
    /**
     * Runnables queued by runOnActive while inactive; runPendingOnActive runs them in order after
     * activation.
     */
    private final ArrayList<Runnable> mPendingOnActive = new ArrayList<Runnable>();

    public Controller(ManagedContextBase context) {
        // The ControllerContext is built here, before anything else, so getContext is usable from
        // the start, including in the layout constructor.
        mContext = new ControllerContext(context, this);
    }

    /** With its content view inflated from the layout. */
    public Controller(ManagedContextBase context, int layoutId) {
        this(context);
        // Inflates through getContext, already set by this(context), so the layout is created with
        // this controller's context.
        setContentView(layoutId);
    }

    // ---- context ----

    @Override
    public final ManagedContext getContext() {
        return mContext;
    }

    public final Activity getActivity() {
        // The cast requires the base context to be an Activity; any other base throws
        // ClassCastException.
        return (Activity) mContext.getBaseContext();
    }

    public final Resources getResources() {
        return mContext.getResources();
    }

    public final String getString(int resId) {
        return mContext.getString(resId);
    }

    public final String getString(int resId, Object... args) {
        return mContext.getString(resId, args);
    }

    public final android.graphics.drawable.Drawable getDrawable(int resId) {
        return mContext.getResources().getDrawable(resId, mContext.getTheme());
    }

    public final View inflate(int layoutId, android.view.ViewGroup root) {
        return LayoutInflater.from(getContext()).inflate(layoutId, root);
    }

    // ---- content view ----

    public final View getContentView() {
        return mContentView;
    }

    public final void setContentView(View view) {
        mContentView = view;
    }

    public final void setContentView(int layoutId) {
        // Inflated with a null root, so layout params written on the layout's root element are not
        // applied to any parent.
        setContentView(LayoutInflater.from(getContext()).inflate(layoutId, null));
    }

    public final View findViewById(int id) {
        // Returns null, rather than throwing, until a content view is set.
        return mContentView == null ? null : mContentView.findViewById(id);
    }

    // ---- tree ----

    @Override
    public final ControllerParent getParent() {
        return mParent;
    }

    /** The activity takes this controller as its content: the top of the tree. */
    final void attachToActivity(ManagedActivity activity) {
        // The application becomes the root's parent, so the root's requests go to it, and its
        // isStub answer is what onActivityCreate and onActivityDestroy check.
        mParent = (ControllerParent) activity.getApplication();
        attach();
    }

    private void attach() {
        if (!mAttached) {
            mAttached = true;
            onAttachToStub();
            // The parent attaches before its children; the copy keeps the loop working if a
            // child's hook changes this list.
            for (Controller sub : new ArrayList<Controller>(mSubControllers)) {
                sub.attach();
            }
        }
    }

    private void detach() {
        if (mAttached) {
            // Children detach before this controller, the reverse of attach, and mAttached is
            // cleared before onDetachFromStub runs.
            for (Controller sub : new ArrayList<Controller>(mSubControllers)) {
                sub.detach();
            }
            mAttached = false;
            onDetachFromStub();
        }
    }

    public final boolean isAttached() {
        return mAttached;
    }

    public final List<Controller> getSubControllers() {
        // Returns a copy, so changing it leaves the tree unchanged.
        return new ArrayList<Controller>(mSubControllers);
    }

    public final int getSubControllerCount() {
        return mSubControllers.size();
    }

    public final boolean containsDirectly(Controller sub) {
        return mSubControllers.contains(sub);
    }

    /**
     * Searches all descendants depth-first, whereas containsDirectly checks only direct children.
     */
    public final boolean contains(Controller sub) {
        for (Controller each : mSubControllers) {
            if (each == sub || each.contains(sub)) {
                return true;
            }
        }
        return false;
    }

    public final boolean addSubController(Controller sub) {
        // Null or an existing child returns false and changes nothing.
        if (sub == null || mSubControllers.contains(sub)) {
            return false;
        }
        // A child already under another Controller is moved, and removing it there deactivates and
        // detaches it first; a parent that is not a Controller, such as the application, is not
        // told.
        if (sub.mParent instanceof Controller) {
            ((Controller) sub.mParent).removeSubController(sub);
        }
        mSubControllers.add(sub);
        sub.mParent = this;
        // A child added to an attached parent attaches at once, but it stays inactive until
        // activate is called.
        if (mAttached) {
            sub.attach();
        }
        return true;
    }

    public final boolean removeSubController(Controller sub) {
        if (sub == null || !mSubControllers.contains(sub)) {
            return false;
        }
        // Deactivate comes before detach, so onDeactive runs while still attached, and only then
        // is the link cut.
        deactivate(sub);
        sub.detach();
        mSubControllers.remove(sub);
        sub.mParent = null;
        return true;
    }

    // ---- activation ----

    private void runPendingOnActive() {
        // Checks mActive on each pass, so if a runnable deactivates this controller the rest stay
        // queued for the next activation.
        while (mActive && !mPendingOnActive.isEmpty()) {
            mPendingOnActive.remove(0).run();
        }
    }

    public final boolean isActive() {
        return mActive;
    }

    public final void activate(Controller sub) {
        // Only a direct child that is not yet active is handled; any other argument is ignored.
        if (sub != null && mSubControllers.contains(sub) && !sub.mActive) {
            if (!mActive) {
                // an inactive parent's sub-controller becomes active with its parent
                runOnActive(() -> activate(sub));
                return;
            }
            // Active is set before onActive, so runOnActive called inside the hook runs at once,
            // and queued runnables, such as a deferred activate of a grandchild, run right after
            // it.
            sub.mActive = true;
            // For example, activate, deactivate, activate gives onActive(true) and then
            // onActive(false).
            boolean first = !sub.mEverActive;
            sub.mEverActive = true;
            sub.onActive(first);
            sub.runPendingOnActive();
        }
    }

    public final void deactivate(Controller sub) {
        if (sub != null && sub.mActive) {
            // The sub's active children are deactivated first, deepest first, before its own
            // onDeactive; its pending runnables stay queued.
            for (Controller each : new ArrayList<Controller>(sub.mSubControllers)) {
                sub.deactivate(each);
            }
            sub.mActive = false;
            sub.onDeactive();
        }
    }

    /** Detaches this controller from its parent, when the parent agrees. */
    public final boolean requestDetach() {
        // For a Controller parent this reaches onRequestDetach, which by default removes this
        // controller; without a parent it returns false.
        return mParent != null && mParent.requestDetach(this);
    }

    /** Runs r on the main thread after the current message. */
    public final void runLater(Runnable r) {
        com.syteria.core.sys.MainThread.runLater(r);
    }

    /** Runs r now when this controller is active, else once it is activated. */
    public final void runOnActive(Runnable r) {
        // Runs now if already active; otherwise the runnable waits in the queue, in order, for the
        // next activation.
        if (mActive) {
            r.run();
        } else {
            mPendingOnActive.add(r);
        }
    }

    /** Asks the parents to show this controller's menu. */
    public final boolean requestShowMenu() {
        return mParent != null && mParent.requestShowMenu(this);
    }

    public final boolean requestHideMenu() {
        return mParent != null && mParent.requestHideMenu(this);
    }

    /** Asks to leave, as Back would: the parent takes this controller away. */
    public final boolean requestBack() {
        return requestDetach();
    }

    // ---- ControllerParent ----

    @Override
    public boolean isStub() {
        return false;
    }

    @Override
    public int getSoftInputMode(Controller child) {
        // Without a parent the mode is 0; otherwise the parent is asked on this controller's
        // behalf, so the question climbs toward the top.
        return mParent == null ? 0 : mParent.getSoftInputMode(this);
    }

    @Override
    public boolean requestSoftInputMode(Controller child, int softInputMode) {
        return mParent != null && mParent.requestSoftInputMode(this, softInputMode);
    }

    @Override
    public boolean requestShowMenu(Controller child) {
        // The request is forwarded as coming from this controller, not from the child, so each
        // parent sees its own direct child as the requester.
        return mParent != null && mParent.requestShowMenu(this);
    }

    @Override
    public boolean requestHideMenu(Controller child) {
        return mParent != null && mParent.requestHideMenu(this);
    }

    @Override
    public final boolean requestDetach(Controller child) {
        // Final, so every Controller parent routes detach requests through the overridable
        // onRequestDetach.
        return onRequestDetach(child);
    }

    // ---- hooks ----

    protected void onAttachToStub() {
    }

    protected void onDetachFromStub() {
    }

    /**
     * firstTime is true on a sub-controller's first activation, and each time the root activates
     * itself in onActivityCreate.
     */
    protected void onActive(boolean firstTime) {
    }

    protected void onDeactive() {
    }

    /** A sub-controller asks to go; by default it is removed. */
    protected boolean onRequestDetach(Controller sub) {
        // Returns false when sub is not a direct child.
        return removeSubController(sub);
    }

    /** Back was pressed; this controller may take it before its sub-controllers are asked. */
    protected boolean onPreviewBack() {
        return false;
    }

    /** Back was pressed; true if taken. Active sub-controllers are asked first, the last added first. */
    protected boolean onBack() {
        return false;
    }

    protected boolean onShowMenu() {
        return false;
    }

    protected boolean onHideMenu() {
        return false;
    }

    protected boolean onCheckMenuShowing() {
        return false;
    }

    protected boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    protected boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    protected void onActivityCreate(Bundle savedInstanceState) {
    }

    protected void onActivityResume() {
    }

    protected void onActivityPause() {
    }

    protected void onActivityDestroy() {
    }

    protected void onActivityConfigurationChanged(Configuration newConfig) {
    }

    protected void onWindowFocusChanged(boolean hasFocus) {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // ---- dispatch from the application, down the active tree ----

    private List<Controller> activeSubs() {
        // A snapshot of active children in insertion order; dispatch loops walk this copy, so a
        // hook that adds, removes or deactivates a child does not disturb the current pass.
        ArrayList<Controller> subs = new ArrayList<Controller>();
        for (Controller each : mSubControllers) {
            if (each.mActive) {
                subs.add(each);
            }
        }
        return subs;
    }

    public final void onActivityCreate(ManagedActivity activity, Bundle savedInstanceState) {
        // Only a controller whose parent reports isStub true, which no Controller does, activates
        // itself here; sub-controllers wait for their parent's activate. onActive and queued
        // runnables run before onActivityCreate.
        if (!mActive && mParent != null && mParent.isStub()) {
            mActive = true;
            mEverActive = true;
            onActive(true);
            runPendingOnActive();
        }
        // Create, resume, configuration, focus and result call this controller's hook before its
        // children's; pause and destroy go children first.
        onActivityCreate(savedInstanceState);
        for (Controller each : activeSubs()) {
            each.onActivityCreate(activity, savedInstanceState);
        }
    }

    public final void onActivityResume(ManagedActivity activity) {
        onActivityResume();
        for (Controller each : activeSubs()) {
            each.onActivityResume(activity);
        }
    }

    public final void onActivityPause(ManagedActivity activity) {
        // Children pause before the parent, the reverse of resume.
        for (Controller each : activeSubs()) {
            each.onActivityPause(activity);
        }
        onActivityPause();
    }

    public final void onActivityDestroy(ManagedActivity activity) {
        for (Controller each : activeSubs()) {
            each.onActivityDestroy(activity);
        }
        onActivityDestroy();
        // The root then clears its own mActive and calls onDeactive without deactivating its
        // children, and detach recurses through the whole tree.
        if (mParent != null && mParent.isStub()) {
            mActive = false;
            onDeactive();
            detach();
        }
    }

    public final void onActivityConfigurationChanged(ManagedActivity activity, Configuration newConfig) {
        onActivityConfigurationChanged(newConfig);
        for (Controller each : activeSubs()) {
            each.onActivityConfigurationChanged(activity, newConfig);
        }
    }

    public final void onActivityWindowFocusChanged(ManagedActivity activity, boolean hasFocus) {
        onWindowFocusChanged(hasFocus);
        for (Controller each : activeSubs()) {
            each.onActivityWindowFocusChanged(activity, hasFocus);
        }
    }

    public final void onActivityResult(ManagedActivity activity, int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
        for (Controller each : activeSubs()) {
            each.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public final boolean onActivityKeyDown(ManagedActivity activity, int keyCode, KeyEvent event) {
        List<Controller> subs = activeSubs();
        // Walks the active children from the last added down and returns at the first that takes
        // the key, so this controller's onKeyDown runs only if none does. With children A then B
        // active: B's subtree is asked, then A's, then this one.
        for (int i = subs.size() - 1; i >= 0; --i) {
            if (subs.get(i).onActivityKeyDown(activity, keyCode, event)) {
                return true;
            }
        }
        return onKeyDown(keyCode, event);
    }

    public final boolean onActivityKeyUp(ManagedActivity activity, int keyCode, KeyEvent event) {
        List<Controller> subs = activeSubs();
        for (int i = subs.size() - 1; i >= 0; --i) {
            if (subs.get(i).onActivityKeyUp(activity, keyCode, event)) {
                return true;
            }
        }
        return onKeyUp(keyCode, event);
    }

    public final boolean onActivityBackPressed(ManagedActivity activity) {
        // Unlike keys, Back first gives onPreviewBack the chance to take it before any child, then
        // asks children last-added first, then onBack.
        if (onPreviewBack()) {
            return true;
        }
        List<Controller> subs = activeSubs();
        for (int i = subs.size() - 1; i >= 0; --i) {
            if (subs.get(i).onActivityBackPressed(activity)) {
                return true;
            }
        }
        return onBack();
    }

    public final boolean onActivityShowMenu() {
        // Same last-added-first order as keys; only active children see the menu request.
        List<Controller> subs = activeSubs();
        for (int i = subs.size() - 1; i >= 0; --i) {
            if (subs.get(i).onActivityShowMenu()) {
                return true;
            }
        }
        return onShowMenu();
    }

    public final boolean onActivityHideMenu() {
        List<Controller> subs = activeSubs();
        for (int i = subs.size() - 1; i >= 0; --i) {
            if (subs.get(i).onActivityHideMenu()) {
                return true;
            }
        }
        return onHideMenu();
    }
}
