/*
 * Specializes the reading controller for EPUB books. It supplies the EPUB view, interaction
 * controller, feature implementation, and layout and render parameters, and it adds audiobook
 * handling on top of the shared AudioPlayer singleton. When the page changes during audio
 * playback, it schedules an idle-time check that restarts playback from the visible page if the
 * playing text is no longer on screen. The inner feature implementation collects audio texts
 * chapter by chapter across top-level contents entries and queues them before playing. onDocClosed
 * tears down audio focus, the players and, for audiobooks, the audio service.
 */
package com.syteria.reader.ui.reading;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.syteria.core.app.ManagedContextBase;
import com.syteria.kernel.QzAudioInfo;
import com.syteria.kernel.QzAudioParaInfo;
import com.syteria.kernel.QzVideoInfo;
import com.syteria.reader.QzPublic;
import com.syteria.reader.ReaderEnv;
import com.syteria.reader.domain.audio.AudioPlayer;
import com.syteria.reader.domain.audio.AudioPlayerService;
import com.syteria.reader.domain.audio.BackGroundAudioPlayer;
import com.syteria.reader.domain.bookshelf.Book;
import com.syteria.reader.domain.bookshelf.BookContent;
import com.syteria.reader.domain.document.Anchor;
import com.syteria.reader.domain.document.AudioText;
import com.syteria.reader.domain.document.ComicFrame;
import com.syteria.reader.domain.document.ContentEntry;
import com.syteria.reader.domain.document.DocLayoutParams;
import com.syteria.reader.domain.document.DocRenderParams;
import com.syteria.reader.domain.document.Document;
import com.syteria.reader.domain.document.PageAnchor;
import com.syteria.reader.domain.document.PageDrawable;
import com.syteria.reader.domain.document.RangeAnchor;
import com.syteria.reader.domain.document.TextAnchor;
import com.syteria.reader.domain.document.epub.EpubCharAnchor;
import com.syteria.reader.domain.document.epub.EpubContentEntry;
import com.syteria.reader.domain.document.epub.EpubCouplePageAnchor;
import com.syteria.reader.domain.document.epub.EpubDocument;
import com.syteria.reader.domain.document.epub.EpubDocumentListener;
import com.syteria.reader.domain.document.epub.EpubLayoutParams;
import com.syteria.reader.domain.document.epub.EpubRenderParams;
import com.syteria.reader.ui.reading.multicallout.BGMCloseListener;
import com.syteria.readercore.R;

import java.util.ArrayList;
import java.util.List;

public class EpubController extends ReadingController implements EpubDocumentListener {
	/**
	 * Audio focus is requested or abandoned only when both this manager and
	 * mAudioFocusChangeListener are non-null.
	 */
	private AudioManager mAudioManager = null;
	/**
	 * Returned by getLastPlayAudioAnchor and used by playAudioText as the start point when
	 * reading-audio sync is off.
	 */
	private TextAnchor mLastAudioTextAnchor = null;
	private ReadingInteractionController mReadingInteractionController;
	/**
	 * Holds at most one scheduled position sync. onCurrentPageChange schedules none while this is
	 * non-null, and the runnable clears it when it runs.
	 */
	private Runnable mPendingReadingAudioSync = null;
	private AudioPlayer.AudioPlayerListener mAudioPlayerListener = null;
	private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = null;
	private boolean mHasRefreshRunable=false;



	public EpubController(ManagedContextBase mcontext, Book reading, Anchor startAnchor) {
		super(mcontext, reading, startAnchor);
	}




	@Override
	protected void onReadingInit() {
		super.onReadingInit();
	}

	@Override
	protected void onDeactive() {

		super.onDeactive();


	}

	@Override
	protected void onCurrentPageChange(final DocPage lastPage, final DocPage currPage) {
		super.onCurrentPageChange(lastPage, currPage);

		// sync reading position and audio playing position
		if (mReadingBook.getBookContent() == BookContent.AUDIOBOOK &&
			mPendingReadingAudioSync == null &&
			mReadingFeature.getReadingAudioSync() &&
			AudioPlayer.get().isPlaying() &&
			isActive()) {
			// Visibility stays locked until the idle check runs; each path through the runnable's
			// body ends in unlockVisible.
			mReadingFeature.lockVisible();
			mPendingReadingAudioSync = new Runnable() {
				public void run() {
					// The identity check skips a runnable that is no longer the pending one.
					// Clearing the field before the checks lets the next page change schedule a
					// fresh sync.
					if (this == mPendingReadingAudioSync) {
						PageAnchor pageAnchor = mReadingFeature.getCurrentPageAnchor();
						TextAnchor textAnchor = AudioPlayer.get().getPlayingAnchor();
						mPendingReadingAudioSync = null;
						if (pageAnchor == null || textAnchor == null)
						{
							mReadingFeature.unlockVisible();
							return;
						}

						// if the text anchor is visible
						if (pageAnchor.intersects(textAnchor)) {
							mReadingFeature.unlockVisible();
						} else {
							// otherwise restart playback from the visible page
							if (AudioPlayer.get().isPlaying()) {
								// With replay false, playAudioText picks its own start from the
								// sync preference, the last audio anchor or the current page.
								mReadingFeature.playAudioText(pageAnchor, false);
							}

							mReadingFeature.unlockVisible();
						}
					}
				}
			};
			mReadingFeature.runOnIdle(mPendingReadingAudioSync);
		}
	}


	@Override
	protected ReadingInteractionController newInteractionController() {
		// The reference is kept so the feature implementation's BGM, video, menu and
		// paragraph-audio calls can be forwarded to it.
		mReadingInteractionController = new EpubInteractionController(getContext(), getReadingFeature(), mReadingView);
		return mReadingInteractionController;
	}

	@Override
	protected ReadingView newReadingView() {
		return new EpubView(getContext(), this);
	}

	protected ReadingFeatureImpl newReadingFeature() {
		return new EpubReadingFeatureImpl();
	}

	/**
	 * Returns no chapters for a weak anchor, one chapter when the page starts and ends in the same
	 * chapter, and otherwise only the start and end chapters. For example, a page running from
	 * chapter 3 into chapter 5 yields {3, 5}.
	 */
	protected long[] getPageChapterIndices(PageAnchor pageAnchor) {
		long[] indices = null;

		// A weak page anchor's start and end are not read, so an empty array is returned.
		if (pageAnchor.getIsWeak()) {
			indices = new long[0];
		}
		else {
			EpubCharAnchor start = (EpubCharAnchor) pageAnchor.getStartAnchor();
			EpubCharAnchor end = (EpubCharAnchor) pageAnchor.getEndAnchor();
			if (start.getChapterIndex() == end.getChapterIndex()) {
				indices = new long[1];
				indices[0] = start.getChapterIndex();
			}
			else {
				indices = new long[2];
				indices[0] = start.getChapterIndex();
				indices[1] = end.getChapterIndex();

			}
		}

		return indices;
	}

	protected void initDocRenderParams(DocRenderParams p) {
		super.initDocRenderParams(p);

		EpubRenderParams epubp = (EpubRenderParams) p;

		// On tablets or in landscape, the chapter position is shown using the pages-left string as
		// its pattern.
		if (ReaderEnv.get().isTablet() || getReadingFeature().isLandscapeOriented()) {
			epubp.mChapterPosPattern = this.getResources().getString(R.string.reading__shared__pages_left);
			epubp.mShowChapterPos = true;
		}
	}

	protected void initDocLayoutParams(DocLayoutParams p) {
		super.initDocLayoutParams(p);
		EpubLayoutParams epubp = (EpubLayoutParams) p;
	}

	protected PageAnchor getPageAnchor(ContentEntry entry) {
		return mDocument.getSinglePageAnchor(entry.getPageAnchor());
	}

	protected int getPageTextColor() {
		// A custom theme uses the text color from preferences; any other theme gets 0.
		return inCustomTheme() ? getReadingFeature().getPrefs().getCustomPageTextColor() : 0;
	}

	/**
	 * Creates the EPUB parameter type and fills it through the init hook, so overrides of
	 * initDocLayoutParams apply.
	 */
	protected DocLayoutParams newDocLayoutParams() {
		EpubLayoutParams p = new EpubLayoutParams();
		initDocLayoutParams(p);
		return p;
	}

	protected DocRenderParams newDocRenderParams() {
		DocRenderParams p = new EpubRenderParams();
		initDocRenderParams(p);
		return p;
	}






	/**
	 * Pauses audio while a call rings or is active, remembering whether it was playing at that
	 * moment, and resumes on idle only if it was.
	 */
	private class MobliePhoneStateListener extends PhoneStateListener {
		boolean mPlaying = false;
		public void onCallStateChanged( int state, String incomingNumber ) {
			 switch( state )
		     {
		          case TelephonyManager.CALL_STATE_RINGING:
		          case TelephonyManager.CALL_STATE_OFFHOOK:
		        	   mPlaying = AudioPlayer.get().isPlaying();
		        	   AudioPlayer.get().pause();
		               break;
		          case TelephonyManager.CALL_STATE_IDLE:
		        	   if (mPlaying) {
		        		   AudioPlayer.get().continuePlay();
		        	   }
		              break;
		          default:
		              break;
		     }
		}
	}


	public void onChapterCountChanged(EpubDocument epubDoc, long count) {

	}






	/**
	 * Gives the page position as a percentage clamped to 0–100. When a page count is available it
	 * uses the page index; otherwise it uses the byte position within the whole book; a book of
	 * zero bytes reports 100.
	 */
	@Override
	protected float getPagePercentPos(PageAnchor pa) {
		assert pa.getIsStrong() && pa.getIsPermanent();

		EpubDocument doc = (EpubDocument) mDocument;
		float p = 0;
		EpubCharAnchor anchor = (EpubCharAnchor)pa.getStartAnchor();
		if (doc.getPageCount() >= 0) {
			// Uses the 1-based page number, so page index 9 of 200 pages gives 10 / 200 * 100 = 5.
			long i = doc.getPageIndex(pa) + 1;
			p = (float)i / doc.getPageCount() * 100;
		}
		else if (doc.getByteLength() != 0) {
			long c = anchor.getChapterIndex();
			long offset = anchor.getByteOffset();
			// Adds the lengths of all earlier chapters to the offset inside the anchor's chapter.
			// With chapters 0 and 1 of 1000 bytes each, an anchor at offset 500 in chapter 2 and a
			// 10000-byte book, the result is 2500 / 10000 * 100 = 25.
			for (int i = 0; i < c; ++i) {
				offset += doc.getChapterByteLength(i);
			}

			p = (float)offset / doc.getByteLength() * 100;
		}
		else {
			p = 100;
		}

		p = Math.max(0, Math.min(p, 100));
		return p;
	}

	protected void refreshSerialChapterView(DocPageView view) {
	}

	protected void refreshSerialChapters() {
	}

	protected boolean inSerialChapter(PageAnchor pa, String chapterId) {
		return false;
	}

	/**
	 * Saves nothing until a ready anchor exists. In slide-show mode it stores the anchor and index
	 * of the comic frame being shown; otherwise it stores the ready anchor with frame index -1.
	 */
	protected void saveReadingPosition() {
		if (mLastReadyAnchor != null) {

			// comic
			if (mReadingMode.checkReadingModeFlags(ReadingMode.FLAG_SLIDE_SHOW)) {
				int index = mComicShowController.getShowingFrameIndex();
				ComicFrame frame = mDocument.getComicThread().getFrame(index);
				PageAnchor pa = mDocument.getSinglePageAnchor(frame.getFrameAnchor());
				setLastReadingPosition(pa, index, mReadingFeature.getCurrentFixedInfo());
			}
			else {
				setLastReadingPosition(mLastReadyAnchor, -1, mReadingFeature.getCurrentFixedInfo());
			}

			// Orientation is saved to preferences and committed only when not running in the HD
			// configuration.
			if (ReaderEnv.get().forHd()) {
			}
			else {
				// save reading orientation
				mReadingPrefs.setReadingOrientation(mReadingFeature.isLandscapeOriented() ?
					ReadingOrientation.LANDSCAPE : ReadingOrientation.PORTRAIT);
				mReadingPrefs.commit();
			}
		}
	}

	protected void applyReadingOrientation() {

		// Pads follow the user's rotation setting; every other device is locked to portrait.
		if(QzPublic.isPAD(getContext())){
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}else{
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}

	}

	protected long[] getMultiPageChapterIndices(PageAnchor pa) {
		return null;
	}



	@Override
	public void onDocClosed(Document doc) {
		super.onDocClosed(doc);
		if (mAudioManager != null && mAudioFocusChangeListener != null)
			mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
		if (mAnnotationListener != null)
			AudioPlayer.get().removeAudioPlayerListener(mAudioPlayerListener);
		// Only audiobooks release the main player and stop AudioPlayerService; the background
		// player is released for every book.
		if (mReadingBook.getBookContent() == BookContent.AUDIOBOOK) {
			AudioPlayer.get().release();

			Intent intent = new Intent(getContext(), AudioPlayerService.class);
			getContext().stopService(intent);
		}
		BackGroundAudioPlayer.get().release();
	}

	public void onChapterPageCountChanged(EpubDocument epubDoc, long chapterIdx, long count) {

	}

	private EpubDocument getEpubDocument() { return (EpubDocument)mDocument; }

	/**
	 * Collects audio texts for the chapters in the half-open range [begin, end) covered by one
	 * top-level contents entry. With entries at chapters 0, 4 and 9 in a 12-chapter book, index 1
	 * covers chapters 4–8 and index 2 covers 9–11. An out-of-range index leaves begin at -1 and
	 * returns an empty array.
	 */
	private AudioText[] getAudioTexts(int index) {
		List<AudioText> audios = new ArrayList<AudioText>();
		long begin = -1;
		long end = -1;
		ContentEntry[] entries = mDocument.getContentTable().getTopLevelEntries();
		// top level index
		if (index >= 0 && index < entries.length) {
			begin = ((EpubContentEntry)entries[index]).getChapterIndex();
			if (index == 0) {
				// The first entry starts at chapter 0, so chapters before it are included.
				begin = 0;
			}
		}
		// next top level index
		if (index + 1 >= 0 && index + 1 < entries.length) {
			EpubContentEntry next = (EpubContentEntry)entries[index + 1];
			if (next.isValid()) {
				end = next.getChapterIndex();
			}
			else {
				// An invalid next entry, like a last entry, extends the range to the end of the
				// book.
				end = getEpubDocument().getChapterCount();
			}
		}
		else {
			end = getEpubDocument().getChapterCount();
		}

		if (begin >= 0  && end >= 0) {
			for (long i = begin; i < end; i++) {
				AudioText[] texts =
						((EpubDocument)mReadingFeature.getDocument()).getAudioTexts(i);
				if (texts != null && texts.length > 0) {
					for (AudioText audio : texts)
						audios.add(audio);
				}
			}
		}

		return audios.toArray(new AudioText[0]);
	}

	//////////////////////////////////////////////////////////////////////
	// Inner Classes
	private class EpubReadingFeatureImpl extends ReadingFeatureImpl {
		@Override
		public void buyFull() {

		}
		@Override
		public boolean supportsLandscapeReading() {
			// Comic books never allow landscape, whatever the base class allows.
			return super.supportsLandscapeReading() && mReadingBook.getBookContent() != BookContent.COMICS;
		}
		@Override
		public boolean inFixedMode(){
			return false;
		}
		@Override
		public void setFixedMode(boolean value){

		}
		@Override
		public boolean reachesLastPage() {
			PageAnchor anchor = getCurrentPageAnchor();
			mReadingBook.isDkStoreBook();
			// Blocks until the current page anchor is strong, because emptiness is only checked on
			// a resolved anchor. For a two-page spread, only the second page is tested.
			getDocument().makeAnchorStrong(anchor);
			anchor.waitForStrong();
			return (anchor instanceof EpubCouplePageAnchor) ?
				((EpubCouplePageAnchor)anchor).getSecondPageAnchor().isEmpty() : anchor.isEmpty();
		}

		/**
		 * Without replay, the start is the given anchor when reading-audio sync is on, otherwise
		 * the last audio anchor, otherwise the current page if it has audio. With replay, it is
		 * the given anchor. If no start is chosen, nothing happens.
		 */
		@Override
		public void playAudioText(RangeAnchor anchor, boolean replay) {
			final List<Integer> tops = new ArrayList<Integer>();
			RangeAnchor playAnchor = null;
			if (!replay) {
				if (getReadingAudioSync()) {
					playAnchor = anchor;
				}
				else if (mLastAudioTextAnchor != null) {
					playAnchor = mLastAudioTextAnchor;
				}
				else if (isCurrentPageHasAudioText()) {
					playAnchor = getCurrentPageAnchor();
				}
			}
			else {
				if (anchor != null) {
					playAnchor = anchor;
				}
			}
			if (playAnchor != null) {

				TextAnchor textAnchor = AudioPlayer.get().getPlayingAnchor();
				// If the player's current position already lies inside the requested range,
				// playback resumes instead of queueing the texts again.
				if (textAnchor != null && playAnchor != null && playAnchor.contains(textAnchor)) {
					mReadingFeature.changeReadingMode(ReadingMode.FLAG_PLAY_AUDIO_TEXT, 0);
					if (mAudioManager != null && mAudioFocusChangeListener != null)
						mAudioManager.requestAudioFocus(mAudioFocusChangeListener,
							AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
					AudioPlayer.get().continuePlay();
					return;
				}

				EpubCharAnchor beginAnchor = (EpubCharAnchor)(playAnchor.getStartAnchor());
				EpubCharAnchor endAnchor =  (EpubCharAnchor)(playAnchor.getEndAnchor());
				ContentEntry beginEntry = mDocument.getContentTable().findTopLevelEntry(beginAnchor);
				ContentEntry endEntry = mDocument.getContentTable().findTopLevelEntry(endAnchor);
				int index = 0;

				// Queues audio for the top-level entries holding the range's start and end. At
				// most two entries are queued, and no play starts if neither entry is found.
				if (beginEntry != null) {
					index = beginEntry.getTopLevelIndex();
					AudioPlayer.get().addAudioText(getAudioTexts(index),
						index, getReadingBook().getItemId());
					tops.add(index);
				}

				// A range inside a single top-level entry queues that entry only once.
				if (endEntry != null && endEntry != beginEntry) {
					index = endEntry.getTopLevelIndex();
					AudioPlayer.get().addAudioText(getAudioTexts(index),
						index, getReadingBook().getItemId());
					tops.add(index);
				}

				if (tops.size() > 0) {
					mReadingFeature.changeReadingMode(ReadingMode.FLAG_PLAY_AUDIO_TEXT, 0);
					if (mAudioManager != null && mAudioFocusChangeListener != null)
						mAudioManager.requestAudioFocus(mAudioFocusChangeListener,
							AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
					AudioPlayer.get().play(playAnchor, tops.toArray(new Integer[0]));
				}
			}
		}

		@Override
		public void pauseAudioText() {
			AudioPlayer.get().pause();
		}

		@Override
		public boolean isCurrentPageHasAudioText() {
			long[] chapters;
			EpubDocument doc = (EpubDocument)getDocument();
			PageAnchor pageAnchor = getCurrentPageAnchor();
			// A missing or weak page anchor counts as having no audio, since its start and end are
			// not read.
			if (pageAnchor == null || !pageAnchor.getIsStrong())
				return false;
			EpubCharAnchor beginAnchor = (EpubCharAnchor)(pageAnchor.getStartAnchor());
			EpubCharAnchor endAnchor  = (EpubCharAnchor)(pageAnchor.getEndAnchor());
			// Only the chapters at the page's start and end are searched for audio texts that
			// intersect the page.
			if (beginAnchor.getChapterIndex() == endAnchor.getChapterIndex()) {
				chapters = new long[1];
				chapters[0] = beginAnchor.getChapterIndex();
			}
			else {
				chapters = new long[2];
				chapters[0] = beginAnchor.getChapterIndex();
				chapters[1] = endAnchor.getChapterIndex();
			}
			for (long chapter : chapters) {
				AudioText[] audios = doc.getAudioTexts(chapter);
				if (audios != null && audios.length > 0) {
					for (AudioText audioText : audios) {
						if (pageAnchor.intersects(audioText.getTextAnchor()))
							return true;
					}
				}
			}
			return false;
		}

		@Override
		public TextAnchor getLastPlayAudioAnchor() {
			return mLastAudioTextAnchor;
		}

		@Override
		public void onPageRenderOk(Document doc, PageDrawable pd) {

		}

		@Override
		public void dontRequestDatas() {
			mReadingView.ifRerfeshPage();
		}

		/**
		 * The BGM, video, menu and paragraph-audio calls forward to the controller made by
		 * newInteractionController, which must have run before any of them.
		 */
		@Override
		public void PlayBGM(QzAudioInfo mAudioInfo, int qzePageobjAudioNoctrl) {
			mReadingInteractionController.onPlayBGM(mAudioInfo,qzePageobjAudioNoctrl);
		}

		@Override
		public void StopPlayBGM(QzAudioInfo mAudioInfo) {
			mReadingInteractionController.stopBGM(mAudioInfo);
		}

		@Override
		public void setBGMCloseListener(BGMCloseListener bgmCloseListener) {
			mReadingInteractionController.setBGMCloseListener(bgmCloseListener);
		}

		@Override
		public void removeBGMCloseListener(BGMCloseListener mBGMCloseListener) {
			mReadingInteractionController.removeBGMCloseListener(mBGMCloseListener);

		}

		@Override
		public void onPlayFullScreenVideo(QzVideoInfo media, Rect mediaBounds, int index) {
			mReadingInteractionController.onPlayFullScreenVideo(media,mediaBounds,index);
		}

		@Override
		public void requestMenu() {
			mReadingInteractionController.onRequestMenu();
		}

		@Override
		public void playparaAudio(QzAudioParaInfo bgAudio) {
			mReadingInteractionController.playparaAudio(bgAudio);
		}

		@Override
		public void pauseParaAudio() {
			// Paragraph audio is paused directly on the background player, not through the
			// interaction controller.
			BackGroundAudioPlayer.get().pause();
		}
	}
}
