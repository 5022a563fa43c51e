/*
 * Hosts the reader screen: it starts from the launch intent, opens one book at a time in a reading
 * controller, and tears that controller down when the reader goes home or back. The book path
 * comes from the intent once the first layout is done and the app is ready; openBook checks the
 * file, builds the reading controller and queues its activation through pendSwitch. Page and popup
 * requests, navigation links and header lookups all go to that reading controller, which is also
 * the only active scene. System bar state is kept in mShowSystemBar and reapplied to the window
 * whenever focus returns. Brightness and screen timeout calls are passed to the hosting
 * ManagedActivity.
 */
package com.syteria.reader;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.syteria.core.app.BrightnessMode;
import com.syteria.core.app.Controller;
import com.syteria.core.app.ManagedActivity;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.core.sys.CurrentThread;
import com.syteria.core.ui.IdleRunnable;
import com.syteria.core.ui.UiUtils;
import com.syteria.reader.domain.bookshelf.Book;
import com.syteria.reader.domain.bookshelf.BookFormat;
import com.syteria.reader.domain.bookshelf.BookType;
import com.syteria.reader.domain.bookshelf.Bookshelf;
import com.syteria.reader.domain.document.Anchor;
import com.syteria.reader.ui.MainFrameView;
import com.syteria.reader.ui.ReaderTheme;
import com.syteria.reader.ui.SceneController;
import com.syteria.reader.ui.general.LinearPagesController;
import com.syteria.reader.ui.general.PicView;
import com.syteria.reader.ui.reading.EpubController;
import com.syteria.reader.ui.reading.ReadingController;
import com.syteria.reader.ui.reading.SplashController;
import com.syteria.readercore.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;

class ReaderController extends LinearPagesController implements ReaderFeature {

    public static final int ORIENTATION_UNKNOWN = -1;
    private static final int _DATA_X = 0;
    private static final int _DATA_Y = 1;
    private static final int _DATA_Z = 2;


    /**
     * Theme values for reading pages: no status bar height is reserved, and the surfing bar is 60
     * dp converted to pixels for the current context.
     */
    private class ReaderThemeImpl implements ReaderTheme {

        @Override
        public int getSystemStatusBarHeight() {
            return 0;
        }

        @Override
        public int getSurfingBarHeight() {
            return UiUtils.dip2px(getContext(), 60);
        }
    }

    /**
     * One step in the serialized switch queue. An implementation must call onFinish when it is
     * done: pendSwitch clears mRunningSwitch only in that callback, so a switch that never calls
     * it leaves every later switch waiting in the queue.
     */
    private interface Switcher {

        void doSwitch(Runnable onFinish);
    }

    /**
     * FIFO of switches that were requested while another switch was running; pendSwitch appends
     * here and the finishing switch takes the head.
     */
    final LinkedList<Runnable> mPendingSwitchList = new LinkedList<Runnable>();
    /**
     * Switch now in progress, or null when idle; pendSwitch sets and clears it.
     */
    Runnable mRunningSwitch = null;

    /**
     * One Toast reused by prompt, so quick prompts replace the shown text instead of stacking.
     */
    private Toast mToast = null;

    /**
     * Bar state the user last asked for; reapplied on focus gain and by the visibility listener.
     */
    private boolean mShowSystemBar = true;
    private boolean mHasFocus = false;

    private SensorEventListener mSensorListener;

    /**
     * Root view of this controller; each reading controller's content view is added to it and
     * removed from it on teardown.
     */
    private final MainFrameView mMainFrameView;

    private boolean mExitOnBack = false;

    private final Set<OnSidePagesChangedListener> mSidePagesChangedListeners = new HashSet<OnSidePagesChangedListener>();

    private SplashController mSplashController;

    private ReadingController mReadingController = null;

    private final ReaderTheme mTheme = new ReaderThemeImpl();

    /**
     * Registers this controller as a global feature, which onDetachFromStub undoes, and installs a
     * fresh MainFrameView as the content view.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ReaderController(ManagedContextBase context) {
        super(context);
        getContext().registerGlobalFeature(this);
        mMainFrameView = new MainFrameView(getContext());
        setContentView(mMainFrameView);
    }

    /**
     * Activates the current scene before delegating, so the page goes into a live controller. The
     * scene's result goes through notifySidePagesChanged, so listeners hear only about pushes the
     * scene accepted. The other push variants below follow the same three steps.
     */
    @Override
    public boolean pushPage(Controller page) {

        final SceneController scene = activeScene();

        activate(scene);

        return notifySidePagesChanged(scene.pushPage(page));
    }

    @Override
    public boolean pushPageSmoothly(Controller page, Runnable onFinish) {

        final SceneController scene = activeScene();

        activate(scene);

        return notifySidePagesChanged(scene.pushPageSmoothly(page, onFinish));
    }

    @Override
    public boolean pushHalfPage(Controller page) {

        final SceneController scene = activeScene();

        activate(scene);

        return notifySidePagesChanged(scene.pushHalfPage(page));
    }

    @Override
    public boolean pushHalfPageSmoothly(Controller page, Runnable onFinish) {

        final SceneController scene = activeScene();

        activate(scene);

        return notifySidePagesChanged(scene.pushHalfPageSmoothly(page, onFinish));
    }

    @Override
    public boolean pushFloatingPage(Controller page) {

        final SceneController scene = activeScene();

        activate(scene);

        return notifySidePagesChanged(scene.pushFloatingPage(page));
    }

    @Override
    public boolean pushFloatingPageSmoothly(Controller page, Runnable onFinish) {

        final SceneController scene = activeScene();

        activate(scene);

        return notifySidePagesChanged(scene.pushFloatingPageSmoothly(page, onFinish));
    }

    /**
     * Popups use the same activate-then-delegate path, but they are not side pages, so listeners
     * are not notified.
     */
    @Override
    public boolean showPopup(Controller popup) {

        final SceneController scene = activeScene();

        activate(scene);

        return scene.showPopup(popup);
    }

    @Override
    public boolean showPopupSmoothly(Controller popup, Runnable onFinish) {

        final SceneController scene = activeScene();

        activate(scene);

        return scene.showPopupSmoothly(popup, onFinish);
    }

    @Override
    public boolean navigateSmoothly(String uri) {
        return navigate(uri, null, true, null);
    }

    @Override
    public boolean navigateSmoothly(String uri, Runnable onFinish) {
        return navigate(uri, null, true, onFinish);
    }

    @Override
    public boolean navigate(String uri, Object params, boolean flip, Runnable onFinish) {

        uri = uri.toLowerCase(Locale.US);


        if (uri.startsWith("mibenex-reader://") && uri.length() > "mibenex-reader://".length()) {

            uri = uri.substring("mibenex-reader://".length());

            // This else belongs to the "reading/" test, so every non-reading path under the scheme
            // leaves the reader.
            if (uri.startsWith("reading/") && uri.length() > "reading/".length()) {
                if (mReadingController != null) {
                    uri = uri.substring("reading/".length());
                    mReadingController.navigate(uri, params, flip, onFinish);
                }
            } else {
                goHome(null);
            }
        }

        return false;
    }

    @Override
    public ReaderTheme getTheme() {
        return mTheme;
    }

    @Override
    public int getScreenTimeout() {
        return getDkActivity().getScreenTimeout();
    }

    @Override
    public void setScreenTimeout(int screenTimeout) {
        getDkActivity().setScreenTimeout(screenTimeout);
    }

    @Override
    public BrightnessMode getScreenBrightnessMode() {
        return getDkActivity().getScreenBrightnessMode();
    }

    @Override
    public void setScreenBrightnessMode(BrightnessMode mode) {
        getDkActivity().setScreenBrightnessMode(mode);
    }

    /**
     * Returns a new array on each call, so callers may change it without affecting later calls.
     */
    @Override
    public float[] getScreenBrightnessRange() {
        return new float[] { 0.02f, 1 };
    }

    @Override
    public float getScreenBrightness() {
        return getDkActivity().getScreenBrightness();
    }

    @Override
    public void setScreenBrightness(float screenBrightness) {
        getDkActivity().setScreenBrightness(screenBrightness);
    }

    @Override
    public BrightnessMode getKeyboardBrightnessMode() {
        return getDkActivity().getKeyboardBrightnessMode();
    }

    @Override
    public void setKeyboardBrightnessMode(BrightnessMode mode) {
        getDkActivity().setKeyboardBrightnessMode(mode);
    }

    @Override
    public float getKeyboardBrightness() {
        return getDkActivity().getKeyboardBrightness();
    }

    @Override
    public void setKeyboardBrightness(float keyboardBrightness) {
        getDkActivity().setKeyboardBrightness(keyboardBrightness);
    }

    @Override
    public void setNightMode(boolean nightMode) {
    }

    /**
     * activeScene is either the reading controller or null, so a header background exists only
     * while a book is open.
     */
    @Override
    public Drawable getHeaderBackground() {
        final SceneController activeScene = activeScene();
        if (activeScene != null && activeScene == mReadingController) {
            return mReadingController.getHeaderBackground();
        } else {
            return null;
        }
    }

    @Override
    public Book getReadingBook() {
        return mReadingController != null ? mReadingController.getReadingBook() : null;
    }

    /**
     * Acts only on a change from hidden to shown; hideSystemBar, by contrast, reapplies its flags
     * on every call.
     */
    @Override
    public void showSystemBar() {
        if (!mShowSystemBar) {

            mShowSystemBar = true;

            doShowSystemBar();
        }
    }

    @Override
    public void hideSystemBar() {

        mShowSystemBar = false;

        doHideSystemBar();
    }

    /**
     * True when the active scene holds at least one pushed page.
     */
    @Override
    public boolean hasSidePageShowing() {
        final SceneController scene = activeScene();
        return scene.getPageCount() > 0;
    }

    @Override
    public void addSidePagesChangedListener(OnSidePagesChangedListener listener) {
        if (listener != null) {
            mSidePagesChangedListeners.add(listener);
        }
    }

    @Override
    public void removeSidePagesChangedListener(OnSidePagesChangedListener listener) {
        if (listener != null) {
            mSidePagesChangedListeners.remove(listener);
        }
    }

    /**
     * Iterates over a copy of the listener set, so a listener may add or remove listeners during
     * its callback without breaking the loop. Returns its argument unchanged, so callers can wrap
     * a push result in one expression.
     */
    private boolean notifySidePagesChanged(boolean changed) {
        if (changed) {
            for (OnSidePagesChangedListener listener : new ArrayList<OnSidePagesChangedListener>(mSidePagesChangedListeners)) {
                listener.onSidePagesChanged();
            }
        }
        return changed;
    }

    @Override
    public void prompt(String message) {
        if (mToast == null) {
            mToast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        }
        mToast.setText(message);
        mToast.show();
    }


    /**
     * Shortcut with no anchor and no cover view, so mCoverView is set to null on this path.
     */
    @Override
    public void openBook(Book book) {

        openBook(book, null);
    }

    /**
     * Cover view passed in by the caller of openBook; the cover animations read its size, location
     * and drawing cache.
     */
    private PicView mCoverView = null;

    /**
     * Checks run in order: storage mounted, non-null book, file present, and a non-empty file
     * unless the book is SERIAL. Each failure calls goHome, which finishes the activity, and most
     * failures also show a prompt. If the same Book object is already open, only the anchor jump
     * runs. Otherwise a new reading controller is built, attached and queued for activation.
     */
    @Override
    public void openBook(final Book book, Anchor initialAnchor, PicView coverView) {
        if (!ReaderEnv.get().isExternalStorageMounted()) {
            goHome(null);
            prompt(getString(R.string.general__shared__sd_card_unmounted));
        } else if (book == null) {
            goHome(null);
        } else if (!book.fileExists()) {
            goHome(null);
            prompt(getString(R.string.general__shared__invaild_book));
        } else {
            File bookFile = new File(book.getBookPath());
            if (book.getBookType() != BookType.SERIAL && bookFile.length() == 0) {
                goHome(null);
                prompt(getString(R.string.empty_books));
            } else if (getReadingBook() == book) {
                if (initialAnchor != null) {
                    mReadingController.getReadingFeature().gotoPage(initialAnchor);
                }
            } else {
                mCoverView = coverView;

                Bookshelf.get().closeBook(book);

                // Precondition: any earlier reading controller has already been torn down. Java
                // asserts do not run unless assertions are enabled, so this check and the one in
                // the default branch cost nothing by default, and unknown formats still reach
                // goHome and the prompt.
                assert (mReadingController == null);

                final BookFormat bookFormat = book.getBookFormat();

                switch (bookFormat) {

                    case EPUB:

                        mReadingController = new EpubController(getContext(), book, initialAnchor);

                        break;
                    // TXT books are opened with the same EpubController class as EPUB.
                    case TXT:
                        mReadingController = new EpubController(getContext(), book, initialAnchor);
                        break;

                    default:
                    {
                        assert (false);

                        goHome(null);
                        prompt(getString(R.string.general__shared__unkown_book_format));

                        return;
                    }
                }

                // The controller is registered as a sub-controller and its view is attached before
                // the switch activates it.
                addSubController(mReadingController);
                mMainFrameView.addView(mReadingController.getContentView());
                assert (mReadingController != null);
                switchToReading();
            }
        }
    }

    @Override
    public void openBook(final Book book, Anchor initialAnchor) {

        openBook(book, initialAnchor, null);
    }

    /**
     * Asks the reading controller to stop parsing and quit, with teardown in the quit callback:
     * deactivate, close, detach view, unregister, clear the field. The activity finish below does
     * not wait for that callback.
     */
    @Override
    public void goHome(Runnable doFinish) {

        if (mReadingController != null) {
            mReadingController.setStopParsingFlag();
            mReadingController.quit(new Runnable() {

                @Override
                public void run() {
                    deactivate(mReadingController);
                    mReadingController.close();
                    mMainFrameView.removeView(mReadingController.getContentView());
                    removeSubController(mReadingController);
                    mReadingController = null;
                }
            });
        }

        getActivity().finish();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onActive(final boolean isFirstActive) {

        // Runs only on the first activation. The intent is handled after three gates: the content
        // view has been laid out, the controller is active again, and QzReader reports it is
        // ready.
        if (isFirstActive) {
            UiUtils.runAfterLayout(getContentView(), new Runnable() {
                @Override
                public void run() {
                    // 主界面加入viewTree并且生效后才会执行到此
                    runOnActive(new Runnable() {
                        @Override
                        public void run() {
                            QzReader.get().runWhenReady(new Runnable() {

                                @Override
                                public void run() {

                                    handleIntent();
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Watches decor visibility changes reported by the system. When the reported value differs
     * from the decor's current flags, the preferred bar state is reapplied on the next idle pass,
     * and only while the window has focus.
     */
    @SuppressLint("NewApi")
    private void monitorSystemUiVisibilityChange() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                @Override
                @SuppressLint("NewApi")
                public void onSystemUiVisibilityChange(int visibility) {

                    if (visibility != getActivity().getWindow().getDecorView().getSystemUiVisibility()) {
                        CurrentThread.runOnIdle(new IdleRunnable() {

                            @Override
                            public boolean idleRun() {

                                if (mHasFocus) {
                                    if (mShowSystemBar) {
                                        doShowSystemBar();
                                    } else {
                                        doHideSystemBar();
                                    }
                                }

                                return false;
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Removes the listener set by monitorSystemUiVisibilityChange so the decor view stops calling
     * back into this controller; called on detach.
     */
    @SuppressLint("NewApi")
    private void giveUpMonitoringSystemUiVisibilityChange() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        }
    }

    /**
     * Same teardown as goHome, without finishing the activity here. Returning false leaves the
     * back event unconsumed, so the caller's default handling still runs.
     */
    @Override
    protected boolean onBack() {

        if (mReadingController != null) {
            mReadingController.setStopParsingFlag();
            mReadingController.quit(new Runnable() {

                @Override
                public void run() {

                    mReadingController.close();
                    mMainFrameView.removeView(mReadingController.getContentView());
                    deactivate(mReadingController);
                    removeSubController(mReadingController);
                    mReadingController = null;
                }
            });
        }

        return false;
    }

    /**
     * The splash controller is detached here by removing its view and unregistering it, and the
     * request is reported as consumed. Any other sub-controller goes to the base class.
     */
    @Override
    protected boolean onRequestDetach(Controller sub) {

        boolean consumed = true;

        if (sub == mSplashController) {
            mMainFrameView.removeView(mSplashController.getContentView());
            removeSubController(mSplashController);
        } else {
            consumed = super.onRequestDetach(sub);
        }

        return consumed;
    }

    @Override
    protected void onDetachFromStub() {

        getContext().unregisterGlobalFeature(this);
        giveUpMonitoringSystemUiVisibilityChange();
    }

    /**
     * Stores focus for the idle visibility handler, and on each focus gain reapplies the preferred
     * bar state, so bar changes made while unfocused are brought back in line.
     */
    @Override
    protected void onWindowFocusChanged(boolean hasFocus) {

        mHasFocus = hasFocus;

        if (mHasFocus) {

            if (mShowSystemBar) {
                doShowSystemBar();
            } else {
                doHideSystemBar();
            }
        }
    }

    /**
     * Clears the full-screen layout flags, then adds FORCE_NOT_FULLSCREEN and inset-decor layout.
     * On 4.0 up to 4.3 it clears only LOW_PROFILE. On 4.4 and later it clears the whole immersive
     * set that doHideSystemBar adds. Each read-modify-write keeps the decor's other visibility
     * bits.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void doShowSystemBar() {

        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getActivity().getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        // Undoes the bottom padding that doHideSystemBar adds on this model.
        if (Build.MODEL.equalsIgnoreCase("Kindle Fire")) {
            getActivity().getWindow().getDecorView().setPadding(0, 0, 0, 0);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            int systemUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility & ~View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } else {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(
                        systemUiVisibility & ~(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION));
            }
        }
    }

    /**
     * Adds FULLSCREEN and in-screen layout. Before 4.4 it can only dim the bars with LOW_PROFILE;
     * from 4.4 on it hides status and navigation bars with sticky immersive mode and stable
     * full-screen layout.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void doHideSystemBar() {

        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        // On this one model the window is also allowed past screen limits, and the decor gets 20
        // pixels of bottom padding.
        if (Build.MODEL.equalsIgnoreCase("Kindle Fire")) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getActivity().getWindow().getDecorView().setPadding(0, 0, 0, 20);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            int systemUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility | View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } else {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(
                        systemUiVisibility | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    /**
     * Starts hiding the splash and queues the runnable to run once the splash reports it is
     * hidden.
     */
    private void hideSplashScreen(final Runnable runnable) {

        mSplashController.hide();
        mSplashController.runWhenHidden(runnable);
    }

    /**
     * Reads the "bookPath" extra. An existing file is added to the bookshelf and opened with no
     * anchor or cover. A path that does not exist shows the invalid-book prompt and requests back.
     * A missing or empty extra only shows the fixed prompt in the else branch.
     */
    private final void handleIntent() {

        final Intent intent = getActivity().getIntent();
        String open = intent.getStringExtra("bookPath");
        intent.getBooleanExtra("iszip", true);


        if (open != null && !open.isEmpty()) {
            File bookFile = new File(open);
            if (bookFile.exists()) {

                openBook(Bookshelf.get().addLocalBook(open));

            } else {
                prompt(getString(R.string.general__shared__invaild_book));

                requestBack();
            }
        } else prompt("图书不存在");
    }

    /**
     * Queues a switch that activates the reading controller and signals completion only after its
     * content view has been laid out, so the next queued switch sees a measured view.
     */
    private final void switchToReading() {
        Switcher switcher = new Switcher() {

            @Override
            public void doSwitch(final Runnable onFinish) {
                activate(mReadingController);

                UiUtils.runAfterLayout(mReadingController.getContentView(), new Runnable() {
                    @Override
                    public void run() {
                        if (onFinish != null) {
                            onFinish.run();
                        }
                    }
                });
            }
        };

        pendSwitch(switcher, null);
    }

    private void startHReadingInAnim(Runnable doFinish) {
    }

    private void startHReadingOutAnim(Runnable doFinish) {
    }

    /**
     * Returns an unstarted 800 ms animator on one property; the callers group these into
     * AnimatorSets and start the sets.
     */
    private Animator startIndividualAnim(View view, String type, float start, float end) {
        return ObjectAnimator.ofFloat(view, type, start, end).setDuration(800);
    }

    /**
     * Overlay and scale values shared by the open and close cover animations; each call overwrites
     * them.
     */
    private ImageView mAnimCover;
    private float mCoverScaleX;
    private float mCoverScaleY;
    private int[] mLocation;
    private float mBgScaleX;
    private float mBgScaleY;

    /**
     * Copies the cover view's drawing cache into a bitmap overlay placed at the cover's window
     * position and size, and keeps it above the book content. The content grows from cover
     * position and size to full screen while the overlay moves to the origin, stretches and turns
     * 180 degrees about Y. Only the content set has a listener; when it ends, doFinish is posted
     * and the overlay removed.
     */
    private void startOpenBookInAnim(Runnable doFinish) {

        final FrameLayout readingContent = (FrameLayout) mReadingController.getContentView();
        final View content = readingContent.getChildAt(0);
        mLocation = new int[2];
        mCoverView.getLocationInWindow(mLocation);
        mAnimCover = new ImageView(getContext());

        mCoverView.setDrawingCacheEnabled(true);
        mCoverView.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(mCoverView.getDrawingCache(true));
        mAnimCover.setImageBitmap(bitmap);
        mCoverView.destroyDrawingCache();
        mCoverView.setDrawingCacheEnabled(false);

        mAnimCover.setX(mLocation[0]);
        mAnimCover.setY(mLocation[1]);

        mAnimCover.setLayoutParams(new ViewGroup.LayoutParams(mCoverView.getWidth(), mCoverView.getHeight()));
        readingContent.addView(mAnimCover, 1);
        mAnimCover.bringToFront();
        // Worked example: content 1080x1920 and cover 216x288 give ratios 5 and 6.667, so ratio is
        // 6.667. On a phone the overlay then scales to 1.333 by 6.667, and the content starts at
        // 0.2 by 0.15.
        float contentRatioX = (float) content.getWidth() / mCoverView.getWidth();
        float contentRatioY = (float) content.getHeight() / mCoverView.getHeight();
        float ratio = Math.max(contentRatioX, contentRatioY);

        if (QzPublic.isPAD(getContext())) {
            mCoverScaleX = ratio / 3;
        } else {
            mCoverScaleX = ratio / 5;
        }

        mCoverScaleY = ratio;
        mBgScaleX = (float) (mCoverView.getWidth()) / (float) content.getWidth();
        mBgScaleY = (float) (mCoverView.getHeight()) / (float) content.getHeight();
        final ArrayList<Animator> contentAnims = new ArrayList<Animator>();
        contentAnims.add(startIndividualAnim(content, "translationX", mLocation[0], 0));
        contentAnims.add(startIndividualAnim(content, "translationY", mLocation[1], 0));
        contentAnims.add(startIndividualAnim(content, "scaleX", mBgScaleX, 1F));
        contentAnims.add(startIndividualAnim(content, "scaleY", mBgScaleY, 1F));

        AnimatorSet coverAnimatorSet = new AnimatorSet();//组合动画
        final ArrayList<Animator> coverAnims = new ArrayList<Animator>();
        coverAnims.add(startIndividualAnim(mAnimCover, "translationX", mLocation[0], 0));
        coverAnims.add(startIndividualAnim(mAnimCover, "translationY", mLocation[1], 0));
        coverAnims.add(startIndividualAnim(mAnimCover, "scaleX", 1, mCoverScaleX));
        coverAnims.add(startIndividualAnim(mAnimCover, "scaleY", 1, mCoverScaleY));
        coverAnims.add(startIndividualAnim(mAnimCover, "rotationY", 0, -180));
        coverAnimatorSet.playTogether(coverAnims);

        AnimatorSet animatorSet = new AnimatorSet();//组合动画
        animatorSet.playTogether(contentAnims);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                runLater(doFinish);
                readingContent.removeView(mAnimCover);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
        coverAnimatorSet.start();
    }

    /**
     * Slides the reading view in from the right, moving from one of its own widths off-screen to
     * rest over 300 ms, and posts onAnimEnd when that slide ends.
     */
    private final void startReadingInAnim(final Runnable onAnimEnd) {

        final AlphaAnimation alpha = new AlphaAnimation(1F, 0.75f);
        final ScaleAnimation scale = new ScaleAnimation(1F, 0.9f, 1F, 0.9f, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5f);
        final AnimationSet outSet = new AnimationSet(true);

        outSet.addAnimation(alpha);
        outSet.addAnimation(scale);
        outSet.setDuration(500);
        outSet.setInterpolator(new AccelerateDecelerateInterpolator());

        final TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F);
        final AnimationSet inSet = new AnimationSet(true);

        inSet.addAnimation(translate);
        inSet.setDuration(300);
        inSet.setInterpolator(new AccelerateDecelerateInterpolator());

        inSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                runLater(onAnimEnd);
            }
        });

        mReadingController.getContentView().startAnimation(inSet);
    }

    /**
     * Reverse of startOpenBookInAnim: the content shrinks back to the cover's position and size
     * while the overlay turns back from -180 to 0. When the content set ends, doFinish is posted,
     * the reading view is hidden and the overlay is removed.
     */
    private void startCloseBookInAnim(Runnable doFinish) {

        final FrameLayout readingContent = (FrameLayout) mReadingController.getContentView();
        final View content = readingContent.getChildAt(0);
        mLocation = new int[2];
        mCoverView.getLocationInWindow(mLocation);
        mAnimCover = new ImageView(getContext());

        mCoverView.setDrawingCacheEnabled(true);
        mCoverView.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(mCoverView.getDrawingCache(true));
        mAnimCover.setImageBitmap(bitmap);
        mCoverView.destroyDrawingCache();
        mCoverView.setDrawingCacheEnabled(false);

        mAnimCover.setX(mLocation[0]);
        mAnimCover.setY(mLocation[1]);

        mAnimCover.setLayoutParams(new ViewGroup.LayoutParams(mCoverView.getWidth(), mCoverView.getHeight()));
        readingContent.addView(mAnimCover, 1);
        mAnimCover.bringToFront();
        float contentRatioX = (float) content.getWidth() / mCoverView.getWidth();
        float contentRatioY = (float) content.getHeight() / mCoverView.getHeight();
        float ratio = Math.max(contentRatioX, contentRatioY);

        if (QzPublic.isPAD(getContext())) {
            mCoverScaleX = ratio / 3;
        } else {
            mCoverScaleX = ratio / 5;
        }

        mCoverScaleY = ratio;
        mBgScaleX = (float) (mCoverView.getWidth()) / (float) content.getWidth();
        mBgScaleY = (float) (mCoverView.getHeight()) / (float) content.getHeight();
        final ArrayList<Animator> contentAnims = new ArrayList<Animator>();
        contentAnims.add(startIndividualAnim(content, "translationX", 0, mLocation[0]));
        contentAnims.add(startIndividualAnim(content, "translationY", 0, mLocation[1]));
        contentAnims.add(startIndividualAnim(content, "scaleX", 1, mBgScaleX));
        contentAnims.add(startIndividualAnim(content, "scaleY", 1, mBgScaleY));

        AnimatorSet coverAnimatorSet = new AnimatorSet();//组合动画
        final ArrayList<Animator> coverAnims = new ArrayList<Animator>();
        coverAnims.add(startIndividualAnim(mAnimCover, "translationX", 0, mLocation[0]));
        coverAnims.add(startIndividualAnim(mAnimCover, "translationY", 0, mLocation[1]));
        coverAnims.add(startIndividualAnim(mAnimCover, "scaleX", mCoverScaleX, 1));
        coverAnims.add(startIndividualAnim(mAnimCover, "scaleY", mCoverScaleY, 1));
        coverAnims.add(startIndividualAnim(mAnimCover, "rotationY", -180, 0));
        coverAnimatorSet.playTogether(coverAnims);

        AnimatorSet animatorSet = new AnimatorSet();//组合动画
        animatorSet.playTogether(contentAnims);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                runLater(doFinish);
                mReadingController.getContentView().setVisibility(View.GONE);
                readingContent.removeView(mAnimCover);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
        coverAnimatorSet.start();

    }

    /**
     * Hides the reading view at once, then starts a 300 ms translate that moves it from rest to
     * one of its own widths to the right.
     */
    private final void startReadingOutAnim(final Runnable onAnimEnd) {

        mReadingController.getContentView().setVisibility(View.GONE);
        final AlphaAnimation alpha = new AlphaAnimation(0.75F, 1F);
        final ScaleAnimation scale = new ScaleAnimation(0.9F, 1F, 0.9F, 1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        final AnimationSet inSet = new AnimationSet(true);

        inSet.addAnimation(alpha);
        inSet.addAnimation(scale);
        inSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                runLater(onAnimEnd);
            }
        });
        inSet.setDuration(500);
        inSet.setInterpolator(new AccelerateDecelerateInterpolator());

        final TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F);
        final AnimationSet outSet = new AnimationSet(true);

        outSet.addAnimation(translate);
        outSet.setDuration(300);
        outSet.setInterpolator(new AccelerateDecelerateInterpolator());

        mReadingController.getContentView().startAnimation(outSet);
    }

    /**
     * Serializes switches. One runs at a time, marked by mRunningSwitch, and later requests wait
     * in mPendingSwitchList. When a switch finishes, the marker is cleared and its onFinish runs;
     * the queue head is started only if nothing new began during that onFinish. Example: B and C
     * arrive while A runs, so both are queued; A's finish starts B, and B's finish starts C.
     */
    private final void pendSwitch(final Switcher switcher, final Runnable onFinish) {

        assert (switcher != null);

        final Runnable aSwitch = new Runnable() {

            @Override
            public void run() {

                final Runnable thisSwitch = this;

                assert (mRunningSwitch == null);
                mRunningSwitch = this;

                switcher.doSwitch(new Runnable() {

                    @Override
                    public void run() {

                        assert (mRunningSwitch == thisSwitch);
                        mRunningSwitch = null;

                        if (onFinish != null) {
                            onFinish.run();
                        }

                        // onFinish may itself have started a switch, so the marker is checked
                        // again before dequeuing, which keeps two switches from running at once.
                        if (mRunningSwitch == null && mPendingSwitchList.size() > 0) {

                            Runnable nextSwitch = mPendingSwitchList.getFirst();
                            mPendingSwitchList.removeFirst();

                            nextSwitch.run();
                        }
                    }
                });
            }
        };

        if (mRunningSwitch == null) {

            aSwitch.run();
        } else {
            mPendingSwitchList.add(aSwitch);
        }
    }


    /**
     * The reading controller is the only scene, so this is null when no book is open.
     */
    private final SceneController activeScene() {

        return (mReadingController != null) ? mReadingController : null;
    }

    /**
     * The cast assumes the hosting activity is a ManagedActivity; the brightness and timeout
     * methods depend on it.
     */
    private final ManagedActivity getDkActivity() {
        return (ManagedActivity) getActivity();
    }
}
