/*
 * Drives the reading screen for one opened book. The constructor opens the document through
 * Bookshelf and builds the view, the feature object and the font map; onDocOpened then runs
 * onReadingInit to lay out pages, wire gestures and listeners, and open at the saved position.
 * Page changes flow from the pages view into onCurrentPageChange. That method updates the current,
 * last and ready page anchors, adds reading time and read paragraphs to the book, and notifies
 * ReadingListeners. Theme, font, typesetting, brightness and night settings become DocLayoutParams
 * and DocRenderParams pushed to the document. ReadingFeatureImpl exposes all this to other
 * controllers, and IdleTasks defers work until pages are drawn and idle.
 */
package com.syteria.reader.ui.reading;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syteria.core.app.BrightnessMode;
import com.syteria.core.app.Controller;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.core.app.Navigating;
import com.syteria.core.sys.CurrentThread;
import com.syteria.core.ui.IdleRunnable;
import com.syteria.core.ui.Scrollable;
import com.syteria.core.ui.UiUtils;
import com.syteria.core.ui.ViewGesture;
import com.syteria.domain.SettingsInfo;
import com.syteria.kernel.QzParaInfo;
import com.syteria.reader.QzPublic;
import com.syteria.reader.ReaderEnv;
import com.syteria.reader.ReaderFeature;
import com.syteria.reader.UmengManager;
import com.syteria.reader.common.ObjectWrapper;
import com.syteria.reader.common.bitmap.BitmapUtils;
import com.syteria.reader.domain.audio.AudioPlayer;
import com.syteria.reader.domain.audio.BackGroundAudioPlayer;
import com.syteria.reader.domain.bookshelf.Annotation;
import com.syteria.reader.domain.bookshelf.Book;
import com.syteria.reader.domain.bookshelf.BookContent;
import com.syteria.reader.domain.bookshelf.BookFormat;
import com.syteria.reader.domain.bookshelf.BookType;
import com.syteria.reader.domain.bookshelf.Bookmark;
import com.syteria.reader.domain.bookshelf.Bookshelf;
import com.syteria.reader.domain.bookshelf.BookshelfItem;
import com.syteria.reader.domain.bookshelf.Comment;
import com.syteria.reader.domain.bookshelf.FixedInfo;
import com.syteria.reader.domain.bookshelf.ReadingPosition;
import com.syteria.reader.domain.document.Anchor;
import com.syteria.reader.domain.document.CharAnchor;
import com.syteria.reader.domain.document.ContentEntry;
import com.syteria.reader.domain.document.DocLayoutParams;
import com.syteria.reader.domain.document.DocRenderParams;
import com.syteria.reader.domain.document.Document;
import com.syteria.reader.domain.document.DocumentListener;
import com.syteria.reader.domain.document.FindTextResult;
import com.syteria.reader.domain.document.Gallery;
import com.syteria.reader.domain.document.PageAnchor;
import com.syteria.reader.domain.document.PageDrawable;
import com.syteria.reader.domain.document.PageListener;
import com.syteria.reader.domain.document.Picture;
import com.syteria.reader.domain.document.PointAnchor;
import com.syteria.reader.domain.document.RangeAnchor;
import com.syteria.reader.domain.document.TextAnchor;
import com.syteria.reader.domain.document.epub.EpubCharAnchor;
import com.syteria.reader.domain.document.epub.EpubDocument;
import com.syteria.reader.domain.document.epub.EpubPageAnchor;
import com.syteria.reader.domain.document.epub.EpubSinglePageAnchor;
import com.syteria.reader.domain.font.FontsManager;
import com.syteria.reader.ui.SceneController;
import com.syteria.reader.ui.Theme;
import com.syteria.reader.ui.general.ControllerStackFeature;
import com.syteria.reader.ui.general.FixedPagesView;
import com.syteria.reader.ui.general.OkDialog;
import com.syteria.reader.ui.general.PagesView;
import com.syteria.reader.ui.general.TextDrawable;
import com.syteria.reader.ui.reading.exam.base.MemoryCacheUtils;
import com.syteria.reader.ui.reading.multicallout.StreamProxy;
import com.syteria.readercore.R;
import com.syteria.util.PublicFunc;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses supply the layout and render parameter objects, the reading view, the feature object,
 * the interaction controller and position saving; this class owns the lifecycle and the reading
 * state they share. It is also the DocumentListener passed to Bookshelf.openBook, so open,
 * failure, pagination and page count events arrive here.
 */
public abstract class ReadingController extends SceneController implements Navigating, DocumentListener, ReadingView.OnReadingSizeChangedListener {
    /**
     * Callback given the book's reading percent when close runs after a successful init. It is
     * held in the static exitAction field, so one callback is shared by every controller instance.
     */
    public interface ExitAction {
        void exitAction(float mReadingProgress);
    }
    /**
     * Upper bound on .snap files in the reading cache directory; once it is exceeded,
     * cleanSnapshots deletes the older half.
     */
    private static final int MAX_SNAPSHOTS = 100;
    protected final Book mReadingBook;
    /**
     * Wall-clock millis at which the current page became current. It stays 0 until the first page
     * change, and while it is 0 no reading time is counted.
     */
    protected long mReadingBeginTime = 0;
    /**
     * Seconds of reading counted in this session, in the same clamped units that are added to the
     * book's total.
     */
    protected long mCurReadingTotalTime = 0;
    protected final LinkedList<ReadingListener> mReadingListenerList = new LinkedList<ReadingListener>();
    /**
     * Maps font file name to absolute path for every font given to the layout engine; rebuilt by
     * rebuildFontMap and copied into each DocLayoutParams.
     */
    protected final LinkedHashMap<String, String> mFontMap = new LinkedHashMap<String, String>();
    protected final IdleTasks mIdleTasks = new IdleTasks();
    /**
     * Set only after onReadingInit returns for an opened document. Teardown, paging history and
     * the gotoPage overloads all branch on it.
     */
    protected boolean mInitDone = false;
    /**
     * Once quit sets this flag, onDocOpened skips init, onDeactive stops saving the position, and
     * the idle pass after init no longer counts an opened book.
     */
    protected boolean mQuit = false;
    public static String bookID;
    protected String mDefaultZhFontName = "";
    protected String mDefaultEnFontName = "";
    protected final ReadingPrefs mReadingPrefs;
    protected final ReadingMode mReadingMode = new ReadingMode();
    /**
     * Placeholder drawn by the loading foreground until init completes; it is recycled on the idle
     * pass queued at the end of onReadingInit.
     */
    protected Bitmap mSnapshotBitmap = null;
    protected Bitmap mWelcomeBitmap = null;
    /**
     * Holder shared with PageBackgroundDrawable. When rebuildPageBackground replaces the bitmap,
     * drawables already handed to the document see the new one.
     */
    protected final ObjectWrapper<Bitmap> mPageBackgroundBitmap = new ObjectWrapper<Bitmap>(null);
    /**
     * Anchor to open at. While init is not done, gotoPage overwrites it so that a jump requested
     * early is applied when the document is set.
     */
    protected Anchor mInitialAnchor = null;
    protected PointAnchor mLastReadingAnchor = null;
    /**
     * Anchor of the page now shown, updated by the current-page listener in onReadingInit;
     * mLastPageAnchor keeps the one before it.
     */
    protected PageAnchor mCurrPageAnchor = null;
    protected PageAnchor mLastPageAnchor = null;
    /**
     * Copied from mCurrPageAnchor each time the current page reports that it is ready.
     */
    protected PageAnchor mLastReadyAnchor = null;
    /**
     * One-step back and forward history for pageBack and pageForward. rememberCurrentPage sets the
     * back entry, and every page change clears the forward entry.
     */
    protected PageAnchor mPageBackAnchor = null;
    protected PageAnchor mPageForwardAnchor = null;
    /**
     * Set at the end of onReadingInit; the loading foreground in onActive is installed only while
     * it is still false.
     */
    private boolean mIsopenSuccess = false;
    private int mLastUserScore = -1;
    protected boolean mForceUpReadingProgress = false;
    protected final ReadingFeatureImpl mReadingFeature;
    public static ExitAction exitAction;
    protected final ReadingView mReadingView;
    protected final Document mDocument;
    protected OkDialog mTrialDialog = null;
    /**
     * Set to false in the constructor and never changed here; onTrial reports it.
     */
    protected final boolean mOnTrial;
    protected ComicShowController mComicShowController = null;
    protected ReadingInteractionController mInteractionController = null;
    protected Book.BookAnnotationListener mAnnotationListener = null;
    /**
     * ControllerStackFeature registered before this controller attached, kept so that
     * onDetachFromStub can put it back.
     */
    private ControllerStackFeature mBackupControllerStack;
    private ControllerStackFeature mControllerStack;
    private int screenWidth;
    private int screenHeight;
    /**
     * The feature object is created and registered before newReadingView runs. The document is
     * opened with this controller as its listener, so onDocOpened or onDocOpenFailed can arrive
     * after the constructor returns.
     */
    public ReadingController(ManagedContextBase context, Book book, Anchor anchor) {
        super(context);
        mReadingBook = book;
        mReadingPrefs = new ReadingPrefs(getActivity());
        mReadingFeature = newReadingFeature();
        getContext().registerGlobalFeature(mReadingFeature);
        rebuildFontMap();
        mReadingView = newReadingView();
        mDocument = Bookshelf.get().openBook(mReadingBook, this);
        mOnTrial = false;
        if(mDocument != null) {
            screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
            screenHeight = getActivity().getResources().getDisplayMetrics().heightPixels;
            // The cache limit comes from the display size: for 1080 by 1920 pixels it is 1080 ×
            // 1920 × 2 × 6 = 24,883,200.
            int mCacheSize = screenWidth * screenHeight * 2 * 6;
            mDocument.setCacheLimit(mCacheSize);
        }
        mInitialAnchor = anchor;
        mInitialAnchor = anchor;
        setHomeView(mReadingView);
    }
    public Book getReadingBook() {
        return mReadingBook;
    }

    public ReadingFeature getReadingFeature() {
        return mReadingFeature;
    }

    public Drawable getHeaderBackground() {
        return getDrawable(R.drawable.general__dk_header_view__background1);
    }
    /**
     * Repeat calls do nothing because of mQuit. The first call shows the system bar, deactivates
     * both sub-controllers and, if init finished, saves the position and releases the audio
     * players and the stream proxy. If a comic show is running it ends the show and runs onFinish
     * only once the show has stopped; otherwise onFinish runs at once. A null onFinish is allowed.
     */
    public void quit(final Runnable onFinish) {
        if (!mQuit) {
            mQuit = true;
            getReaderFeature().showSystemBar();
            deactivate(mInteractionController);
            deactivate(mComicShowController);
            if (mInitDone) {
                saveReadingPosition();
                if (mReadingBook.getBookContent() == BookContent.AUDIOBOOK)
                {
                    AudioPlayer.get().release();
                }
                BackGroundAudioPlayer.get().release();
                StreamProxy.get().release();
                if (mComicShowController.isShowing()) {
                    mComicShowController.endShow();
                    // The runnable queues itself again while the show is still ending, so each
                    // check waits for another idle pass.
                    mReadingFeature.runOnIdle(new Runnable() {

                        @Override
                        public void run() {
                            if (mComicShowController.isShowing()) {
                                mReadingFeature.runOnIdle(this);
                            } else {
                                if (onFinish != null) {
                                    onFinish.run();
                                }
                            }
                        }

                    });
                    return;
                }
            }
            if (onFinish != null) {
                onFinish.run();
            }
        }
    }
    /**
     * Closes the book on the shelf. Only after a successful init does it flush reading time and
     * progress, report the final percent to exitAction and detach listeners through
     * onReadingUninit. The background bitmap is recycled last, so PageBackgroundDrawable must not
     * draw after this.
     */
    public void close() {
        Bookshelf.get().closeBook(mReadingBook);
        if (mInitDone) {
            OnSendReadData();
            if (exitAction != null)
            {
                // The percent is read after OnSendReadData has flushed progress.
                exitAction.exitAction(mReadingBook.getReadingPosition().mPercent);
            }
            onReadingUninit();
        }
        // Recycles only when a background was ever built, then empties the holder.
        if (mPageBackgroundBitmap.has()) {
            mPageBackgroundBitmap.get().recycle();
            mPageBackgroundBitmap.reset();
        }
    }

    @Override
    public boolean navigateSmoothly(String uri) {
        return navigate(uri, null, true, null);
    }

    @Override
    public boolean navigateSmoothly(String uri, Runnable onFinish) {
        return navigate(uri, null, true, onFinish);
    }

    /**
     * Handles only the uri prefs/font, which opens the custom font list as a half page. Any other
     * uri, or an empty one, returns false so the caller can route it elsewhere. When not smooth,
     * onFinish waits for the font list's first layout.
     */
    @Override
    public boolean navigate(String uri, Object params, boolean smoothly, Runnable onFinish) {
        boolean handled = false;
        if (!TextUtils.isEmpty(uri)) {
            if (uri.equals("prefs/font")) {
                CustomFontListController fontController = new CustomFontListController(getContext(), true, null);
                if (smoothly) {
                    getContext().queryFeature(ReaderFeature.class).pushHalfPageSmoothly(fontController, onFinish);
                } else {
                    getContext().queryFeature(ReaderFeature.class).pushHalfPage(fontController);
                    UiUtils.runAfterLayout(fontController.getContentView(), onFinish);
                }
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public void onPaginating(Document doc, float newPercent) {
        notifyPaginating(newPercent);
    }

    @Override
    public void onPageCountChanged(Document doc, long newPageCount) {
        notifyPageCountChanged(newPageCount);
    }

    @Override
    public void onFindTextCompleted(Document doc, FindTextResult findTextResult) {

    }

    /**
     * Ignored after quit, so a document that finishes opening while the screen is closing never
     * sets up the UI. mInitDone becomes true only after onReadingInit returns.
     */
    @Override
    public void onDocOpened(Document doc) {
        if (!mQuit) {
            onReadingInit();
            mInitDone = true;
        }
    }

    /**
     * Waits until this controller is active, then shows the failure prompt and returns home.
     */
    @Override
    public void onDocOpenFailed(Document doc) {
        runOnActive(new Runnable() {

            @Override
            public void run() {
                getReaderFeature().prompt(getString(R.string.reading__shared__failed_to_open_book));
                getReaderFeature().goHome(null);
            }

        });
    }

    @Override
    public void onDocClosed(Document doc) {

    }

    /**
     * Swaps the context's ControllerStackFeature for one that pushes every controller as a smooth
     * page through ReaderFeature, whatever displayByStack says. The previous feature is
     * unregistered here and registered again in onDetachFromStub.
     */
    @Override
    protected void onAttachToStub() {
        super.onAttachToStub();
        mBackupControllerStack = getContext().queryFeature(ControllerStackFeature.class);
        if (mBackupControllerStack != null) {
            getContext().unregisterGlobalFeature(mBackupControllerStack);
        }
        mControllerStack = new ControllerStackFeature() {
            @Override
            public void pushController(Controller c, boolean displayByStack) {
                getContext().queryFeature(ReaderFeature.class).pushPageSmoothly(c, null);
            }
        };
        getContext().registerGlobalFeature(mControllerStack);
    }

    /**
     * Unregisters the feature registered in the constructor and the stack registered on attach,
     * then puts back any saved stack.
     */
    @Override
    protected void onDetachFromStub() {
        super.onDetachFromStub();
        getContext().unregisterGlobalFeature(mReadingFeature);
        getContext().unregisterGlobalFeature(mControllerStack);
        if (mBackupControllerStack != null) {
            getContext().registerGlobalFeature(mBackupControllerStack);
            mBackupControllerStack = null;
        }
    }

    /**
     * Reapplies orientation, screen timeout, screen layout and night mode on every activation.
     * Only the first activation sends the V3_READING_OPEN_ENV event with format, font size in dip,
     * brightness mode, typesetting, character conversion and page animation. After the home view's
     * layout it also installs a loading foreground, unless the document has already finished
     * opening.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActive(boolean firstTime) {
        applyReadingOrientation();
        applyScreenTimeout();
        applyScreenLayout();
        getReaderFeature().setNightMode(mReadingFeature.inNightMode());
        if (firstTime) {
            final HashMap<String, String> args = new HashMap<String, String>();
            // Store books report one of two fixed format labels chosen by book type; other books
            // report their BookFormat as a string.
            if (mReadingBook.isDkStoreBook()) {
                if (mReadingBook.getBookType() == BookType.SERIAL) {
                    args.put("Format", "MIBENEX_FICTION");
                }else{
                    args.put("Format", "MIBENEX_BOOK");
                }
            } else {
                args.put("Format", "" + mReadingBook.getBookFormat());
            }
            args.put("FontSize", "" + UiUtils.px2dip(getContext(), mReadingPrefs.getFontSize()));
            args.put("Brightness", "" + mReadingFeature.getScreenBrightnessMode());
            args.put("Typography", "" + mReadingPrefs.getTypesettingStyle());
            args.put("Encoding", mReadingPrefs.getChsToCht() ? "CHT" : "CHS");
            args.put("PageAnimation", "" + mReadingPrefs.getPageAnimationMode());
            UmengManager.get().onEvent("V3_READING_OPEN_ENV", args);
            UiUtils.runAfterLayout(getHomeView(), new Runnable() {

                @Override
                public void run() {
                    // Skipped when onReadingInit ran before layout, because that path removes the
                    // foreground itself.
                    if (!mIsopenSuccess) {
                        // Makes sure the background bitmap exists before the foreground tiles it.
                        if (mSnapshotBitmap == null) {
                            rebuildPageBackground();
                        }

                        mReadingView.setForeground(new Drawable() {
                            @Override
                            public void draw(Canvas canvas) {
                                if (mSnapshotBitmap == null) {
                                    TextDrawable loading = new TextDrawable(getActivity());
                                    Rect tmpRect = UiUtils.tempRects.acquire();
                                    Rect tmpRect1 = UiUtils.tempRects.acquire();
                                    tmpRect.set(mReadingView.getPaddingLeft(), mReadingView.getPaddingTop(), mReadingView.getWidth() - mReadingView.getPaddingRight(),
                                            mReadingView.getHeight() - mReadingView.getPaddingBottom());
                                    // Tiles the background bitmap across the padded width at the
                                    // content top. A half-width couple-page bitmap is drawn twice.
                                    for(int x = tmpRect.left; x < tmpRect.right; x += mPageBackgroundBitmap.get().getWidth()) {
                                        canvas.drawBitmap(mPageBackgroundBitmap.get(), x, tmpRect.top, null);
                                    }
                                    tmpRect1.left = tmpRect.left;
                                    tmpRect1.right = tmpRect.right;
                                    // Shifts the text rectangle down 30 dp; the text is centred
                                    // horizontally and aligned to the rectangle's bottom.
                                    tmpRect1.offset(0, UiUtils.dip2px(getActivity(), 30));
                                    loading.getPaint().setAntiAlias(true);
                                    loading.getPaint().setColor(getStatusColor());
                                    loading.getPaint().setTypeface(ReaderEnv.get().getAppZhFontFace());
                                    loading.getPaint().setTextSize(UiUtils.dip2px(getActivity(), 14));
                                    loading.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                                    loading.setText(getString(R.string.reading__shared__loading_page));
                                    loading.setBounds(tmpRect1);
                                    loading.draw(canvas);
                                    // Both pooled rectangles go back to UiUtils.tempRects, one
                                    // release for each acquire above.
                                    UiUtils.tempRects.release(tmpRect);
                                    UiUtils.tempRects.release(tmpRect1);
                                } else {
                                    canvas.drawBitmap(mSnapshotBitmap, 0, 0, null);
                                }
                            }
                            @Override
                            public void setAlpha(int alpha) {
                            }
                            @Override
                            public void setColorFilter(ColorFilter cf) {
                            }
                            @Override
                            public int getOpacity() {
                                return 255;
                            }
                        });
                    }
                }

            });

        }
    }
    /**
     * Leaving after quit turns night mode off for the whole reader. Position saving waits for the
     * document to open through waitForOpen and is skipped after quit, because quit already saved.
     * The shelf record is updated in both cases.
     */
    @Override
    protected void onDeactive() {
        if (mQuit) {
            getReaderFeature().setNightMode(false);
        }
        if (mInitDone && mDocument.waitForOpen()) {
            if (!mQuit) {
                saveReadingPosition();
            }
            Bookshelf.get().updateRecords(mReadingBook);
        }
    }
    /**
     * Rebuilds both parameter sets from the new view size and refreshes the pages, unless the
     * document is already closed.
     */
    @Override
    public void onReadingSizeChanged() {
        if (!mDocument.getIsClosed()) {
            final DocLayoutParams layoutParams = newDocLayoutParams();
            mDocument.setLayoutParams(layoutParams);
            mDocument.setRenderParams(newDocRenderParams());
            mReadingFeature.refreshPages();
        }
    }
    /**
     * Returns the stored snapshot for the current layout and book. It returns null below API 14,
     * when no file exists, or when decoding throws.
     */
    private final Bitmap loadSnapshot() {
        if (Build.VERSION.SDK_INT >= 14) {
            try {
                File snapFile = snapFile();
                if (snapFile.exists()) {
                    return BitmapUtils.decodeFile(getContext(), snapFile.getAbsolutePath());
                }
            } catch (Throwable e) {
            }
        }
        return null;
    }
    /**
     * Draws the home view into an RGB_565 bitmap with page status hidden. An AsyncTask then writes
     * it as a PNG, recycles it and prunes old files. Any exception is swallowed and leaves no
     * snapshot.
     */
    private final void saveSnapshot() {
        if (Build.VERSION.SDK_INT >= 14) {
            try {
                final File snapFile = snapFile();
                final View homeView = getHomeView();
                final Bitmap snapshot = BitmapUtils.createBitmap(homeView.getWidth(), homeView.getHeight(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(snapshot);
                PagesView pagesView = mReadingView.getShowingPagesView();
                View[] pageViews = pagesView.getPageViews();
                for ( int n = 0; n < pageViews.length; n++ ) {
                    DocPageView pageView = (DocPageView) pageViews[n];
                    // Status lines are switched off before drawing so that they are not stored in
                    // the image.
                    pageView.setShowStatus(false);
                }
                homeView.draw(canvas);

                final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Runs on a background thread and recycles the bitmap, so nothing may use
                        // the snapshot once execute has been called.
                        BitmapUtils.saveBitmapToFile(snapshot, snapFile, Bitmap.CompressFormat.PNG, 100);
                        snapshot.recycle();
                        cleanSnapshots();
                        return null;
                    }
                };
                task.execute();
            } catch (Throwable e) {
            }
        }
    }
    /**
     * Deletes only the snapshot named by the current layout parameters; snapshots for other sizes
     * or settings remain.
     */
    private final void deleteSnapshot() {
        File snapFile = snapFile();
        snapFile.delete();
    }
    /**
     * Deletes every .snap file for all books. Theme, colour and conversion setters call it because
     * those settings go into render parameters, while snapshot names come from layout parameters.
     */
    private final void clearSnapshots() {
        File[] snapFiles = listSnapFiles();
        for (int n = 0; n < snapFiles.length; n++) {
            File snapFile = snapFiles[n];
            snapFile.delete();
        }
    }
    private final void cleanSnapshots() {
        File[] snapFiles = listSnapFiles();
        // Example: with 101 files, they are sorted oldest first by modification time and the first
        // 50 (101 / 2) are deleted, leaving the 51 newest.
        if (snapFiles.length > MAX_SNAPSHOTS) {
            Arrays.sort(snapFiles, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    return (lhs.lastModified() == rhs.lastModified() ? 0 :
                            (lhs.lastModified() > rhs.lastModified() ? 1 : -1));
                }
            });
            for ( int n = 0; n < snapFiles.length / 2; n++ ) {
                File snapFile = snapFiles[n];
                snapFile.delete();
            }
        }
    }
    private final File[] listSnapFiles() {
        File[] snapFiles = ReaderEnv.get().getReadingCacheDirectory().listFiles(new FilenameFilter() {
            // Matches whole file names that end in .snap.
            private final Pattern mSlotPattern = Pattern.compile(".*\\.snap");
            @Override
            public boolean accept(File dir, String filename) {
                Matcher matcher = mSlotPattern.matcher(filename);
                return matcher.matches();
            }
        });
        return snapFiles;
    }
    private final File snapFile() {
        DocLayoutParams lp = newDocLayoutParams();
        // The name is an md5 of the md5 of the layout parameters' string form joined with the book
        // uuid, so any layout change gives a different file for the same book.
        String filename = QzPublic.md5Sum(QzPublic.md5Sum(lp.toString()) + mReadingBook.getBookUuid()) + ".snap";
        return new File(ReaderEnv.get().getReadingCacheDirectory(), filename);
    }
    /**
     * Called from onDocOpened. It configures the document and view, creates and activates the
     * interaction and comic controllers, and installs gesture, scroll, broadcast and page-change
     * listeners. It then opens at the chosen anchor and attaches annotation and shelf listeners.
     * On the next idle pass it drops the placeholder bitmaps and the loading foreground.
     */
    protected void onReadingInit() {
        // Page rect, layout and render parameters go to the document before loadPages, so the
        // first pages are laid out with the final settings.
        mDocument.setPageRect(screenWidth, PublicFunc.getRealHeight(getActivity()));
        mDocument.setLayoutParams(newDocLayoutParams());
        mDocument.setRenderParams(newDocRenderParams());
        mReadingView.loadPages();
        applyKeyboardBrightness();
        applyScreenBrightness();
        applyPageFlipperEffect();
        mInteractionController = newInteractionController();
        addSubController(mInteractionController);
        mComicShowController = new ComicShowController(getContext(), mReadingFeature, mReadingView);
        addSubController(mComicShowController);
        // Pushed only after the interaction controller exists, because pushReadingGesture hands
        // the gesture to it.
        mReadingFeature.pushReadingGesture(new ViewGesture() {
            @Override
            protected void doRestart(View trigger, boolean refresh) {
            }
            @Override
            protected void doDetect(View trigger, MotionEvent e, boolean cloned, GestureListener delegate) {
                // A touch that starts near the top or bottom edge is held back from the other reading gestures.
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    if (e.getY() < dip2px(trigger, 20) || e.getY() > trigger.getHeight() - dip2px(trigger, 20)) {
                        holdDetecting(true);
                        skipNextDetecting(true);
                    }
                }
            }
        });
        mReadingView.setOnScrollListener(new Scrollable.OnScrollListener() {

            @Override
            public void onScrollStateChanged(Scrollable scrollable, Scrollable.ScrollState oldState,
                                             Scrollable.ScrollState newState) {
                // The start of any scroll leaves special reading modes by opening FLAG_NORMAL.
                if (newState != Scrollable.ScrollState.IDLE) {
                    mReadingFeature.changeReadingMode(ReadingMode.FLAG_NORMAL, 0);
                }
            }
            @Override
            public void onScroll(Scrollable scrollable, boolean sizeChanged) {
                // Do nothing
            }
        });
        mReadingView.setOnPageBroadcastListener(new PagesView.OnPageBroadcastListener() {
            @Override
            public void onReachFirstPage(PagesView pagesView) {
                getReaderFeature().prompt(getString(R.string.reading__shared__reach_first_page));
            }
            @Override
            public void onReachLastPage(PagesView pagesView) {
                getReaderFeature().prompt(getString(R.string.reading__shared__reach_last_page));
            }
            @Override
            public void onPageInit(PagesView pagesView, PagesView.Page page) {
                // These casts assume every page of the reading view is a DocPage.
                ReadingController.this.onPageInit((DocPage) page);
            }
            @Override
            public void onPageReady(PagesView pagesView, PagesView.Page page) {
                ReadingController.this.onPageReady((DocPage) page);
            }
        });
        mReadingView.setOnCurrentPageChangeListener(new PagesView.OnCurrentPageChangeListener() {
            @Override
            public void onCurrentPageChange(PagesView pagesView, PagesView.Page lastPage, PagesView.Page currPage) {
                // A null current page is ignored. Otherwise forward history is dropped, the
                // anchors shift by one, and the subclass hook runs before listeners are told; the
                // new anchor is read back through the feature.
                if (currPage != null) {
                    mPageForwardAnchor = null;
                    mLastPageAnchor = mCurrPageAnchor;
                    mCurrPageAnchor = ((DocPage) currPage).getDocPageAnchor();
                    ReadingController.this.onCurrentPageChange((DocPage) lastPage, (DocPage) currPage);
                    notifyCurrentPageChanged(mLastPageAnchor, mReadingFeature.getCurrentPageAnchor());
                }
            }
        });
        // Whenever annotations change, reapplies the book's full annotation list to the shown
        // presenter; the array passed in is not read.
        mAnnotationListener = new Book.BookAnnotationListener() {
            @Override
            public void  onBookAnnotationChanged(Annotation[] annotations) {
                mReadingView.getShowingDocPresenter().setAnnotations(getReadingBook().getAnnotations());

            }
        };
        // Only a PointAnchor is used as the start; any other initial anchor, or none, falls back
        // to the progress stored on the shelf.
        if (mInitialAnchor != null) {
            if (mInitialAnchor instanceof PointAnchor) {
                mReadingView.getShowingDocPresenter().setDocument(mDocument, mInitialAnchor);
            } else {
                mReadingView.getShowingDocPresenter().setDocument(mDocument, getLastReadingAnchor());
            }
        } else {
            mReadingView.getShowingDocPresenter().setDocument(mDocument, getLastReadingAnchor());
        }
        // In fixed mode the saved top-left point is made visible. ReadingFeatureImpl's inFixedMode
        // returns false, so this runs only if a subclass overrides it.
        if (mReadingFeature.inFixedMode()) {
            FixedInfo info = mReadingBook.getReadingPosition().getFixedInfo();
            PointF point = info.getLeftTop();
            mReadingView.getShowingPagesView().getCurrentPage().requestVisible(new Rect((int)point.x, (int)point.y, (int)point.x+1, (int)point.y+1));
        }
        mReadingView.getShowingDocPresenter().setAnnotations(getReadingBook().getAnnotations());
        mReadingView.setStatusColor(getStatusColor());
        getReadingBook().addAnnotationListener(mAnnotationListener);

        Bookshelf.get().addOnItemChangeListener(mReadingFeature);
        Bookshelf.get().addOnItemsChangeListener(mReadingFeature);
        mDocument.addPageListener(mReadingFeature);
        // Both sub-controllers are activated only after all listeners are in place.
        activate(mComicShowController);
        activate(mInteractionController);
        if (mReadingBook.getBookType() == BookType.SERIAL) {
            mReadingBook.clearSerialUpdates();
        }
        // A saved slide index of 0 or more resumes the comic show at that slide.
        if (getLastShowingSlideIndex() >= 0) {
            mComicShowController.startShow(getLastShowingSlideIndex());
        }

        // Set before the idle runnable is queued, so a later layout callback from onActive no
        // longer installs the loading foreground.
        mIsopenSuccess = true;
        mReadingFeature.runOnIdle(new Runnable() {
            @Override
            public void run() {
                // Placeholders are recycled on an idle pass, which IdleTasks holds back until the
                // visible page drawables are ready; the loading foreground therefore goes away
                // only once real pages can show.
                if (mSnapshotBitmap != null) {
                    mSnapshotBitmap.recycle();
                    mSnapshotBitmap = null;
                }
                if (mWelcomeBitmap != null) {
                    mWelcomeBitmap.recycle();
                    mWelcomeBitmap = null;
                }
                mReadingView.setForeground(null);
                if(mQuit == false){
                    ReaderEnv.get().countOpenBook();
                }
            }
        });
    }
    /**
     * Called from close. It stores the paragraph total if progress is not yet in the database and
     * adds the current page's time to the book total. If the current page is an
     * EpubSinglePageAnchor with a start anchor, it marks that page's paragraphs as read.
     * Otherwise, or after marking, it flushes progress and prints any exception thrown.
     */
    protected void OnSendReadData() {
        if (!mReadingBook.isProgressInDatabase()) {
            mReadingBook.setTotalPara(mDocument.getTotalPara());
        }
        if (mReadingBeginTime != 0) {
            long curReadTime = System.currentTimeMillis() - mReadingBeginTime;
            long readTotalTime = mReadingBook.getReadTotalTime();

            // Time on a page counts only above 5 s and is capped at 5 min, then cut to whole
            // seconds: 7,500 ms adds 7, 400,000 ms adds 300, and 4,000 ms adds nothing.
            long maxReadTime = 300000L;
            long minReadTime = 5000L;
            if(curReadTime > minReadTime){
                if(curReadTime > maxReadTime){
                    curReadTime = maxReadTime;
                }
                curReadTime = curReadTime / 1000;
                readTotalTime += curReadTime;
                mCurReadingTotalTime += curReadTime;

                mReadingBook.setReadTotalTime(readTotalTime);
                if(mCurrPageAnchor != null && mCurrPageAnchor instanceof EpubSinglePageAnchor){
                    EpubSinglePageAnchor lastPageAnchor = (EpubSinglePageAnchor)mCurrPageAnchor;
                    EpubCharAnchor startAnchor = lastPageAnchor.getStartAnchor();
                    if (startAnchor == null) {
                        return ;
                    }
                    long lchapterIndex = lastPageAnchor.getStartAnchor().getChapterIndex();
                    long beginPara = lastPageAnchor.getStartAnchor().getParaIndex();
                    long endPara = lastPageAnchor.getEndAnchor().getParaIndex();
                    // Example: paragraphs 3 to 6 give cout 4 and the array {3, 4, 5, 6}, recorded
                    // under the start anchor's chapter. An end before the start records nothing.
                    if (endPara >= beginPara) {
                        int cout = (int)endPara - (int)beginPara + 1;
                        Integer[] paras = new Integer[cout];
                        int x = 0;
                        for(long i=beginPara; i <= endPara && x <= paras.length-1 && paras.length != 0;i++){
                            paras[x++] = (int)i;
                        }
                        mReadingBook.setReadProgressPara((int) lchapterIndex, paras);
                    }
                }
            }
        }
        try {
            mReadingBook.flushReadProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Detaches the presenter from the document, clears the memory cache, closes the book and runs
     * queued idle tasks at once whatever the page state. It then removes the page, shelf and
     * annotation listeners that onReadingInit added, one removal for each addition.
     */
    protected void onReadingUninit() {
        mReadingView.getShowingDocPresenter().setDocument(null, null);
        MemoryCacheUtils.get().clearCache();
        Bookshelf.get().closeBook(mReadingBook);
        mIdleTasks.forceRun();
        deactivate(mInteractionController);
        FontsManager.get().dismissMessage();
        mDocument.removePageListener(mReadingFeature);
        Bookshelf.get().removeOnItemChangeListener(mReadingFeature);
        Bookshelf.get().removeOnItemsChangeListener(mReadingFeature);
        getReadingBook().removeAnnotationListener(mAnnotationListener);
    }

    /**
     * Entering full-screen media fades the page frame out over 200 ms and covers it with black
     * when the fade ends. Leaving it fades the frame back in and removes the cover at once. Flags
     * are tested by mask, so other mode bits don't affect the choice.
     */
    protected void onReadingModeChanged(int oldFlags, int newFlags) {
        if ((newFlags & ReadingMode.FLAG_PLAY_MEDIA_FULLSCREEN) == ReadingMode.FLAG_PLAY_MEDIA_FULLSCREEN) {
            AlphaAnimation anim = new AlphaAnimation(1, 0);
            anim.setFillBefore(true);
            anim.setFillAfter(true);
            anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    mReadingView.getPageFrameView().setForeground(new ColorDrawable(Color.BLACK));
                }
            });
            mReadingView.getPageFrameView().startAnimation(anim);
        } else if ((oldFlags & ReadingMode.FLAG_PLAY_MEDIA_FULLSCREEN) == ReadingMode.FLAG_PLAY_MEDIA_FULLSCREEN) {
            AlphaAnimation anim = new AlphaAnimation(0, 1);
            anim.setDuration(200);
            mReadingView.getPageFrameView().startAnimation(anim);
            mReadingView.getPageFrameView().setForeground(null);
        }
    }
    /**
     * Records which page was current when it became ready.
     */
    protected void onCurrentPageReady(PagesView.Page currPage) {
        mLastReadyAnchor = mCurrPageAnchor;
    }
    /**
     * Pauses GIFs and calls pageDown on the old page view, tells the new view it is current, and
     * records readiness. The old page's time and paragraphs are committed under the same 5 s to 5
     * min rule as OnSendReadData, then the timer restarts for the new page.
     */
    protected void onCurrentPageChange(DocPage lastPage, DocPage currPage) {
        assert currPage != null;
        if (lastPage != null) {
            DocPageView pageView = (DocPageView) lastPage.getPageView();
            if (pageView.existGif()) {
                pageView.pauseCalloutGif();
            }
            pageView.pageDown();
        }
        DocPageView pageView = (DocPageView) currPage.getPageView();
        pageView.onCurrentPageChange();
        if (currPage.isReady()) {
            onCurrentPageReady(currPage);
        }
        if (mReadingBeginTime != 0) {
            long curReadTime = System.currentTimeMillis() - mReadingBeginTime;
            long readTotalTime = mReadingBook.getReadTotalTime();
            long maxReadTime = 300000L;
            long minReadTime = 5000L;
            if(curReadTime > minReadTime) {
                if(curReadTime > maxReadTime){
                    curReadTime = maxReadTime;
                }
                curReadTime = curReadTime / 1000;
                readTotalTime += curReadTime;
                mCurReadingTotalTime += curReadTime;

                mReadingBook.setReadTotalTime(readTotalTime);
                // The last page's anchors are cast to EPUB types, and paragraphs are recorded only
                // when that page starts and ends in the same chapter.
                if(lastPage != null){
                    PageAnchor pageAnchor = lastPage.getDocPageAnchor();
                    EpubPageAnchor lastPageAnchor = (EpubPageAnchor)pageAnchor;
                    long lchapterIndex = ((EpubCharAnchor)lastPageAnchor.getStartAnchor()).getChapterIndex();
                    long beginPara = ((EpubCharAnchor)lastPageAnchor.getStartAnchor()).getParaIndex();
                    long endPara = ((EpubCharAnchor)lastPageAnchor.getEndAnchor()).getParaIndex();
                    long eChapterIndex = ((EpubCharAnchor)lastPageAnchor.getEndAnchor()).getChapterIndex();

                    if(lchapterIndex == eChapterIndex){
                        int cout = (int)endPara - (int)beginPara + 1;
                        Integer[] paras = new Integer[cout];
                        int x = 0;
                        for(long i=beginPara; i <= endPara && x <= paras.length-1 && paras.length != 0;i++){
                            paras[x++] = (int)i;
                        }
                        mReadingBook.setReadProgressPara((int) lchapterIndex, paras);
                    }
                }
            }
        }
        // Restarted on every change, so each page's time is measured from the moment it became
        // current.
        mReadingBeginTime = System.currentTimeMillis();

        if (mReadingBook.getBookType() == BookType.SERIAL) {
            refreshSerialChapters();
        }
        // A normal book gets a finish date once, when a ready page at or past 95% of the count is
        // left. Example: 200 pages give round(190.0) = 190, so leaving page index 189 (1 + 189 =
        // 190) sets the date.
        if (mReadingBook.getBookType() == BookType.NORMAL && mReadingBook.getFinishReadingDate() == 0
                && mReadingFeature.getPageCount() > 0 && lastPage != null && lastPage.isReady()) {
            long oldPageIndex = mDocument.getPageIndex(lastPage.getDocPageAnchor());
            if (1 + oldPageIndex >= Math.round(mReadingFeature.getPageCount() * 0.95)) {
                mReadingBook.setFinishReadingDate(System.currentTimeMillis());
            }
        }
    }
    /**
     * For EPUB books, gives each new page view a foreground view when newPageForegroundView
     * returns one; every page gets an about-screen logo as its empty view.
     */
    protected void onPageInit(DocPage page) {
        DocPageView pageView = (DocPageView) page.getPageView();
        View foregroundView = null;
        if (mReadingBook.getBookFormat() == BookFormat.EPUB) {
            foregroundView = newPageForegroundView(pageView);
        }
        if (foregroundView != null) {
            pageView.setForegroundView(foregroundView);
        }
        ImageView lastLogoView = new ImageView(getContext());
        lastLogoView.setImageDrawable(getResources().getDrawable(R.drawable.general__about_view__logo));
        lastLogoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        pageView.setEmptyView(lastLogoView);
    }
    /**
     * Pages that become ready off screen are ignored; only the current page updates
     * mLastReadyAnchor.
     */
    protected void onPageReady(DocPage page) {
        if (mReadingFeature.getCurrentPage() == page) {
            onCurrentPageReady(page);
        }
    }

    /**
     * Has the subclass refresh serial chapter state on each page view held by the showing pages
     * view.
     */
    protected void refreshSerialChapterViews() {
        PagesView pagesView = mReadingView.getShowingPagesView();
        View[] pageViews = pagesView.getPageViews();
        for ( int n = 0; n < pageViews.length; n++ ) {
            DocPageView pageView = (DocPageView) pageViews[n];
            refreshSerialChapterView(pageView);
        }
    }
    protected FrameLayout newPageForegroundView(DocPageView pageView) {
        PageForegoudView foregroundView = null;
        pageView.getForegroundView();
        return foregroundView;
    }
    /**
     * Sets spacing and indent from the typesetting style, with one table for HD builds and one for
     * others, then sets font size, page size, paddings and fonts. CUSTOM reads the user's stored
     * values; on HD, ORIGINAL sets all three to -1.
     */
    protected void initDocLayoutParams(DocLayoutParams layoutParams) {
        TypesettingStyle ts = mReadingPrefs.getTypesettingStyle();
        // setup line spacing, paragraph spacing. and first line indent.
        if (ReaderEnv.get().forHd()) {
            switch (ts) {
                case TIGHT:
                    layoutParams.mLineGap = 1.4;
                    layoutParams.mParaSpacing = 0.5;
                    layoutParams.mFirstLineIndent = 2;
                    break;
                case LOOSE:
                    layoutParams.mLineGap = 1.75;
                    layoutParams.mParaSpacing = 1.65;
                    layoutParams.mFirstLineIndent = 0;
                    break;
                case ORIGINAL:
                    layoutParams.mLineGap = -1;
                    layoutParams.mParaSpacing = -1;
                    layoutParams.mFirstLineIndent = -1;
                    break;
                case CUSTOM:
                    layoutParams.mLineGap = mReadingPrefs.getCustomLineGap();
                    layoutParams.mParaSpacing = mReadingPrefs.getCustomParaSpacing();
                    layoutParams.mFirstLineIndent = mReadingPrefs.getCustomFirstLineIndent();
                    break;
                default:
                    layoutParams.mLineGap = 1.6;
                    layoutParams.mParaSpacing = 1.4;
                    layoutParams.mFirstLineIndent = 2;
                    break;
            }
        } else {
            switch (ts) {
                case TIGHT:
                    layoutParams.mLineGap = 0.8;
                    layoutParams.mParaSpacing = 1;
                    layoutParams.mFirstLineIndent = 2;
                    break;
                case LOOSE:
                    layoutParams.mLineGap = 1.2;
                    layoutParams.mParaSpacing = 1;
                    layoutParams.mFirstLineIndent = 0;
                    break;
                case ORIGINAL:
                    layoutParams.mLineGap = 0.9;
                    layoutParams.mParaSpacing = 1;
                    layoutParams.mFirstLineIndent = 2;
                    break;
                case CUSTOM:
                    layoutParams.mLineGap = mReadingPrefs.getCustomLineGap();
                    layoutParams.mParaSpacing = mReadingPrefs.getCustomParaSpacing();
                    layoutParams.mFirstLineIndent = mReadingPrefs.getCustomFirstLineIndent();
                    break;
                default:
                    layoutParams.mLineGap = 1;
                    layoutParams.mParaSpacing = 1;
                    layoutParams.mFirstLineIndent = 2;
                    break;
            }
        }
        // setup font size
        layoutParams.mFontSize = mReadingPrefs.getFontSize();
        // setup page metrics
        layoutParams.mPageWidth = mReadingFeature.inCouplePageMode() ? mReadingView.getPageWidth() / 2 : mReadingView.getPageWidth();
        // The width set just above is halved in couple-page mode: an 1,600-pixel page view gives
        // 800 per page.
        layoutParams.mPageHeight = mReadingView.getPageHeight();
        layoutParams.mPageOuterPadding = mReadingFeature.getPageOuterPadding();
        layoutParams.mPageInnerPadding = mReadingFeature.getPageInnerPadding();
        // setup font map
        layoutParams.mFontMap.putAll(mFontMap);
        // The default font names are the file names rebuildFontMap stored, which are also the keys
        // of mFontMap.
        layoutParams.mDefaultFontName_zh = mDefaultZhFontName;
        layoutParams.mDefaultFontName_en = mDefaultEnFontName;
    }
    protected abstract DocLayoutParams newDocLayoutParams();
    /**
     * Rebuilds the background bitmap first, because mBackgroundDrawable wraps the shared holder.
     * Then it sets colours, a 14 dp status height, loading text, image shadow and conversion flag.
     * mOptimizeForNight follows inDarkTheme only when the text colour is 0.
     */
    protected void initDocRenderParams(DocRenderParams renderParams) {
        rebuildPageBackground();
        renderParams.mTextColor = getPageTextColor();
        renderParams.mStatusColor = getStatusColor();
        renderParams.mActiveTextColor = getPageActiveTextColor();
        renderParams.mStatusHeight = PublicFunc.dip2px(getActivity(), 14);
        renderParams.mLoadingText = getString(R.string.reading__shared__loading_page);
        renderParams.mBackgroundDrawable = new PageBackgroundDrawable(mPageBackgroundBitmap);
        renderParams.mImageShadowDrawable = getResources().getDrawable(R.drawable.reading__shared__pic_shadow_normal);
        renderParams.mChsToChtChars = mReadingPrefs.getChsToCht();
        // Night mode renders at alpha 0.2; otherwise rendering is fully opaque.
        renderParams.mNightAlpha = mReadingFeature.inNightMode() ? 0.2f : 1;
        renderParams.mOptimizeForNight = (renderParams.mTextColor != 0 ? false : inDarkTheme());
        renderParams.mShowChapterName = true;
        // Tablets also show the book name; elsewhere mShowBookName keeps the value the new params
        // object already holds.
        if (ReaderEnv.get().isTablet()) {
            renderParams.mShowBookName = true;
        }
    }
    protected abstract DocRenderParams newDocRenderParams();
    protected abstract ReadingView newReadingView();
    protected abstract ReadingFeatureImpl newReadingFeature();
    protected abstract ReadingInteractionController newInteractionController();
    protected abstract void saveReadingPosition();
    private final int getLastShowingSlideIndex() {
        return mReadingBook.getReadingPosition().mSlideIndex;
    }
    protected abstract boolean inSerialChapter(PageAnchor pageAnchor, String chapterId);
    /**
     * Blocks until a weak anchor becomes strong, then saves a ReadingPosition. The position holds
     * a new EpubCharAnchor parsed from the start anchor's JSON, the slide index, the subclass
     * percent and fixedInfo. On non-HD builds the orientation is written into fixedInfo after
     * updateProgress has received it. pageAnchor must start with an EpubCharAnchor.
     */
    public void setLastReadingPosition(PageAnchor pageAnchor, int slideIndex, FixedInfo fixedInfo) {
        if (pageAnchor.getIsWeak()) {
            mDocument.makeAnchorStrong(pageAnchor);
            pageAnchor.waitForStrong();
        }
        EpubCharAnchor charAnchor = ((EpubCharAnchor)pageAnchor.getStartAnchor());
        ReadingPosition readingPosition = new ReadingPosition(
                EpubCharAnchor.valueOf(charAnchor.toJson()),
                slideIndex, getPagePercentPos(pageAnchor), fixedInfo, null);
        Bookshelf.get().updateProgress(mReadingBook.getItemId(), readingPosition);
        if (!ReaderEnv.get().forHd()) {
            fixedInfo.setReadingOrientation(mReadingFeature.isLandscapeOriented() ?
                    ReadingOrientation.LANDSCAPE : ReadingOrientation.PORTRAIT);
        }
    }
    /**
     * Reads the saved progress from the shelf on every call and keeps it in mLastReadingAnchor.
     */
    protected final PointAnchor getLastReadingAnchor() {
        mLastReadingAnchor = Bookshelf.get().getProgress(mReadingBook.getItemId());
        return (mLastReadingAnchor);
    }
    protected abstract float getPagePercentPos(PageAnchor pageAnchor);
    protected final void refreshPages(boolean forceRebuild) {
        mReadingView.refreshPages(forceRebuild);
    }
    /**
     * Keeps one RGB_565 bitmap the size of a single page, half the view width in couple-page mode.
     * It is reallocated, and the old one recycled, only when the size changes; the theme is
     * redrawn into it on every call. Example: an 800 by 1200 bitmap is reused while the page stays
     * 800 by 1200, but a turn to 1200 by 800 replaces it.
     */
    protected final void rebuildPageBackground() {
        final int bitmapWidth;
        if (mReadingFeature.inCouplePageMode()) {
            bitmapWidth = mReadingView.getPageWidth() / 2;
        } else {
            bitmapWidth = mReadingView.getPageWidth();
        }
        final int bitmapHeight = mReadingView.getPageHeight();
        if (!mPageBackgroundBitmap.has()
                || mPageBackgroundBitmap.get().getWidth() != bitmapWidth
                || mPageBackgroundBitmap.get().getHeight() != bitmapHeight) {
            if (mPageBackgroundBitmap.has()) {
                mPageBackgroundBitmap.get().recycle();
            }
            mPageBackgroundBitmap.set(BitmapUtils.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565));
        }
        drawPageBackgroundByTheme(mPageBackgroundBitmap.get());
    }
    protected abstract int getPageTextColor();
    /**
     * True only for the CUSTOM theme outside night mode.
     */
    protected final boolean inCustomTheme() {
        return (!mReadingFeature.inNightMode() && mReadingPrefs.getReadingTheme() == ReadingTheme.CUSTOM);
    }
    /**
     * Night mode always counts as dark. Otherwise THEME0, THEME1, THEME5, THEME7 and CUSTOM are
     * light and every other theme is dark.
     */
    protected final boolean inDarkTheme() {
        if (!mReadingFeature.inNightMode()) {
            switch (mReadingPrefs.getReadingTheme()) {
                case THEME0:
                case THEME1:
                case THEME5:
                case THEME7:
                case CUSTOM:
                    return false;
                default:
                    return true;
            }
        }
        return true;
    }
    /**
     * Night mode and each numbered theme have a fixed active text colour. CUSTOM inverts each RGB
     * channel of the custom page text colour: 0x336699 gives 0xCC, 0x99 and 0x66, that is
     * 0xCC9966. A theme with no case keeps opaque black.
     */
    protected int getPageActiveTextColor() {
        int textColor = 0xFF000000;
        if (getReadingFeature().inNightMode()) {
            textColor = Color.rgb(156, 103, 27);
        } else {
            ReadingTheme theme = getReadingFeature().getReadingTheme();
            switch (theme) {
                case THEME0:
                    textColor = Color.rgb(209, 123, 31);
                    break;
                case THEME1:
                    textColor = Color.rgb(170, 103, 14);
                    break;
                case THEME2:
                    textColor = Color.rgb(231, 143, 64);
                    break;
                case THEME3:
                    textColor = Color.rgb(227, 188, 68);
                    break;
                case THEME4:
                    textColor = Color.rgb(216, 143, 40);
                    break;
                case THEME5:
                    textColor = Color.rgb(183, 95, 9);
                    break;
                case THEME6:
                    textColor = Color.rgb(249, 183, 7);
                    break;
                case THEME7:
                    textColor = Color.rgb(194, 94, 14);
                    break;
                case CUSTOM:
                    int backgroundColor = getReadingFeature().getCustomPageTextColor();
                    textColor = Color.rgb((((backgroundColor & 0x00FF0000) >> 16) ^ 0xff),
                            (((backgroundColor & 0x0000FF00) >> 8) ^ 0xff),
                            ((backgroundColor & 0x0000000FF) ^ 0xff));
                    break;
            }
        }
        return textColor;
    }
    /**
     * Dark themes get white at alpha 51 of 255 (20%). The custom light theme uses its text colour
     * unchanged, and the other light themes use black at alpha 78 of 255.
     */
    protected final int getStatusColor() {
        if (inDarkTheme()) {
            return Color.argb(51, 255, 255, 255);
        } else {
            if (inCustomTheme()) {
                return  mReadingPrefs.getCustomPageTextColor() ;
            }
            return Color.argb(78, 0, 0, 0);
        }
    }
    /**
     * Stretches the theme drawable to the bitmap's full size and draws it in; the bitmap must not
     * be null.
     */
    protected final void drawPageBackgroundByTheme(Bitmap pageBackgroundBitmap) {
        assert pageBackgroundBitmap != null;
        Canvas canvas = new Canvas(pageBackgroundBitmap);
        Drawable readingThemeDrawable = mReadingPrefs.getReadingThemeDrawable();
        readingThemeDrawable.setBounds(0, 0, pageBackgroundBitmap.getWidth(), pageBackgroundBitmap.getHeight());
        readingThemeDrawable.draw(canvas);
    }
    protected abstract void applyReadingOrientation();
    protected abstract void refreshSerialChapterView(DocPageView pageView);
    protected abstract void refreshSerialChapters();
    protected abstract long[] getPageChapterIndices(PageAnchor pagerAnchor);
    protected abstract long[] getMultiPageChapterIndices(PageAnchor pagerAnchor);
    protected abstract PageAnchor getPageAnchor(ContentEntry tocEntry);
    /**
     * Clears the map, then adds the current Chinese and English font files from SettingsInfo,
     * keyed by file name. If both paths have the same file name, the English entry replaces the
     * Chinese one and both default names point to it.
     */
    protected final void rebuildFontMap() {
        mFontMap.clear();
        buildKernelFontMap();
        buildUserFontMap();
        File fontZH = new File(SettingsInfo.getInstance().getCurFontFullPath());
        File fontEN = new File(SettingsInfo.getInstance().getCurEnglishFontFullPath());
        mFontMap.put(fontZH.getName(), fontZH.getAbsolutePath());
        mFontMap.put(fontEN.getName(), fontEN.getAbsolutePath());
        mDefaultZhFontName = fontZH.getName();
        mDefaultEnFontName = fontEN.getName();
    }
    protected final void buildKernelFontMap(){
    }
    protected final void buildUserFontMap(){
    }
    /**
     * Builds a bookmark spanning the current page's start and end anchors. Its sample is at most
     * the first 100 characters of the page text, and null or empty text becomes an empty sample.
     */
    private final Bookmark newBookmark() {
        String text = getMarkText();
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        Bookmark mark = (Bookmark) Annotation.newBookmark(null);
        mark.setBookId(mReadingFeature.getReadingBook().getItemId());
        mark.setSample(text);
        mark.setStartAnchor(mReadingFeature.getCurrentPageAnchor().getStartAnchor());
        mark.setEndAnchor(mReadingFeature.getCurrentPageAnchor().getEndAnchor());
        return mark;
    }
    private final String getMarkText() {
        String text = mReadingFeature.getCurrentPageDrawable().getOriginalTextContent();
        // Example: a 250-character page keeps characters 0 to 99. Text of 100 characters or fewer
        // is returned as it is, and null stays null.
        if (text != null && text.length() > 100) {
            text = text.substring(0, 100);
        }
        return text;
    }
    private final void applyScreenTimeout() {
        int timeout = mReadingPrefs.getScreenTimeout();
        getReaderFeature().setScreenTimeout(timeout);
    }
    /**
     * Mode and level come from the day or night preferences, whichever matches the current night
     * mode.
     */
    private final void applyScreenBrightness() {
        getReaderFeature().setScreenBrightnessMode(mReadingFeature.getScreenBrightnessMode());
        getReaderFeature().setScreenBrightness(mReadingFeature.getScreenBrightness());
        getReaderFeature().setNightMode(mReadingFeature.inNightMode());
    }
    /**
     * The keyboard backlight is set to manual mode at level 0 while reading.
     */
    private final void applyKeyboardBrightness() {
        getReaderFeature().setKeyboardBrightnessMode(BrightnessMode.MANUAL);
        getReaderFeature().setKeyboardBrightness(0.0f);
    }
    /**
     * Hides the system bar whatever the stored preference says; quit shows it again.
     */
    private final void applyScreenLayout() {
        mReadingPrefs.getShowSystemBar();
        getReaderFeature().hideSystemBar();
    }
    /**
     * Does nothing once the document is closed.
     */
    public void setStopParsingFlag() {
        if (!mDocument.getIsClosed()) {
            mDocument.setStopParsingFlag();
        }
    }
    /**
     * Maps the stored page animation mode to a flipping effect. Any mode other than SLIDE_OUT,
     * TRANSLATION and CURL_OUT falls back to TRANSLATION.
     */
    private final void applyPageFlipperEffect() {
        if (mReadingFeature.getPrefs().getPageAnimationMode() == PageAnimationMode.SLIDE_OUT) {
            mReadingFeature.setPageFlippingEffect(PageFlippingEffect.SLIDE_OUT);
        } else if (mReadingFeature.getPrefs().getPageAnimationMode() == PageAnimationMode.TRANSLATION) {
            mReadingFeature.setPageFlippingEffect(PageFlippingEffect.TRANSLATION);
        } else if (mReadingFeature.getPrefs().getPageAnimationMode() == PageAnimationMode.CURL_OUT) {
            mReadingFeature.setPageFlippingEffect(PageFlippingEffect.CURL_OUT);
        } else {
            mReadingFeature.setPageFlippingEffect(PageFlippingEffect.TRANSLATION);
        }
    }
    /**
     * The notify methods walk mReadingListenerList in order of registration. A listener must not
     * add or remove listeners inside the callback, since the for-each over a LinkedList fails fast
     * when the list changes.
     */
    private final void notifyCurrentPageChanged(PageAnchor oldAnchor, PageAnchor newAnchor) {
        for (ReadingListener listener : mReadingListenerList) {
            listener.onCurrentPageChanged(mReadingFeature, oldAnchor, newAnchor);
        }
    }
    private final void notifyReadingModeChanged(int oldFlags, int newFlags) {
        for (ReadingListener listener : mReadingListenerList) {
            listener.onReadingModeChanged(mReadingFeature, oldFlags, newFlags);
        }
    }
    private final void notifyPaginating(float progress) {
        for (ReadingListener listener : mReadingListenerList) {
            listener.onPaginating(mReadingFeature, progress);
        }
    }
    private final void notifyPageCountChanged(long pageCount) {
        for (ReadingListener listener : mReadingListenerList) {
            listener.onPageCountChanged(mReadingFeature, pageCount);
        }
    }
    /**
     * Prompts about missing store fonts in normal mode, for store books, when automatic font
     * download over Wi-Fi is off and the second-book flag is set. OK and cancel both set
     * reading_prompt_font, so the prompt does not repeat.
     */
    private final void showFontMessage() {
        if (mReadingFeature.checkReadingModeFlags(ReadingMode.FLAG_NORMAL)
                && !ReaderEnv.get().getPrefBoolean(ReaderEnv.PrivatePref.READING, "reading_prompt_font", false)
                && mReadingBook.isDkStoreBook() && FontsManager.get().isLackDkBookFont()
                && !FontsManager.get().isWifiAutoDownloadFont() && ReaderEnv.get().getIsOpenSecondBook()) {
            FontsManager.get().promptLackFont(getActivity(), new FontsManager.FontPromptCallback() {
                @Override
                public void onOk() {
                    ReaderEnv.get().setPrefBoolean(ReaderEnv.PrivatePref.READING, "reading_prompt_font", true);
                    ReaderEnv.get().commitPrefs();
                }
                @Override
                public void onCancel() {
                    ReaderEnv.get().setPrefBoolean(ReaderEnv.PrivatePref.READING, "reading_prompt_font", true);
                    ReaderEnv.get().commitPrefs();
                }
            });
        }
    }
    /**
     * Looked up from the context on each call rather than kept.
     */
    protected ReaderFeature getReaderFeature() {
        return getContext().queryFeature(ReaderFeature.class);
    }
    /**
     * Batches runnables until the UI is idle. The first task added to an empty list registers this
     * object with CurrentThread.runOnIdle, and later tasks just join the list. idleRun returns
     * true and keeps the tasks queued while the pages scroll, a live page drawable is not ready,
     * the current page needs redrawing or a comic frame is switching. Otherwise it runs the batch
     * and returns false.
     */
    private class IdleTasks implements IdleRunnable {
        protected LinkedList<Runnable> mTaskList = new LinkedList<Runnable>();
        public void addTask(Runnable r) {
            if (mTaskList.isEmpty()) {
                CurrentThread.runOnIdle(this);
            }
            mTaskList.addLast(r);
        }
        /**
         * Runs the queued tasks at once, ignoring page state; onReadingUninit uses it.
         */
        public void forceRun() {
            runTasks();
        }
        @Override
        public boolean idleRun() {
            // Once the document is closed the page checks are skipped and the tasks run at once.
            if (!mDocument.getIsClosed()) {
                {
                    final PagesView pagesView = mReadingView.getShowingPagesView();
                    if (pagesView.getScrollState() != Scrollable.ScrollState.IDLE) {
                        return true;
                    }
                    final PagesView.Page currPage = pagesView.getCurrentPage();
                    final View[] pageViews = pagesView.getPageViews();
                    for ( int n = 0; n < pageViews.length; n++ ) {
                        final DocPageView pageView = (DocPageView) pageViews[n];
                        final PageDrawable pageDrawable = pageView.getPageDrawable();
                        // Null or discarded drawables don't hold the batch back; a current page
                        // that needs redrawing does.
                        if ((pageDrawable != null && !pageDrawable.isDiscarded() && !pageDrawable.isReady())
                                || (currPage != null && currPage.getPageView() == pageView && pageDrawable != null && pageDrawable.needsRedraw())) {
                            return true;
                        }
                    }
                    if (mComicShowController.isFrameSwitching()) {
                        return true;
                    }
                }
            }
            runTasks();
            return false;
        }
        private void runTasks() {
            // The fresh list is swapped in first, so tasks queued while these run go into it.
            // Because that list starts empty, addTask registers again for a later idle pass, which
            // quit's polling runnable relies on.
            LinkedList<Runnable> runList = mTaskList;
            mTaskList = new LinkedList<Runnable>();
            for (Runnable r : runList) {
                r.run();
            }
        }
    }
    /**
     * Draws the shared background by repeating it left to right across its bounds at y 0. It reads
     * the holder at draw time, so it always uses the latest bitmap. Example: bounds 0 to 1600 with
     * an 800-wide bitmap draw at x 0 and 800. The holder must contain a bitmap when draw runs.
     */
    private static class PageBackgroundDrawable extends Drawable {
        private final ObjectWrapper<Bitmap> mPageBackgroundBitmap;
        public PageBackgroundDrawable(ObjectWrapper<Bitmap> pageBackgroundBitmap) {
            mPageBackgroundBitmap = pageBackgroundBitmap;
        }
        @Override
        public void draw(Canvas canvas) {
            for ( int x = getBounds().left; x < getBounds().right; x += mPageBackgroundBitmap.get().getWidth() ) {
                canvas.drawBitmap(mPageBackgroundBitmap.get(), x, 0, null);
            }
        }
        @Override
        public void setAlpha(int alpha) {
        }
        @Override
        public void setColorFilter(ColorFilter cf) {
        }
        @Override
        public int getOpacity() {
            return 0xFF;
        }
    }
    /**
     * The ReadingFeature that other controllers use. Most selection, highlight, hit-test and
     * paging calls go straight to the reading view's showing presenter or pages view. Setting
     * setters store and commit the preference, push new layout or render parameters and refresh.
     * It also hears shelf item and document page events and answers the font list's default font
     * calls.
     */
    protected abstract class ReadingFeatureImpl implements ReadingFeature,
            Bookshelf.OnItemChangeListener, Bookshelf.OnItemsChangeListener,
            PageListener, CustomFontListController.DefaultFontHandler {
        /**
         * Nesting count for lockVisible and unlockVisible; while it is above zero, requests to
         * make text visible are dropped.
         */
        private int mLockCount = 0;
        @Override
        public Rect getSelectionStartIndicatorBounds() {
            return mReadingView.getShowingDocPresenter().getSelectionStartIndicatorBounds();
        }

        @Override
        public Rect getSelectionEndIndicatorBounds() {
            return mReadingView.getShowingDocPresenter().getSelectionEndIndicatorBounds();
        }
        /**
         * Selects the whole first paragraph of the current page by hit-testing the corners of its
         * box, then passes that selection's rectangles to the interaction controller. A page
         * without paragraph info does nothing.
         */
        @Override
        public void clickToolBtn() {
            QzParaInfo paraInfo = getCurrentPageDrawable().getFirstParaInfo();
            if(paraInfo != null) {
                Rect tmp = paraInfo.mParaBox.toRect();
                Point startPoint = new Point(tmp.left, tmp.top);
                Point endPoint = new Point(tmp.right, tmp.bottom);
                TextAnchor firstParaTextAnchor = getCurrentPageDrawable().hitTestText(startPoint, endPoint);
                setSelection(firstParaTextAnchor);
                Rect[] rects = getCurrentPageDrawable().getTextRects(firstParaTextAnchor);
                mInteractionController.clickToolBtn(rects);
            }
        }
        private final Theme mTheme = new Theme() {
            @Override
            public int getListPaddingBottom() {
                return 0;
            }
        };
        @Override
        public Theme getTheme() {
            return mTheme;
        }
        @Override
        public void openWifiFontTranster() {
        }
        @Override
        public TextAnchor getSelection() {
            return mReadingView.getShowingDocPresenter().getSelection();
        }
        @Override
        public void setSelection(TextAnchor selection) {
            mReadingView.getShowingDocPresenter().setSelection(selection);
        }
        @Override
        public void setAnnotations(Annotation[] annotations) {
            mReadingView.getShowingDocPresenter().setAnnotations(annotations);
        }
        @Override
        public Annotation[] getAnnotations() {
            return mReadingView.getShowingDocPresenter().getAnnotations();
        }
        @Override
        public void setDocument(Document document, Anchor initialAnchor) {
        }
        @Override
        public Drawable getDecorDrawable(DecorDrawableStyle style) {
            return mReadingView.getShowingDocPresenter().getDecorDrawable(style);
        }
        @Override
        public Drawable getSelectionDrawable() {
            return mReadingView.getShowingDocPresenter().getSelectionDrawable();
        }
        @Override
        public void setSelectionDrawable(Drawable selectionDrawable) {
            mReadingView.getShowingDocPresenter().setSelectionDrawable(selectionDrawable);
        }
        @Override
        public void setShowSelectionIndicators(boolean shown) {
            mReadingView.getShowingDocPresenter().setShowSelectionIndicators(shown);
        }
        @Override
        public boolean isShowSelectionIndicators() {
            return mReadingView.getShowingDocPresenter().isShowSelectionIndicators();
        }
        @Override
        public void requestTextVisiable(TextAnchor textAnchor) {
            if(isVisibleLocked()) {
                return ;
            }
            mReadingView.getShowingDocPresenter().requestTextVisiable(textAnchor);
        }
        @Override
        public void addHighlight(TextAnchor textAnchor, DecorDrawableStyle style) {
            mReadingView.getShowingDocPresenter().addHighlight(textAnchor, style);
        }
        @Override
        public void removeHighlight(TextAnchor textAnchor, DecorDrawableStyle style) {
            mReadingView.getShowingDocPresenter().removeHighlight(textAnchor, style);
        }
        @Override
        public Map<Drawable, List<TextAnchor>> getHighlights() {
            return mReadingView.getShowingDocPresenter().getHighlights();
        }
        @Override
        public void setActiveColorText(TextAnchor word) {
            mReadingView.getShowingDocPresenter().setActiveColorText(word);
        }
        @Override
        public TextAnchor getActiveColorText() {
            return mReadingView.getShowingDocPresenter().getActiveColorText();
        }
        @Override
        public void pageUp() {
            mReadingView.getShowingPagesView().pageUp();
        }
        @Override
        public void pageUpSmoothly(final Runnable onFinish, final Runnable onCancel) {
            mReadingView.getShowingPagesView().pageUpSmoothly(onFinish, onCancel);
        }
        @Override
        public void pageDown() {
            mReadingView.getShowingPagesView().pageDown();
        }
        @Override
        public void pageDownSmoothly(final Runnable onFinish, final Runnable onCancel) {
            mReadingView.getShowingPagesView().pageDownSmoothly(onFinish, onCancel);
        }
        @Override
        public boolean isPageScrolling() {
            return mReadingView.getShowingDocPresenter().isPageScrolling();
        }
        @Override
        public TextAnchor hitTestText(int x, int y) {
            return mReadingView.getShowingDocPresenter().hitTestText(x, y);
        }
        @Override
        public TextAnchor hitTestText(int x0, int y0, int x1, int y1) {
            return mReadingView.getShowingDocPresenter().hitTestText(x0, y0, x1, y1);
        }
        @Override
        public int hitTestGallery(TextAnchor textAnchor) {
            return mReadingView.getShowingDocPresenter().hitTestGallery(textAnchor);
        }
        @Override
        public Gallery getGallery(int galleryIndex) {
            return mReadingView.getShowingDocPresenter().getGallery(galleryIndex);
        }

        @Override
        public boolean nearPrevVisiableText(int rx, int ry) {
            return mReadingView.getShowingDocPresenter().nearPrevVisiableText(rx, ry);
        }

        @Override
        public boolean nearNextVisiableText(int rx, int ry) {
            return mReadingView.getShowingDocPresenter().nearNextVisiableText(rx, ry);
        }

        @Override
        public Rect[] getTextRects(TextAnchor textAnchor) {
            Log.e("xmf", "getTextRects");
            return mReadingView.getShowingDocPresenter().getTextRects(textAnchor);
        }

        /**
         * The uri argument is not read. The font map is rebuilt from the current SettingsInfo
         * paths, new layout parameters are pushed and the pages refresh.
         */
        @Override
        public void setDefaultZhFont(String fontUri) {
            rebuildFontMap();
            mDocument.setLayoutParams(newDocLayoutParams());
            refreshPages();
        }
        /**
         * Rebuilds the font map and refreshes the pages without pushing new layout parameters to
         * the document.
         */
        @Override
        public void setDefaultEnFont(String fontUri) {
            rebuildFontMap();
            refreshPages();
        }
        @Override
        public ReaderFeature getReaderContext() {
            return getReaderFeature();
        }
        @Override
        public SlideShowContext getSlideShowContext() {
            return mComicShowController;
        }
        @Override
        public void pushReadingGesture(ViewGesture gesture) {
            mInteractionController.pushReadingGesture(gesture);
        }
        @Override
        public ViewGesture[] findReadingGestures(Class<?> ... clazz) {
            return mInteractionController.findReadingGestures(clazz);
        }
        @Override
        public ViewGesture[] enableAllReadingGesturesExcept(ViewGesture ... except) {
            return mInteractionController.enableAllReadingGesturesExcept(except);
        }
        @Override
        public ViewGesture[] disableAllReadingGesturesExcept(ViewGesture ... except) {
            return mInteractionController.disableAllReadingGesturesExcept(except);
        }
        /**
         * All idle work from other controllers goes through the one IdleTasks queue.
         */
        @Override
        public void runOnIdle(Runnable r) {
            mIdleTasks.addTask(r);
        }
        @Override
        public boolean getTurnPageByVolKeys() {
            return mReadingPrefs.getTurnPageByVolKeys();
        }
        @Override
        public void setTurnPageByVolKeys(boolean on) {
            mReadingPrefs.setTurnPageByVolKeys(on);
            mReadingPrefs.commit();
        }
        @Override
        public int getReadingWidth() {
            return (mReadingView.getWidth()
                    - mReadingView.getPaddingLeft() - mReadingView.getPaddingRight());
        }
        @Override
        public int getReadingHeight() {
            return (mReadingView.getHeight()
                    - mReadingView.getPaddingTop() - mReadingView.getPaddingBottom());
        }
        @Override
        public int getFontSize() {
            return mDocument.getLayoutParams().mFontSize;
        }
        /**
         * Scales the note size linearly with the reading size between the preference bounds.
         * Example: a reading range of 20 to 40 and a note range of 10 to 20 at size 30 give factor
         * 0.5 and 10 + 10 × 0.5 = 15.
         */
        @Override
        public int getNoteFontSize() {
            int curRdFontSize =  mDocument.getLayoutParams().mFontSize;
            float factor = ((float) (curRdFontSize - mReadingPrefs.getMinFontSize()) / (float) (mReadingPrefs.getMaxFontSize() - mReadingPrefs.getMinFontSize()));
            float noteFontSize = mReadingPrefs.getMinNoteFontSize()
                    + ((mReadingPrefs.getMaxNoteFontSize() - mReadingPrefs.getMinNoteFontSize())) * factor;
            return (Math.round(noteFontSize));
        }
        @Override
        public float[] getScreenBrightnessRange() {
            return getReaderFeature().getScreenBrightnessRange();
        }
        /**
         * Night and day keep separate brightness mode and level preferences; the setters write to
         * the set now active, commit it and apply brightness again.
         */
        @Override
        public BrightnessMode getScreenBrightnessMode() {
            return inNightMode()
                    ? mReadingPrefs.getNightlyScreenBrightnessMode()
                    : mReadingPrefs.getScreenBrightnessMode();
        }
        @Override
        public void setScreenBrightnessMode(BrightnessMode mode) {
            if (inNightMode()) {
                mReadingPrefs.setNightlyScreenBrightnessMode(mode);
            } else {
                mReadingPrefs.setScreenBrightnessMode(mode);
            }
            mReadingPrefs.commit();
            applyScreenBrightness();
        }
        @Override
        public float getScreenBrightness() {
            return inNightMode()
                    ? mReadingPrefs.getNightlyScreenBrightness()
                    : mReadingPrefs.getScreenBrightness();
        }
        @Override
        public void setScreenBrightness(float brightness) {
            if (inNightMode()) {
                mReadingPrefs.setNightlyScreenBrightness(brightness);
            } else {
                mReadingPrefs.setScreenBrightness(brightness);
            }
            mReadingPrefs.commit();
            applyScreenBrightness();
        }
        @Override
        public boolean checkReadingModeFlags(int flags) {
            return mReadingMode.checkReadingModeFlags(flags);
        }
        @Override
        public boolean changeReadingMode(int openflags, int closeflags) {
            // Old flags are taken before the change so that the hook and the listeners get both
            // states; nothing is called when the flags did not change.
            final int oldflags = mReadingMode.get();
            final boolean haschanged = mReadingMode.changeReadingMode(openflags, closeflags);
            if (haschanged) {
                onReadingModeChanged(oldflags, mReadingMode.get());
                notifyReadingModeChanged(oldflags, mReadingMode.get());
            }
            return haschanged;
        }
        @Override
        public Book getReadingBook() {
            return mReadingBook;
        }
        @Override
        public Document getDocument() {
            return mDocument;
        }
        /**
         * Store books report one page more than the document, and -1 while the document has no
         * pages: 120 document pages give 121, and 0 give -1.
         */
        @Override
        public int getPageCount() {
            if (mReadingBook.isDkStoreBook()) {
                if (mDocument.getPageCount() > 0) {
                    return mDocument.getPageCount() + 1;
                } else {
                    return -1;
                }
            }
            return mDocument.getPageCount();
        }
        /**
         * Maps the pages view layout to the document page layout; any other layout counts as
         * LEFT_TO_RIGHT.
         */
        @Override
        public DocPageLayout getPageLayout() {
            DocPageLayout layout;
            switch (mReadingView.getShowingPagesView().getPageLayout()) {
                case LEFT_TO_RIGHT:
                    layout = DocPageLayout.LEFT_TO_RIGHT;
                    break;
                case RIGHT_TO_LEFT:
                    layout = DocPageLayout.RIGHT_TO_LEFT;
                    break;
                case TOP_TO_BOTTOM:
                    layout = DocPageLayout.TOP_TO_BOTTOM;
                    break;
                default:
                    layout = DocPageLayout.LEFT_TO_RIGHT;
                    break;
            }
            return layout;
        }
        @Override
        public ReadingTheme getReadingTheme() {
            return mReadingPrefs.getReadingTheme();
        }
        /**
         * Choosing a theme also turns night mode off. The background is rebuilt, new render
         * parameters pushed, the status colour updated and the pages refreshed. All snapshots are
         * then dropped, since they show the old theme.
         */
        @Override
        public void setReadingTheme(ReadingTheme theme) {
            mReadingPrefs.setNightMode(false);
            mReadingPrefs.setReadingTheme(theme);
            mReadingPrefs.commit();
            rebuildPageBackground();
            mDocument.setRenderParams(newDocRenderParams());
            mReadingView.setStatusColor(getStatusColor());
            refreshPages();
            clearSnapshots();
        }
        @Override
        public int getCustomPageBackgroundColor() {
            return mReadingPrefs.getCustomPageBackgroundColor();
        }
        /**
         * The colour is always stored and snapshots are always cleared, but the pages are redrawn
         * only while the CUSTOM theme is active.
         */
        @Override
        public void setCustomPageBackgroundColor(int color) {
            mReadingPrefs.setCustomPageBackgroundColor(color);
            mReadingPrefs.commit();
            if (getReadingTheme() == ReadingTheme.CUSTOM) {
                rebuildPageBackground();
                mDocument.setRenderParams(newDocRenderParams());
                refreshPages();
                mReadingView.setStatusColor(getStatusColor());
            }
            clearSnapshots();
        }
        @Override
        public int getCustomPageTextColor() {
            return mReadingPrefs.getCustomPageTextColor();
        }
        @Override
        public void setCustomPageTextColor(int color) {
            mReadingPrefs.setCustomPageTextColor(color);
            mReadingPrefs.commit();
            if (getReadingTheme() == ReadingTheme.CUSTOM) {
                mDocument.setRenderParams(newDocRenderParams());
                refreshPages();
                mReadingView.setStatusColor(getStatusColor());
            }
            clearSnapshots();
        }
        @Override
        public int getStatusColor() {
            return ReadingController.this.getStatusColor();
        }
        /**
         * Returns the current font file from SettingsInfo as a file: uri, built fresh rather than
         * read from mFontMap.
         */
        @Override
        public String getDefaultZhFont() {
            File f = new File(SettingsInfo.getInstance().getCurFontFullPath());
            return Uri.fromFile(f).toString();
        }
        @Override
        public String getDefaultEnFont() {
            File f = new File(SettingsInfo.getInstance().getCurEnglishFontFullPath());
            return Uri.fromFile(f).toString();
        }

        @Override
        public boolean supportsChsToCht() {
            return true;
        }
        @Override
        public boolean getChsToChtChars() {
            return mDocument.getRenderParams().mChsToChtChars;
        }
        /**
         * Conversion is a render setting, so new render parameters are pushed and the current page
         * is opened again.
         */
        @Override
        public void setChsToChtChars(boolean chsToCht) {
            mReadingPrefs.setChsToCht(chsToCht);
            mReadingPrefs.commit();
            getDocument().setRenderParams(newDocRenderParams());
            gotoPage(getCurrentPageAnchor()); // Force refresh.
            clearSnapshots();
        }
        @Override
        public PageFlippingEffect getPageFlippingEffect() {
            return mReadingView.getPageFlippingEffect();
        }
        @Override
        public void setPageFlippingEffect(PageFlippingEffect flippingEffect) {
            mReadingView.setPageFlippingEffect(flippingEffect);
        }
        @Override
        public SlideShowEffect getSlideShowEffect() {
            return mReadingPrefs.getSlideShowEffect();
        }
        @Override
        public void setSlideShowEffect(SlideShowEffect slideShowEffect) {
            mReadingPrefs.setSlideShowEffect(slideShowEffect);
            mReadingPrefs.commit();
        }
        /**
         * Reads the marks from the current page view, so a current page must exist.
         */
        @Override
        public LinkedList<Annotation> getBookmarksInCurrentPage() {
            return ((DocPageView)getCurrentPage().getPageView()).getPageMarks();
        }
        @Override
        public DocPage getCurrentPage() {
            return (DocPage) mReadingView.getShowingPagesView().getCurrentPage();
        }
        /**
         * Index of mCurrPageAnchor in the document, cut to an int.
         */
        @Override
        public int getCurrentPageIndex() {
            return (int) mDocument.getPageIndex(getCurrentPageAnchor());
        }
        @Override
        public PageAnchor getCurrentPageAnchor() {
            return mCurrPageAnchor;
        }
        @Override
        public PageDrawable getCurrentPageDrawable() {
            return ((DocPageView) getCurrentPage().getPageView()).getPageDrawable();
        }
        @Override
        public FixedInfo getCurrentFixedInfo() {
            return mReadingBook.getReadingPosition().getFixedInfo();
        }
        @Override
        public void setPageContentMargins(RectF[] marginPercents) {
        }
        @Override
        public void setPageScaleType(FixedPagesView.PageScaleType scaleType) {
        }
        /**
         * Side padding depends on the build type and couple-page mode. Top and bottom get 40 dp on
         * HD and 24 dp elsewhere, but only when the matching status bar is shown; otherwise they
         * are 0. Example on a phone: 18 dp left and right, 24 dp top with the top bar, and 0
         * bottom without the bottom bar.
         */
        @Override
        public Rect getPageOuterPadding() {
            Rect pageOuterPadding = new Rect(0, 0, 0, 0);
            if (ReaderEnv.get().forHd()) {
                if (inCouplePageMode()) {
                    pageOuterPadding.left = pageOuterPadding.right = (PublicFunc.dip2px(getActivity(), 30));
                    pageOuterPadding.top =   (PublicFunc.dip2px(getActivity(), isTopStatusBarVisible() ? 40 : 0));
                    pageOuterPadding.bottom =(PublicFunc.dip2px(getActivity(), isBottomStatusBarVisible() ? 40 : 0));
                } else {
                    pageOuterPadding.left = pageOuterPadding.right = (PublicFunc.dip2px(getActivity(), 40));
                    pageOuterPadding.top =   (PublicFunc.dip2px(getActivity(), isTopStatusBarVisible() ? 40 : 0));
                    pageOuterPadding.bottom =(PublicFunc.dip2px(getActivity(), isBottomStatusBarVisible() ? 40 : 0));
                }
            } else if (ReaderEnv.get().isTablet()) {
                if (inCouplePageMode()) {
                    pageOuterPadding.left = pageOuterPadding.right = (PublicFunc.dip2px(getActivity(), 24));
                    pageOuterPadding.top =   (PublicFunc.dip2px(getActivity(), isTopStatusBarVisible() ? 24 : 0));
                    pageOuterPadding.bottom =(PublicFunc.dip2px(getActivity(), isBottomStatusBarVisible() ? 24 : 0));
                } else {
                    pageOuterPadding.left = pageOuterPadding.right = (PublicFunc.dip2px(getActivity(), 20));
                    pageOuterPadding.top =   (PublicFunc.dip2px(getActivity(), isTopStatusBarVisible() ? 24 : 0));
                    pageOuterPadding.bottom =(PublicFunc.dip2px(getActivity(), isBottomStatusBarVisible() ? 24 : 0));
                }
            } else {
                pageOuterPadding.left = pageOuterPadding.right = (PublicFunc.dip2px(getActivity(), 18));
                pageOuterPadding.top =   (PublicFunc.dip2px(getActivity(), isTopStatusBarVisible() ? 24 : 0));
                pageOuterPadding.bottom =(PublicFunc.dip2px(getActivity(), isBottomStatusBarVisible() ? 24 : 0));
            }
            return pageOuterPadding;
        }
        /**
         * HD builds use fixed values. Elsewhere the CUSTOM typesetting style comes before the
         * tablet and phone tables and uses the stored horizontal and vertical paddings as they
         * are, with no dp conversion.
         */
        @Override
        public Rect getPageInnerPadding() {
            Rect pageInnerPadding = new Rect(0, 0, 0, 0);
            if (ReaderEnv.get().forHd()) {
                if (inCouplePageMode()) {
                    pageInnerPadding.left = pageInnerPadding.right = (PublicFunc.dip2px(getActivity(), 30));
                    pageInnerPadding.top = 	(PublicFunc.dip2px(getActivity(), 20));
                    pageInnerPadding.bottom = (PublicFunc.dip2px(getActivity(), 20));
                } else {
                    pageInnerPadding.left = pageInnerPadding.right = (PublicFunc.dip2px(getActivity(), 40));
                    pageInnerPadding.top = 	(PublicFunc.dip2px(getActivity(), 20));
                    pageInnerPadding.bottom = (PublicFunc.dip2px(getActivity(), 20));
                }
            }  else if(ReadingController.this.mReadingPrefs.getTypesettingStyle() == TypesettingStyle.CUSTOM) {
                pageInnerPadding.left = pageInnerPadding.right = mReadingPrefs.getCustomPageInnerPaddingHorz();
                pageInnerPadding.top =    pageInnerPadding.bottom = mReadingPrefs.getCustomPageInnerPaddingVert();
            } else if (ReaderEnv.get().isTablet()) {
                if (inCouplePageMode()) {
                    pageInnerPadding.left = pageInnerPadding.right = (PublicFunc.dip2px(getActivity(), 24));
                    pageInnerPadding.top = 	(PublicFunc.dip2px(getActivity(), 16));
                    pageInnerPadding.bottom = (PublicFunc.dip2px(getActivity(), 16));
                } else {
                    pageInnerPadding.left = pageInnerPadding.right = (PublicFunc.dip2px(getActivity(), 20));
                    pageInnerPadding.top = 	(PublicFunc.dip2px(getActivity(), 20));
                    pageInnerPadding.bottom = (PublicFunc.dip2px(getActivity(), 20));
                }
            } else {
                pageInnerPadding.left = pageInnerPadding.right = (PublicFunc.dip2px(getActivity(), 18));
                pageInnerPadding.top = 	(PublicFunc.dip2px(getActivity(), 8));
                pageInnerPadding.bottom =(PublicFunc.dip2px(getActivity(), 8));
            }
            return pageInnerPadding;
        }
        /**
         * The bounds start at the reading view's window position and span one page width and
         * height, ignoring view padding.
         */
        @Override
        public Rect getPageBoundsInWindow() {
            int[] pageLocationInWindow = new int[2];
            mReadingView.getLocationInWindow(pageLocationInWindow);
            return (new Rect(pageLocationInWindow[0],
                    pageLocationInWindow[1],
                    pageLocationInWindow[0] + mReadingView.getPageWidth(),
                    pageLocationInWindow[1] + mReadingView.getPageHeight()));
        }
        @Override
        public Rect getPageBoundsOnScreen() {
            int[] pageLocationOnScreen = new int[2];
            mReadingView.getLocationOnScreen(pageLocationOnScreen);
            return (new Rect(pageLocationOnScreen[0],
                    pageLocationOnScreen[1],
                    pageLocationOnScreen[0] + mReadingView.getPageWidth(),
                    pageLocationOnScreen[1] + mReadingView.getPageHeight()));
        }
        @Override
        public ReadingPrefs getPrefs() {
            return mReadingPrefs;
        }
        /**
         * A listener already in the list is not added again, so each listener is notified once per
         * event.
         */
        @Override
        public void addReadingListener(ReadingListener readingListener) {
            assert(readingListener != null);
            if (!mReadingListenerList.contains(readingListener)) {
                mReadingListenerList.add(readingListener);
            }
        }
        @Override
        public void removeReadingListener(ReadingListener readingListener) {
            assert(readingListener != null);
            mReadingListenerList.remove(readingListener);
        }
        @Override
        public void buyFull() {
        }
        /**
         * Removes every bookmark on the current page if there is one; otherwise it adds a bookmark
         * for the page. It then shows the matching prompt and refreshes the pages so the mark's
         * display updates.
         */
        @Override
        public void toggleBookmark() {
            LinkedList<Annotation> marks = mReadingFeature.getBookmarksInCurrentPage();
            if (marks.size() > 0) {
                mReadingFeature.getReadingBook().removeAnnotation(marks, true);
                mReadingFeature.getReaderContext().prompt("\u6210\u529f\u79fb\u9664\u4e66\u7b7e");
            } else {
                mReadingFeature.getReadingBook().addAnnotation(newBookmark());
                mReadingFeature.getReaderContext().prompt("\u6210\u529f\u6dfb\u52a0\u4e66\u7b7e");
            }
            mReadingFeature.refreshPages();
        }
        @Override
        public void showOptionMenu() {
            mInteractionController.onShowOptionMenu();
        }
        @Override
        public void hideReadingMenu() {
            mInteractionController.onHideReadingMenu();
        }
        @Override
        public boolean onTrial() {
            return mOnTrial;
        }
        @Override
        public boolean supportsLandscapeReading() {
            return true;
        }
        @Override
        public boolean supportsCouplePageMode() {
            return ReaderEnv.get().isTablet();
        }
        @Override
        public boolean inRtlMode() {
            return mReadingView.getShowingPagesView().getPageLayout() == PagesView.PageLayout.RIGHT_TO_LEFT;
        }
        @Override
        public boolean inCouplePageMode() {
            return mReadingView.inCouplePageMode();
        }
        @Override
        public void setCouplePageMode(boolean on) {
        }
        @Override
        public boolean inFixedMode() {
            return false;
        }
        @Override
        public void setFixedMode(boolean on) {
        }
        @Override
        public boolean isLandscapeOriented() {
            return mReadingView.isLandscapeOriented();
        }
        @Override
        public boolean isSystemBarVisible() {
            return mReadingPrefs.getShowSystemBar();
        }
        @Override
        public boolean isTopStatusBarVisible() {
            return mReadingPrefs.getShowTopStatusBar();
        }
        @Override
        public boolean isBottomStatusBarVisible() {
            return mReadingPrefs.getShowBottomStatusBar();
        }
        /**
         * Checks the current anchor as it is, without waiting for it to become strong.
         */
        @Override
        public boolean reachesFirstPage() {
            PageAnchor currAnchor = getCurrentPageAnchor();
            return getDocument().isFirstPageAnchor(currAnchor);
        }
        /**
         * Blocks until the current anchor is strong, then reports whether it is empty. The current
         * anchor must not be null.
         */
        @Override
        public boolean reachesLastPage() {
            PageAnchor currAnchor = getCurrentPageAnchor();
            mReadingBook.isDkStoreBook();
            getDocument().makeAnchorStrong(currAnchor);
            currAnchor.waitForStrong();
            return currAnchor.isEmpty();
        }
        /**
         * Moves to the next larger preset size. If that size is not larger, the largest size is
         * already in use and false is returned. On success it commits through ReaderEnv, pushes
         * new layout parameters and refreshes the pages.
         */
        @Override
        public boolean zoomIn() {
            int fontSize = mReadingPrefs.getFontSize();
            int largerFontSize = mReadingPrefs.getLargerFontSize(fontSize);
            if (largerFontSize <= fontSize) {
                return false;
            } else {
                mReadingPrefs.setFontSize(largerFontSize);
                ReaderEnv.get().commitPrefs();
                mDocument.setLayoutParams(newDocLayoutParams());
                refreshPages();
                return true;
            }
        }
        /**
         * Works like zoomIn, moving toward the smallest preset size.
         */
        @Override
        public boolean zoomOut() {
            int fontSize = mReadingPrefs.getFontSize();
            int smallerFontSize = mReadingPrefs.getSmallerFontSize(fontSize);
            if (smallerFontSize >= fontSize) {
                return false;
            } else {
                mReadingPrefs.setFontSize(smallerFontSize);
                ReaderEnv.get().commitPrefs();
                mDocument.setLayoutParams(newDocLayoutParams());
                refreshPages();
                return true;
            }
        }
        /**
         * Anchors are compared by identity, so the saved anchor must be the same object as the
         * current one to count as the same page.
         */
        @Override
        public boolean canPageBack() {
            return (mInitDone
                    && mPageBackAnchor != null
                    && mPageBackAnchor != getCurrentPageAnchor());
        }
        @Override
        public boolean canPageForward() {
            return (mInitDone
                    && mPageForwardAnchor != null
                    && mPageForwardAnchor != getCurrentPageAnchor());
        }
        /**
         * Call this before a jump so that pageBack can return here; it also clears the forward
         * history.
         */
        @Override
        public void rememberCurrentPage() {
            mPageBackAnchor = getCurrentPageAnchor();
            mPageForwardAnchor = null;
        }
        /**
         * Converts an anchor to a 1-based page number, so document index 0 gives 1. A range anchor
         * uses its start, an anchor of any other type counts as index 0 and gives 1, and while
         * there are no pages the result is 0.
         */
        @Override
        public int pageNumOf(Anchor anchor) {
            if (getPageCount() < 1) {
                return 0;
            }
            long pageIndex = 0;
            if (anchor instanceof PageAnchor) {
                pageIndex = mDocument.getPageIndex((PageAnchor) anchor);
            } else if (anchor instanceof PointAnchor) {
                pageIndex = mDocument.getPageIndex((PointAnchor) anchor);
            } else if (anchor instanceof RangeAnchor) {
                pageIndex = mDocument.getPageIndex(((RangeAnchor) anchor).getStartAnchor());
            }
            return (int) (pageIndex + 1);
        }
        /**
         * The page left behind becomes the back entry and the forward entry empties, so going
         * forward and then back returns to the start.
         */
        @Override
        public void pageForward() {
            if (canPageForward()) {
                PageAnchor pageBackAnchor = getCurrentPageAnchor();
                gotoPage(mPageForwardAnchor);
                mPageBackAnchor = pageBackAnchor;
                mPageForwardAnchor = null;
            }
        }
        /**
         * The page left behind becomes the forward entry and the back entry empties.
         */
        @Override
        public void pageBack() {
            if (canPageBack()) {
                PageAnchor pageForwardAnchor = getCurrentPageAnchor();
                gotoPage(mPageBackAnchor);
                mPageForwardAnchor = pageForwardAnchor;
                mPageBackAnchor = null;
            }
        }
        /**
         * Turns a 0-based index into a single-page anchor and jumps to it.
         */
        @Override
        public void gotoPage(long pageIndex) {
            gotoPage(mDocument.getSinglePageAnchor(pageIndex));
        }
        /**
         * Before init the jump is only stored in mInitialAnchor; onReadingInit opens at it only if
         * it is a PointAnchor, and otherwise uses the shelf position.
         */
        @Override
        public void gotoPage(PointAnchor pageRef) {
            if (!mInitDone) {
                mInitialAnchor = pageRef;
            } else {
                mReadingView.getShowingDocPresenter().gotoPage(pageRef);
            }
        }
        /**
         * Before init the anchor is stored in mInitialAnchor under the same rule as the
         * PointAnchor overload.
         */
        @Override
        public void gotoPage(PageAnchor pageAnchor) {
            if (!mInitDone) {
                mInitialAnchor = pageAnchor;
            } else {
                mReadingView.getShowingDocPresenter().gotoPage(pageAnchor);
            }
        }
        /**
         * Anchors that are neither page nor point anchors are ignored.
         */
        @Override
        public void gotoPage(Anchor anchor) {
            if (anchor instanceof PageAnchor) {
                gotoPage((PageAnchor)anchor);
            } else if (anchor instanceof PointAnchor) {
                gotoPage((PointAnchor)anchor);
            }
        }
        @Override
        public void gotoPage(ContentEntry tocEntry) {
            gotoPage(ReadingController.this.getPageAnchor(tocEntry));
        }
        @Override
        public void gotoFirstPage() {
            gotoPage(getDocument().getFirstSinglePageAnchor());
        }
        /**
         * For store books the jump goes one page past the last single page, matching the extra
         * page counted by getPageCount.
         */
        @Override
        public void gotoLastPage() {
            if (mReadingBook.isDkStoreBook()) {
                gotoPage(getDocument().getNextPageAnchor(
                        getDocument().getLastSinglePageAnchor()));
            } else {
                gotoPage(getDocument().getLastSinglePageAnchor());
            }
        }
        @Override
        public DocPageView hitTestPageView(int x, int y) {
            return (DocPageView) mReadingView.getShowingPagesView().hitTestPageView(x, y);
        }
        /**
         * Returns null unless a ready page view lies under the point and its drawable reports a
         * gallery index of 0 or more.
         */
        @Override
        public GalleryView hitTestGalleryView(int x, int y) {
            GalleryView galleryView = null;
            final DocPageView pageView = hitTestPageView(x, y);
            if (pageView != null && pageView.isReady()) {
                final int galleryIndex = pageView.getPageDrawable().hitTestGallery(new Point(x, y));
                if (galleryIndex >= 0) {
                    galleryView = pageView.getGalleryView(galleryIndex);
                }
            }
            return galleryView;
        }
        @Override
        public void showNavigation() {
            mInteractionController.showNavigation();
        }
        @Override
        public void showComics(int slideIndex) {
            mComicShowController.startShow(slideIndex);
        }
        /**
         * Commits the preferences first, then applies flip effect, timeout and layout again,
         * rebuilds the fonts and pushes layout parameters before the refresh, so one call picks up
         * every preference change.
         */
        @Override
        public void applyPrefs() {
            ReaderEnv.get().commitPrefs();
            applyPageFlipperEffect();
            applyScreenTimeout();
            applyScreenLayout();
            rebuildFontMap();
            mDocument.setLayoutParams(newDocLayoutParams());
            refreshPages();
        }
        @Override
        public void applyTypesetting() {
            mDocument.setLayoutParams(newDocLayoutParams());
            refreshPages();
        }
        /**
         * Same sequence as setReadingTheme, plus brightness, because night mode switches to the
         * night brightness preferences.
         */
        @Override
        public void setNightMode(boolean on) {
            mReadingPrefs.setNightMode(on);
            mReadingPrefs.commit();
            rebuildPageBackground();
            mDocument.setRenderParams(newDocRenderParams());
            applyScreenBrightness();
            mReadingView.setStatusColor(getStatusColor());
            refreshPages();
            clearSnapshots();
        }
        @Override
        public void setLeftHandMode(boolean on) {
            mReadingPrefs.setLeftHandMode(on);
            mReadingPrefs.commit();
        }
        @Override
        public boolean inNightMode() {
            return mReadingPrefs.getNightMode();
        }
        @Override
        public boolean inLeftHandMode() {
            return mReadingPrefs.getLeftHandMode();
        }
        /**
         * Always forces the pages to be rebuilt.
         */
        @Override
        public void refreshPages() {
            ReadingController.this.refreshPages(true);
        }
        /**
         * Adds the page's window origin and rounds: with the page at (0, 75), the point (10.4,
         * 20.6) maps to (10, 96).
         */
        @Override
        public Point page2window(PointF pnt) {
            final Rect pageRect = getPageBoundsInWindow();
            return (new Point(Math.round(pageRect.left + pnt.x),
                    Math.round(pageRect.top + pnt.y)));
        }
        @Override
        public Rect page2window(RectF rect) {
            final Rect pageRect = getPageBoundsInWindow();
            return (new Rect(Math.round(pageRect.left + rect.left),
                    Math.round(pageRect.top + rect.top),
                    Math.round(pageRect.left + rect.right),
                    Math.round(pageRect.top + rect.bottom)));
        }
        @Override
        public Point page2screen(Point pnt) {
            final Rect pageRect = getPageBoundsOnScreen();
            return (new Point(Math.round(pageRect.left + pnt.x),
                    Math.round(pageRect.top + pnt.y)));
        }
        @Override
        public Rect page2screen(Rect rect) {
            final Rect pageRect = getPageBoundsOnScreen();
            return (new Rect(Math.round(pageRect.left + rect.left),
                    Math.round(pageRect.top + rect.top),
                    Math.round(pageRect.left + rect.right),
                    Math.round(pageRect.top + rect.bottom)));
        }
        @Override
        public Rect page2screen(RectF rect) {
            final Rect pageRect = getPageBoundsOnScreen();
            return (new Rect(Math.round(pageRect.left + rect.left),
                    Math.round(pageRect.top + rect.top),
                    Math.round(pageRect.left + rect.right),
                    Math.round(pageRect.top + rect.bottom)));
        }
        /**
         * Inverse of page2window for integer points: window point (10, 96) with the page at (0,
         * 75) gives (10, 21).
         */
        @Override
        public Point window2page(Point pnt) {
            final Rect pageRect = getPageBoundsInWindow();
            return (new Point(pnt.x - pageRect.left, pnt.y - pageRect.top));
        }
        @Override
        public Rect window2page(Rect rect) {
            final Rect pageRect = getPageBoundsInWindow();
            return (new Rect(rect.left - pageRect.left,
                    rect.top - pageRect.top,
                    rect.right - pageRect.left,
                    rect.bottom - pageRect.top));
        }
        @Override
        public Point screen2page(Point pnt) {
            final Rect pageRect = getPageBoundsOnScreen();
            return (new Point(pnt.x - pageRect.left, pnt.y - pageRect.top));
        }
        @Override
        public Rect screen2page(Rect rect) {
            final Rect pageRect = getPageBoundsOnScreen();
            return (new Rect(rect.left - pageRect.left,
                    rect.top - pageRect.top,
                    rect.right - pageRect.left,
                    rect.bottom - pageRect.top));
        }
        /**
         * Returns to normal reading mode before showing the search bar with the keyword.
         */
        @Override
        public void searchText(String keyword) {
            mReadingFeature.changeReadingMode(ReadingMode.FLAG_NORMAL, 0);
            showSearchBar(keyword);
        }
        @Override
        public void showSearchBar() {
            mInteractionController.showSearchBar("");
        }
        @Override
        public void showSearchBar(String keyword) {
            mInteractionController.showSearchBar(keyword);
        }
        @Override
        public boolean isSearchBarShowing() {
            return mInteractionController.isSearchBarShowing();
        }
        @Override
        public void backToReading() {
            mInteractionController.backToReading();
        }
        @Override
        public void lockInteraction() {
            mInteractionController.lockInteraction();
        }
        @Override
        public void unlockInteraction() {
            mInteractionController.unlockInteraction();
        }
        @Override
        public boolean isInteractionLocked() {
            return mInteractionController.isInteractionLocked();
        }
        /**
         * Reacts only to changes of this book whose type has bit 8 set, by opening the current
         * page anchor again; other items and change bits are ignored.
         */
        @Override
        public void onItemChanged(BookshelfItem item, int changedType) {
            if (item == mReadingBook) {
                if ((changedType & 8) == 8) {
                    PageAnchor currAnchor = getCurrentPageAnchor();
                    if (currAnchor != null) {
                        gotoPage(currAnchor);
                    }
                }
            }
        }
        @Override
        public void onItemsChanged() {
        }
        @Override
        public void onSerialFetchOk(Book book, String chapterId) {
        }
        @Override
        public void onSerialFetchError(Book book, String chapterId) {
        }
        @Override
        public void onPageTypesetted(Document doc, PageDrawable pageDrawable) {
        }
        @Override
        public void onPageRenderFailed(Document doc, PageDrawable pageDrawable) {

        }
        @Override
        public void closeFontMessage() {
            FontsManager.get().dismissMessage();
        }
        /**
         * Merges the new comment with comments it overlaps. Any annotation whose range contains or
         * ends at the new comment's start or end widens the new comment to that annotation's start
         * or end; the last match in list order wins. Annotations inside the widened range are then
         * removed, their note texts appended in document order, and the merged comment is added.
         */
        @Override
        public void addComment(Comment newComment) {
            Annotation[] list = getReadingBook().getAnnotations();
            LinkedList<Annotation> annotations = new LinkedList<Annotation>();
            Annotation containStartAnnotation = null;
            Annotation containEndAnnotation = null;
            // Each non-bookmark annotation is cast to character anchors here and to Comment
            // further down, so every such annotation must be a Comment with character anchors.
            for (Annotation tempAnnotation:list) {
                if (tempAnnotation instanceof Bookmark) {
                    continue;
                }
                annotations.add(tempAnnotation);
                TextAnchor textAnchor = getDocument().getTextAnchor((CharAnchor)tempAnnotation.getStartAnchor(), (CharAnchor)tempAnnotation.getEndAnchor());
                if (textAnchor.contains(newComment.getStartAnchor())
                        || tempAnnotation.getEndAnchor().equals(newComment.getStartAnchor())
                        ) {
                    containStartAnnotation = tempAnnotation;
                }
                if (textAnchor.contains(newComment.getEndAnchor())
                        || tempAnnotation.getEndAnchor().equals(newComment.getEndAnchor())
                        ) {
                    containEndAnnotation = tempAnnotation;
                }
            }
            if (containStartAnnotation != null) {
                newComment.setStartAnchor(containStartAnnotation.getStartAnchor());
            }
            if (containEndAnnotation != null) {
                newComment.setEndAnchor(containEndAnnotation.getEndAnchor());
            }

            // Orders annotations by position in the document so that merged note texts are
            // appended in reading order.
            Comparator<Annotation> comp = new Comparator<Annotation>() {
                @Override
                public int compare(Annotation arg0, Annotation arg1) {
                    TextAnchor textAnchor0 = getDocument().getTextAnchor((CharAnchor)arg0.getStartAnchor(), (CharAnchor)arg0.getEndAnchor());
                    TextAnchor textAnchor1 = getDocument().getTextAnchor((CharAnchor)arg1.getStartAnchor(), (CharAnchor)arg1.getEndAnchor());
                    if (textAnchor0.isBefore(textAnchor1)) {
                        return -1;
                    } else if (textAnchor0.isAfter(textAnchor1)) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            };
            // Example: with comment A over characters 10 to 20 and B over 30 to 40, a new comment
            // over 15 to 35 starts inside A and ends inside B. It becomes 10 to 40, both A and B
            // are removed, and its note reads its own text, then A's, then B's.
            Collections.sort(annotations, comp);

            String noteText = "";
            TextAnchor textAnchor = getDocument().getTextAnchor((CharAnchor)newComment.getStartAnchor(), (CharAnchor)newComment.getEndAnchor());
            newComment.setSample(getDocument().getOriginalTextContent(textAnchor));//设置批注化选择文本信息
            LinkedList<Annotation> deleteAnnotations = new LinkedList<Annotation>();
            for (Annotation tempAnnotation:annotations) {
                if(tempAnnotation instanceof Bookmark) {
                    continue;
                }
                if (textAnchor.contains(tempAnnotation.getStartAnchor())
                        && (textAnchor.contains(tempAnnotation.getEndAnchor()) || (
                        newComment.getEndAnchor().equals(tempAnnotation.getEndAnchor())
                ))
                        ) {
                    noteText += ((Comment)tempAnnotation).getNoteText();
                    deleteAnnotations.add(tempAnnotation);
                }
            }
            getReadingBook().removeAnnotation(deleteAnnotations, false);
            newComment.setNoteText(newComment.getNoteText() + noteText);
            getReadingBook().addAnnotation(newComment);
        }
        @Override
        public void playAudioText(RangeAnchor anchor, boolean needSendStat) {

        }
        @Override
        public void pauseAudioText() {

        }
        @Override
        public boolean getReadingAudioSync() {
            return mReadingPrefs.getReadingAudioSync();
        }

        @Override
        public void setReadingAudioSync(boolean on) {
            mReadingPrefs.setReadingAudioSync(on);
            mReadingPrefs.commit();
        }
        /**
         * Calls must come in pairs: after two locks, two unlocks are needed before isVisibleLocked
         * turns false.
         */
        @Override
        public void lockVisible(){
            mLockCount++;
        }
        @Override
        public void unlockVisible(){
            mLockCount--;
        }
        @Override
        public boolean isVisibleLocked(){
            return mLockCount > 0;
        }

        @Override
        public TextAnchor getLastPlayAudioAnchor(){
            return null;
        }

        @Override
        public boolean isCurrentPageHasAudioText(){
            return false;
        }

        @Override
        public void sharePicture(Picture pic, Rect rect) {
            mInteractionController.sharePicture(pic, rect);
        }

        /**
         * Blocks scrolling by disabling the showing pages view until unLockCurrentPageScroll
         * enables it again.
         */
        @Override
        public void lockCurrentPageScroll() {
            mReadingView.getShowingPagesView().setEnabled(false);
        };

        @Override
        public void unLockCurrentPageScroll() {
            mReadingView.getShowingPagesView().setEnabled(true);
        };

        /**
         * Casts the document to EpubDocument, so it applies only to EPUB documents.
         */
        @Override
        public void releaseQzStream(long stream) {
            ((EpubDocument)mDocument).freeBookFileStream(stream);
        }
    }
}
