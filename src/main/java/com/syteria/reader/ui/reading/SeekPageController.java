/*
 * Builds the reading menu's seek/progress panel and turns its gestures into navigation on the
 * reading feature. Most callbacks branch on slide-show mode: in that mode they move frames through
 * the slide-show context; otherwise they log an analytics event, force normal reading mode, then
 * move pages through the reading feature. The constructor picks the view class once, from the
 * document's line direction. onActive registers the view as a reading listener and a slide-show
 * listener, and onDeactive removes both registrations.
 */
package com.syteria.reader.ui.reading;

import com.syteria.core.app.Controller;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.reader.UmengManager;
import com.syteria.reader.domain.document.ContentEntry;
import com.syteria.reader.domain.document.ContentTable;
import com.syteria.reader.domain.document.PageAnchor;
import com.syteria.reader.domain.document.WritingDirection;
import com.syteria.readercore.R;

class SeekPageController extends Controller {

    public static interface Listener {
        public void onDismiss(SeekPageController controller);
    }

    /**
     * Initialized as a field, so it runs after super(context) returns; it relies on the superclass
     * constructor having set up the context that queryFeature uses.
     */
    private final ReadingFeature mReadingFeature = getContext().queryFeature(ReadingFeature.class);
    /**
     * Final and assigned exactly once in the constructor: either the right-to-left variant or the
     * plain view.
     */
    private final SeekPageView mSeekPageView;

    public SeekPageController(ManagedContextBase context) {
        super(context);
        SeekPageView.Listener listener = new SeekPageView.Listener() {
            @Override
            public void onDismiss() {
                // Dismissing the panel hides the whole menu through the controller rather than
                // just the view.
                requestHideMenu();
            }

            @Override
            public void onGotoPrevPage() {
                if (mReadingFeature.checkReadingModeFlags(ReadingMode.FLAG_SLIDE_SHOW)) {
                    mReadingFeature.getSlideShowContext().showPrevFrame();
                } else {
                    UmengManager.get().onEvent("V2_READING_PROGRESSPANEL", "PrevPage");
                    // Drops back to normal reading mode before paging, so the page step applies to
                    // ordinary pages; the same pattern repeats in every non-slide-show branch
                    // below.
                    mReadingFeature.changeReadingMode(ReadingMode.FLAG_NORMAL, 0);
                    mReadingFeature.pageUp();
                }
            }

            @Override
            public void onGotoNextPage() {
                if (mReadingFeature.checkReadingModeFlags(ReadingMode.FLAG_SLIDE_SHOW)) {
                    mReadingFeature.getSlideShowContext().showNextFrame();
                } else {
                    UmengManager.get().onEvent("V2_READING_PROGRESSPANEL", "NextPage");
                    mReadingFeature.changeReadingMode(ReadingMode.FLAG_NORMAL, 0);
                    mReadingFeature.pageDown();
                }
            }

            @Override
            public void onGotoPrevChapter() {
                // When the current page anchor is weak, chapter navigation is skipped silently,
                // with no prompt.
                if (mReadingFeature.getCurrentPageAnchor().getIsWeak()) {
                    return;
                }
                ContentTable contentTable = mReadingFeature.getDocument().getContentTable();
                if (mReadingFeature.checkReadingModeFlags(ReadingMode.FLAG_SLIDE_SHOW)) {
                    // Finds the entry holding the showing frame, then walks back to the first
                    // earlier entry whose first frame lies before the showing frame. For example,
                    // with frame 12 showing, a previous entry starting at frame 15 is passed over
                    // and one starting at 8 stops the loop, showing frame 8.
                    ContentEntry entry = contentTable.findEntry(mReadingFeature.getSlideShowContext().getShowingFrameAnchor());
                    entry = contentTable.findPrevEntry(entry);
                    int frameIndex = -1;
                    while (entry != null) {
                        frameIndex = mReadingFeature.getDocument().getComicThread().findFirstFrame(entry.getContentAnchor());
                        assert(frameIndex >= 0);
                        if (frameIndex < mReadingFeature.getSlideShowContext().getShowingFrameIndex()) {
                            break;
                        }
                        entry = contentTable.findPrevEntry(entry);
                    }
                    // frameIndex is still -1 only when no previous entry existed at all, which
                    // gives the first-chapter prompt.
                    if (frameIndex < 0) {
                        mReadingFeature.getReaderContext().prompt(getString(R.string.reading__shared__reach_first_chapter));
                    } else {
                        mReadingFeature.getSlideShowContext().showFrame(frameIndex);
                    }
                } else {
                    UmengManager.get().onEvent("V2_READING_PROGRESSPANEL", "PrevChapter");
                    mReadingFeature.changeReadingMode(ReadingMode.FLAG_NORMAL, 0);
                    // Starts from the page's end anchor and skips every entry whose anchor lies
                    // inside the current page. If the page holds the starts of chapters 4 and 5,
                    // findEntry gives 5, its previous entry 4 is inside the page and skipped, and
                    // the jump goes to chapter 3.
                    ContentEntry entry = contentTable.findEntry(mReadingFeature.getCurrentPageAnchor().getEndAnchor());
                    entry = contentTable.findPrevEntry(entry);
                    while (entry != null && mReadingFeature.getCurrentPageAnchor().contains(entry.getContentAnchor())) {
                        entry = contentTable.findPrevEntry(entry);
                    }
                    if (entry == null) {
                        mReadingFeature.getReaderContext().prompt(getString(R.string.reading__shared__reach_first_chapter));
                    } else {
                        mReadingFeature.gotoPage(entry.getContentAnchor());
                    }
                }
            }

            @Override
            public void onGotoNextChapter() {
                if (mReadingFeature.getCurrentPageAnchor().getIsWeak()) {
                    return;
                }
                ContentTable contentTable = mReadingFeature.getDocument().getContentTable();
                if (mReadingFeature.checkReadingModeFlags(ReadingMode.FLAG_SLIDE_SHOW)) {
                    // In slide-show mode the next chapter is simply the entry after the one
                    // holding the showing frame, with no skipping loop.
                    ContentEntry entry = contentTable.findEntry(mReadingFeature.getSlideShowContext().getShowingFrameAnchor());
                    entry = contentTable.findNextEntry(entry);
                    int frameIndex = -1;
                    if (entry == null) {
                        mReadingFeature.getReaderContext().prompt(getString(R.string.reading__shared__reach_last_chapter));
                    } else {
                        // The assignment sits inside the test; a negative first frame means the
                        // next entry has no frame, which is treated as reaching the last chapter.
                        if ((frameIndex = mReadingFeature.getDocument().getComicThread().findFirstFrame(entry.getContentAnchor())) < 0) {
                            mReadingFeature.getReaderContext().prompt(getString(R.string.reading__shared__reach_last_chapter));
                        } else {
                            mReadingFeature.getSlideShowContext().showFrame(frameIndex);
                        }
                    }
                } else {
                    UmengManager.get().onEvent("V2_READING_PROGRESSPANEL", "NextChapter");
                    mReadingFeature.changeReadingMode(ReadingMode.FLAG_NORMAL, 0);
                    // Mirrors the previous-chapter case but starts from the page's start anchor,
                    // so chapters that begin later on the same page are skipped.
                    ContentEntry entry = contentTable.findEntry(mReadingFeature.getCurrentPageAnchor().getStartAnchor());
                    entry = contentTable.findNextEntry(entry);
                    while (entry != null && mReadingFeature.getCurrentPageAnchor().contains(entry.getContentAnchor())) {
                        entry = contentTable.findNextEntry(entry);
                    }
                    if (entry == null) {
                        mReadingFeature.getReaderContext().prompt(getString(R.string.reading__shared__reach_last_chapter));
                    } else {
                        mReadingFeature.gotoPage(entry.getContentAnchor());
                    }
                }
            }

            @Override
            public void onSeekToPage(long progress) {
                if (mReadingFeature.checkReadingModeFlags(ReadingMode.FLAG_SLIDE_SHOW)) {
                    // Records the showing frame before the jump; the long progress value is
                    // narrowed to an int frame index.
                    mReadingFeature.getSlideShowContext().rememberShowingFrame();
                    mReadingFeature.getSlideShowContext().showFrame((int) progress);
                } else {
                    UmengManager.get().onEvent("V2_READING_PROGRESSPANEL", "SeekBar");
                    mReadingFeature.changeReadingMode(ReadingMode.FLAG_NORMAL, 0);
                    // Records the current page before jumping, then passes the raw progress value
                    // to gotoPage.
                    mReadingFeature.rememberCurrentPage();
                    mReadingFeature.gotoPage(progress);
                }
            }

            @Override
            public void onSeekToPrevPage() {
                if (mReadingFeature.checkReadingModeFlags(ReadingMode.FLAG_SLIDE_SHOW)) {
                    // Unlike onGotoPrevPage, this branch passes false to showPrevFrame.
                    mReadingFeature.getSlideShowContext().showPrevFrame(false);
                } else {
                    UmengManager.get().onEvent("V2_READING_PROGRESSPANEL", "PrevPage");
                    mReadingFeature.changeReadingMode(ReadingMode.FLAG_NORMAL, 0);
                    // Unlike onGotoPrevPage, which calls pageUp, this asks the document for the
                    // previous page anchor and jumps to it. Both methods log the same "PrevPage"
                    // event name.
                    PageAnchor anchor = mReadingFeature.getDocument().getPrevPageAnchor(mReadingFeature.getCurrentPageAnchor());
                    mReadingFeature.gotoPage(anchor);
                }
            }

            @Override
            public void onSeekToNextPage() {
                if (mReadingFeature.checkReadingModeFlags(ReadingMode.FLAG_SLIDE_SHOW)) {
                    mReadingFeature.getSlideShowContext().showNextFrame(false);
                } else {
                    UmengManager.get().onEvent("V2_READING_PROGRESSPANEL", "NextPage");
                    mReadingFeature.changeReadingMode(ReadingMode.FLAG_NORMAL, 0);
                    // Asks the document for the page after the current anchor and jumps there,
                    // where onGotoNextPage calls pageDown; both log "NextPage".
                    PageAnchor anchor = mReadingFeature.getDocument().getNextPageAnchor(mReadingFeature.getCurrentPageAnchor());
                    mReadingFeature.gotoPage(anchor);
                }
            }

            @Override
            public void onPageBack() {
                if (mReadingFeature.checkReadingModeFlags(ReadingMode.FLAG_SLIDE_SHOW)) {
                    mReadingFeature.getSlideShowContext().frameBack();
                } else {
                    // Both back and forward navigation log the same "Rollback" event name.
                    UmengManager.get().onEvent("V2_READING_PROGRESSPANEL", "Rollback");
                    mReadingFeature.changeReadingMode(ReadingMode.FLAG_NORMAL, 0);
                    mReadingFeature.pageBack();
                }
            }

            @Override
            public void onPageForward() {
                if (mReadingFeature.checkReadingModeFlags(ReadingMode.FLAG_SLIDE_SHOW)) {
                    mReadingFeature.getSlideShowContext().frameForward();
                } else {
                    UmengManager.get().onEvent("V2_READING_PROGRESSPANEL", "Rollback");
                    mReadingFeature.changeReadingMode(ReadingMode.FLAG_NORMAL, 0);
                    mReadingFeature.pageForward();
                }
            }
        };
        // Right-to-left documents get the mirrored view; the choice is made once and never
        // revisited.
        if (mReadingFeature.getDocument().getLineDirection() == WritingDirection.RIGHT_TO_LEFT) {
            mSeekPageView = new SeekPageViewRtl(getContext(), listener);
        } else {
            mSeekPageView = new SeekPageView(getContext(), listener);
        }
        setContentView(mSeekPageView);
    }

    @Override
    protected void onActive(boolean firstTime) {
        // Refreshes the view before registering it, so it shows the current position even before
        // the first listener callback.
        mSeekPageView.refresh();
        mReadingFeature.addReadingListener(mSeekPageView);
        mReadingFeature.getSlideShowContext().addSlideShowListener(mSeekPageView);
    }

    public void refresh() {
        // Reuses onActive with firstTime set to true, so it both refreshes the view and registers
        // the listeners.
        onActive(true);
    };

    @Override
    protected void onDeactive() {
        // Undoes exactly the two registrations made in onActive.
        mReadingFeature.removeReadingListener(mSeekPageView);
        mReadingFeature.getSlideShowContext().removeSlideShowListener(mSeekPageView);
    }

    public void hide() {
        // Only hides the view's tip; the controller stays active and its listeners stay
        // registered.
        mSeekPageView.hideTip();
    }

}
