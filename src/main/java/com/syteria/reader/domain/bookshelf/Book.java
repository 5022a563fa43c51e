/*
 * Models one shelf book: where its file lives, how its cover files are named, its type, format and
 * state, DRM certificate data, reading position, paragraph-level read progress, cloud sync
 * markers, serial chapter lists and annotations. Every accessor takes getLock() and calls init()
 * before it touches a field, which is the same step load() performs on its own. initFromDatabase
 * fills the fields from fixed cursor columns. updateDatabase and updateProgressDatabase write them
 * back, and the CHANGE_FLAG bits decide which optional columns are written. The serial chapter,
 * price and invalid lists are read lazily from Java-serialized blob columns. Each annotation edit
 * goes through a helper, gets a fresh change id written straight to the cloud column, and then
 * notifies listeners on the main thread.
 */
package com.syteria.reader.domain.bookshelf;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.syteria.common.MD5;
import com.syteria.core.sys.FileUtils;
import com.syteria.core.sys.MainThread;
import com.syteria.kernel.QzUtils;
import com.syteria.reader.QzApp;
import com.syteria.reader.QzPublic;
import com.syteria.reader.common.database.DbUtils;
import com.syteria.reader.common.database.ManagedDatabase;
import com.syteria.reader.domain.document.DocOpenParams;
import com.syteria.reader.domain.document.epub.EpubDrmParams;
import com.syteria.reader.domain.document.epub.EpubIncParams;
import com.syteria.reader.domain.document.epub.EpubManifest;
import com.syteria.reader.domain.document.epub.EpubOpenParams;
import com.syteria.reader.ui.general.FileTransferPrompter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Book extends BookshelfItem {
	private static final String BLANK_CHAPTER_PATH = "blank";
	public static final String ADDED_FROM_LOCAL = "本地";

	/**
	 * Each flag is a distinct power of two, so several can be marked together. updateDatabase
	 * tests them with anyChanged to decide which optional columns to write. For example,
	 * CHANGE_FLAG_SERIAL_INFO gates both serial_chapters and serial_prices.
	 */
	public static final int CHANGE_FLAG_ANNOTATIONS = 1;
	public static final int CHANGE_FLAG_TASK_PRIORITY = 2;
	public static final int CHANGE_FLAG_SERIAL_FETCHES = 4;
	public static final int CHANGE_FLAG_SERIAL_INFO = 8;
	public static final int CHANGE_FLAG_SERIAL_DETAIL = 16;
	public static final int CHANGE_FLAG_SERIAL_INVALID_CHAPTER = 32;
	public static final int CHANGE_FLAG_DOWNLOAD_INFO = 64;

	/**
	 * legacy cover file name pattern, digits ending with .cover
	 */
	private static final Pattern mLegacyCoverNamePattern = Pattern
			.compile("^([0-9]{1,})\\.cover$");

	/**
	 * Receives the full current annotation array. onBookAnnotationChanged delivers it on the main
	 * thread after every add, remove, update or reload that notifies.
	 */
	public interface BookAnnotationListener {
		void onBookAnnotationChanged(Annotation[] annotations);
	}

	// file names of the chapters already fetched for a serial book
	private HashSet<String> mFetchedSerialChapter;

	// Book(*)
	private String mBookName = "";
	/**
	 * The stored location. mBookPath and mLocalCoverName are caches derived from it, and
	 * setBookUri clears both whenever it changes.
	 */
	private String mBookUri = "";
	private String mBookPath = "";

	/**
	 * Part of the derived local cover name, so setOnlineCoverUri clears mLocalCoverName.
	 */
	private String mOnlineCoverUri = "";
	private String mLocalCoverName = "";

	/**
	 * CLOUDONLY and NORMAL are the settled states. Any other value makes isDownloading true and
	 * makes getDownloadProgress return lTotalPara.
	 */
	private BookState mBookState = BookState.NORMAL;
	private BookType mBookType = BookType.NORMAL;
	private BookContent mBookContent = BookContent.NORMAL;

	/**
	 * parseBookFormat maps an empty column to TXT but an unparsable one to this UNKOWN default.
	 */
	private BookFormat mBookFormat = BookFormat.UNKOWN;
	private BookDetail mBookDetail = new BookDetail();
	// drm
	private String mDrmCert = "";
	/**
	 * These are stored together in the drm JSON column as version, cert, cert_ver and
	 * cert_expiration_time. mDrmCert holds two hex lines separated by a newline, which
	 * getOpenParams splits apart.
	 */
	private int mDrmCertVersion = 1;
	private int mDrmIdVersion = 0;
	private long mDrmCertExpirationTime = 0;

	private long mAddedDate = 0;
	private String mAddedFrom = "";
	private String mAuthor = "";
	private String mContentEncoding = "";
	private long mFileSize = 0;

	// Reading(*)
	private ReadingPosition mReadingPosition = null;
	private long mLastReadingDate = 0;
	private long mFinishReadingDate = 0;
	private long mReadTotalTime = 0;
	private ReadingStatistics mReadingStatistics = new ReadingStatistics(0);
	private String mOrderUuid = "";

	// Cloud(*)
	private String mBookUuid = "";
	private String mBookRevision = "";
	private float mBookPrice = 0f;
	/**
	 * These three travel together in the cloud JSON column. On load, a missing revision falls back
	 * to mBookRevision and a missing change id falls back to "0".
	 */
	private long mLocalReadingInfoVersion = 0;
	private String mLocalReadingInfoRevision = "";
	private String mLocalAnnotationChangeId = "";
	/**
	 * Written only when CHANGE_FLAG_TASK_PRIORITY is marked, which setTaskPriority does.
	 */
	private long mTaskPriority = 0;

	// Serial(*)
	private LinkedList<String> mSerialFetches = null;
	/**
	 * A null serial list means it has not been loaded yet. The getters fill the lists from blob
	 * columns on first use, while initFromDatabase sets mSerialDetail only for serial books, so it
	 * stays null for every other type.
	 */
	private SerialDetail mSerialDetail = null;
	private String[] mSerialChapters = null; // pairs of chapter id and
												// chapter name
	private String[] mInvalidSerialChapters = null;
	private short[] mSerialPrices = null;

	// Download
	private BookDownloadInfo mDownloadInfo = null;

	// Annotation
	private BookAnnotationHelper mAnnotationHelper = null;
	/**
	 * Listeners are added and removed directly. They are iterated by a task posted to the main
	 * thread.
	 */
	private final LinkedList<BookAnnotationListener> mAnnotationListeners = new LinkedList<BookAnnotationListener>();

	/**
	 * A plain flag with no lock. fetchSerialChapters clears it after scheduling the book task.
	 */
	private boolean mPrepareForDownload = false;

	// Book Reading Progress
	private long lTotalPara = 0;
	/**
	 * Maps chapter id to the paragraph indexes already read. setReadProgressPara keeps them unique
	 * within a chapter. Together with lTotalPara this map drives getReadProgress, and
	 * getReadProgressString flattens it for storage. For example, {3: [0, 5]} counts as 2 read
	 * paragraphs.
	 */
	private HashMap<Integer, ArrayList<Integer>> mapRead = new HashMap<Integer, ArrayList<Integer>>();

	/**
	 * Book supplies no deferred task to the base item.
	 */
	@Override
	protected Runnable getPendingTask() {
		return null;
	}

	/**
	 * A book attached to the cloud but not on the shelf starts as CLOUDONLY; every other
	 * combination starts as NORMAL. initFromDatabase overwrites mBookState from column 26 whenever
	 * it runs.
	 */
	protected Book(BookshelfContext globalContext, long itemId,
			boolean isAttachedToXiaomi, boolean isInBookshelf) {
		super(globalContext, itemId, isInBookshelf);
		if (isAttachedToXiaomi && !isInBookshelf) {
			mBookState = BookState.CLOUDONLY;
		} else {
			mBookState = BookState.NORMAL;
		}
	}

	/**
	 * Creates a shelf book that is not attached to the cloud, so its state starts as NORMAL.
	 */
	protected static Book newBookInDatabase(BookshelfContext globalContext,
			long itemId) {
		return new Book(globalContext, itemId, false, true);
	}

	/**
	 * Only EPUB books get parameters; every other format returns null. A serial EPUB gets an
	 * incremental manifest built from its chapter pairs. Any other EPUB gets DRM parameters in one
	 * of two ways. If the certificate expiry is set and still in the future, it gets empty
	 * certificate parts plus that expiry. Otherwise, if a certificate string exists, its two hex
	 * lines are decoded into bytes. If neither holds, the result is null.
	 */
	public final DocOpenParams getOpenParams() {
		DocOpenParams retParams = null;
		if (getBookFormat() == BookFormat.EPUB) {
			if (getBookType() == BookType.SERIAL) {
				EpubIncParams incParams = new EpubIncParams();
				incParams.mManifest = genSerialBookManifest(this);
				retParams = incParams;
			} else {
				// An expiry of 0 never takes this branch, so a book with no expiry falls through
				// to the stored certificate. An expiry already in the past also falls through.
				if (this.getDrmCertExpirationTime() > 0
						&& System.currentTimeMillis() < this
								.getDrmCertExpirationTime()) {
					EpubDrmParams drmParams = new EpubDrmParams();
					drmParams.mBookUuid = getBookUuid();
					drmParams.mBookRevision = getBookRevision();
					drmParams.mDrmIdVersion = getDrmIdVersion();
					// Creates two empty byte arrays rather than null entries, so consumers can
					// read mCertParts[0] and [1] without null checks.
					drmParams.mCertParts = new byte[2][0];
					drmParams.mCertVersion = getDrmCertVersion();
					drmParams.mCertExpirationTime = this
							.getDrmCertExpirationTime();
					retParams = drmParams;
				} else if (!TextUtils.isEmpty(getDrmCert())) {
					// convert drm cert into byte[][]
					String[] certHex = getDrmCert().split("\n");

					EpubDrmParams drmParams = new EpubDrmParams();
					drmParams.mBookUuid = getBookUuid();
					drmParams.mBookRevision = getBookRevision();
					drmParams.mDrmIdVersion = getDrmIdVersion();
					drmParams.mCertParts = new byte[2][];
					// The certificate must hold at least two newline-separated lines. A single
					// line makes certHex[1] throw ArrayIndexOutOfBoundsException.
					drmParams.mCertParts[0] = QzPublic.hex2bytes(certHex[0]);
					drmParams.mCertParts[1] = QzPublic.hex2bytes(certHex[1]);
					drmParams.mCertVersion = getDrmCertVersion();
					retParams = drmParams;
				}
			}
		}
		return retParams;
	}

	/**
	 * Forces the lazy initialization under the lock without reading any field.
	 */
	public final void load() {
		synchronized (getLock()) {
			init();
		}
	}

	// Book

	/**
	 * get the file path of the book, derived lazily from the book uri.
	 */
	public final String getBookPath() {
		synchronized (getLock()) {
			init();
			if (TextUtils.isEmpty(mBookPath) && !TextUtils.isEmpty(mBookUri)) {
				mBookPath = Uri.parse(mBookUri).getPath();
			}
			return mBookPath;
		}
	}

	public final String getBookUri() {
		synchronized (getLock()) {
			init();
			return mBookUri;
		}
	}

	/**
	 * fileExists calls this when it finds the file under another storage root, and then flushes
	 * the row.
	 */
	public final void setBookUri(String bookUri) {
		synchronized (getLock()) {
			init();
			mBookUri = bookUri;
			// reset referenced cached fields
			mLocalCoverName = "";
			mBookPath = "";
		}
	}

	public final String getOnlineCoverUri() {
		synchronized (getLock()) {
			init();
			return mOnlineCoverUri;
		}
	}

	/**
	 * The local cover name embeds a hash of the online cover uri, so the name is cleared here and
	 * rebuilt on the next read.
	 */
	public final void setOnlineCoverUri(String coverUri) {
		synchronized (getLock()) {
			init();
			mOnlineCoverUri = coverUri;
			mLocalCoverName = "";
		}
	}

	/**
	 * we always use {book uri md5}[_{online cover uri md5}]_{item
	 * id}[.1].cover as the cover file name. txt books get the .1 suffix.
	 */
	public final String getLocalCoverName() {
		synchronized (getLock()) {
			init();

			// Example: item 42 with no online cover and TXT format gives {MD5_32 of
			// uri}_42.1.cover. With an online cover, an underscore and that uri's hash come before
			// _42. The name depends on the format at the moment it is built, and a later
			// setBookFormat does not clear it.
			if (TextUtils.isEmpty(mLocalCoverName)) {
				StringBuilder namebuilder = new StringBuilder();
				namebuilder.append(MD5.MD5_32(mBookUri));
				if (!TextUtils.isEmpty(mOnlineCoverUri)) {
					namebuilder.append("_");
					namebuilder.append(MD5.MD5_32(mOnlineCoverUri));
				}
				namebuilder.append("_");
				namebuilder.append(getItemId());
				if(mBookFormat == BookFormat.TXT){
					namebuilder.append(".1");
				}
				namebuilder.append(".cover");
				mLocalCoverName = namebuilder.toString();
			}

			return mLocalCoverName;
		}
	}
	
	/**
	 * Keeps everything before the first dot in the whole path and appends .jpg. So
	 * /sdcard/books/a.epub becomes /sdcard/books/a.jpg, and an empty path gives .jpg. The cut
	 * happens at the first dot anywhere in the path, including directory names.
	 */
	public final String getLocalCoverFilepath(){
		synchronized (getLock()) {
			init();
			
			String pathvalue = getBookPath().split("\\.")[0];
			
			return pathvalue + ".jpg";
		}
	}

	/**
	 * legacy cover file name: {item id}.cover
	 */
	public final String getLegacyLocalCoverName() {
		// This is the name doCleanCache deletes from the cover directory.
		synchronized (getLock()) {
			init();
			return getItemId() + ".cover";
		}
	}

	/**
	 * check whether a file name is a legacy cover file name
	 */
	public static boolean isLegacyLocalCoverName(String coverName) {
		// The pattern must match the whole name. "17.cover" passes, while "17.1.cover" and
		// "a17.cover" fail.
		Matcher matcher = mLegacyCoverNamePattern.matcher(coverName);
		return matcher.matches();
	}

	/**
	 * extract the book id from a legacy cover file name
	 */
	public static long getBookIdFromLegacyLocalCoverName(String coverName) {
		// Expects a name that has already passed isLegacyLocalCoverName; "17.cover" returns 17. On
		// a non-matching name, find fails and group throws IllegalStateException. A digit run too
		// long for a long makes parseLong throw NumberFormatException.
		Matcher matcher = mLegacyCoverNamePattern.matcher(coverName);
		matcher.find();
		return Long.parseLong(matcher.group(1));
	}

	public final BookState getBookState() {
		synchronized (getLock()) {
			init();
			return mBookState;
		}
	}

	/**
	 * @return 0 for cloud only books, 100 for normal books, otherwise the
	 *         total paragraph count
	 */
	public final float getDownloadProgress() {
		synchronized (getLock()) {
			init();
			if (mBookState == BookState.CLOUDONLY)
				return 0f;
			else if (mBookState == BookState.NORMAL)
				return 100f;
		}
		// Reached only for states other than CLOUDONLY and NORMAL. lTotalPara is read here after
		// the lock has been released.
		return lTotalPara;
	}

	/**
	 * @return the download progress scaled down by 100
	 */
	public final float getDownloadPercentage() {
		// NORMAL gives 1.0 and CLOUDONLY gives 0.0.
		return (1.0f * getDownloadProgress()) / 100;
	}

	public final boolean isDownloadPaused() {
		return false;
	}

	public final boolean isDownloadFailed() {
		synchronized (getLock()) {
			init();
			return (mBookState == BookState.CLOUDONLY || mBookState == BookState.NORMAL) ? false
					: false;
		}
	}

	/**
	 * A stored TRIAL type with an empty uuid reads as NORMAL; every other type passes through
	 * unchanged. It reads mBookUuid directly, so unlike getBookUuid it never computes a uuid from
	 * the file.
	 */
	public final BookType getBookType() {
		synchronized (getLock()) {
			init();
			if (BookType.TRIAL == mBookType) {
				// a trial book without uuid is treated as a normal book
				if (TextUtils.isEmpty(mBookUuid)) {
				} else {
					return BookType.TRIAL;
				}
			} else {
				return mBookType;
			}
			return BookType.NORMAL;
		}
	}

	/**
	 * Stores the raw type, so a TRIAL set here still reads back as NORMAL until a uuid exists.
	 */
	public final void setBookType(BookType bookType) {
		synchronized (getLock()) {
			init();
			mBookType = bookType;
		}
	}

	public final BookFormat getBookFormat() {
		synchronized (getLock()) {
			init();
			return mBookFormat;
		}
	}

	public final void setBookFormat(BookFormat bookFormat) {
		synchronized (getLock()) {
			init();
			mBookFormat = bookFormat;
		}
	}

	public final BookContent getBookContent() {
		synchronized (getLock()) {
			init();
			return mBookContent;
		}
	}

	public final void setBookContent(BookContent bookContent) {
		synchronized (getLock()) {
			init();
			mBookContent = bookContent;
		}
	}

	/**
	 * Never returns null: a missing detail is replaced by a fresh default and kept.
	 */
	public final BookDetail getBookDetail() {
		synchronized (getLock()) {
			init();
			if (mBookDetail == null) {
				mBookDetail = new BookDetail();
			}
			return mBookDetail;
		}
	}

	public final void setBookDetail(BookDetail bookDetail) {
		synchronized (getLock()) {
			init();
			mBookDetail = bookDetail;
		}
	}

	public final String getDrmCert() {
		synchronized (getLock()) {
			init();
			return mDrmCert;
		}
	}

	public final void setDrmCert(String drmCert) {
		synchronized (getLock()) {
			init();
			mDrmCert = drmCert;
		}
	}

	public final int getDrmCertVersion() {
		synchronized (getLock()) {
			init();
			return mDrmCertVersion;
		}
	}

	public final void setDrmCertVersion(int drmCertVersion) {
		synchronized (getLock()) {
			init();
			mDrmCertVersion = drmCertVersion;
		}
	}

	public final int getDrmIdVersion() {
		synchronized (getLock()) {
			init();
			return mDrmIdVersion;
		}
	}

	public final void setDrmIdVersion(int drmIdVersion) {
		synchronized (getLock()) {
			init();
			mDrmIdVersion = drmIdVersion;
		}
	}

	public final long getDrmCertExpirationTime() {
		synchronized (getLock()) {
			init();
			return mDrmCertExpirationTime;
		}
	}

	public final void setDrmCertExpirationTime(long drmCertExpirationTime) {
		synchronized (getLock()) {
			init();
			mDrmCertExpirationTime = drmCertExpirationTime;
		}
	}

	public final long getAddedDate() {
		synchronized (getLock()) {
			init();
			return mAddedDate;
		}
	}

	public final void setAddedDate(long addedDate) {
		synchronized (getLock()) {
			init();
			mAddedDate = addedDate;
		}
	}

	public final String getAddedFrom() {
		synchronized (getLock()) {
			init();
			return mAddedFrom;
		}
	}

	public final void setAddedFrom(String addedFrom) {
		synchronized (getLock()) {
			init();
			mAddedFrom = addedFrom;
		}
	}

	public final String getAuthor() {
		synchronized (getLock()) {
			init();
			return mAuthor;
		}
	}

	public final void setAuthor(String author) {
		synchronized (getLock()) {
			init();
			mAuthor = author;
		}
	}

	public final String getContentEncoding() {
		synchronized (getLock()) {
			init();
			return mContentEncoding;
		}
	}

	public final void setContentEncoding(String contentEncoding) {
		synchronized (getLock()) {
			init();
			mContentEncoding = contentEncoding;
		}
	}

	public final long getFileSize() {
		synchronized (getLock()) {
			init();
			return mFileSize;
		}
	}

	public final void setFileSize(long fileSize) {
		synchronized (getLock()) {
			init();
			mFileSize = fileSize;
		}
	}

	public final long getReadTotalTime() {
		synchronized (getLock()) {
			init();
			return mReadTotalTime;
		}
	}

	/**
	 * Flattens mapRead into chapter_paragraph; entries. For example, {3: [0, 5], 7: [2]} gives
	 * 3_0;3_5;7_2;. Chapters follow HashMap iteration order, and an empty map gives an empty
	 * string. Unlike the other accessors, it does not take the lock or call init().
	 */
	public final String getReadProgressString() {

		String Buf = "";

		for (Map.Entry<Integer, ArrayList<Integer>> entry : mapRead.entrySet()) {

			ArrayList<Integer> Value = entry.getValue();

			String chapterStr = entry.getKey().toString();

			for (Integer tmp : Value) {
				String readStr = chapterStr;
				readStr += "_";
				readStr += tmp.toString();
				readStr += ";";

				Buf += readStr;
			}
		}

		return Buf;

	}

	/**
	 * Merges paragraph indexes into the chapter's list and skips those already present, so
	 * repeated reports do not inflate getReadProgress. A chapter seen for the first time copies
	 * aryPara as given, including any duplicates inside it.
	 */
	public final void setReadProgressPara(Integer lChaperId, Integer[] aryPara) {
		synchronized (getLock()) {
			init();

			if (!mapRead.containsKey(lChaperId)) {
				ArrayList<Integer> NewList = new ArrayList<Integer>();

				for (Integer oneData : aryPara) {
					NewList.add(oneData);
				}

				mapRead.put(lChaperId, NewList);
			} else {// already have
				ArrayList<Integer> Value = mapRead.get(lChaperId);
				for (Integer oneData : aryPara) {
					if (!Value.contains(oneData)) {
						Value.add(oneData);
					}
				}
				mapRead.put(lChaperId, Value);
			}
		}
	}

	/**
	 * Returns a fraction of 1, not a percentage: 30 read paragraphs against an lTotalPara of 120
	 * gives 0.25. When lTotalPara is 0, it returns 0 instead of dividing.
	 */
	public final float getReadProgress() {
		synchronized (getLock()) {
			init();

			if (lTotalPara != 0) {
				long lCurrentRead = 0;
				for (Map.Entry<Integer, ArrayList<Integer>> entry : mapRead
						.entrySet()) {

					ArrayList<Integer> Value = entry.getValue();
					lCurrentRead += Value.size();
				}

				return lCurrentRead / (float) lTotalPara;
			}

			return 0;
		}
	}

	/**
	 * Clears only the read paragraphs; lTotalPara keeps its value.
	 */
	public final void ClearReadInfo() {
		synchronized (getLock()) {
			init();
			mapRead.clear();
		}
	}

	/**
	 * Only raises the total, so 500 followed by 300 leaves 500. It runs without the lock.
	 * initProgressFromDatabase is the only path in this class that can lower the total.
	 */
	public final void setTotalPara(long m_lTotalPara) {
		if (m_lTotalPara > this.lTotalPara) {
			this.lTotalPara = m_lTotalPara;
		}
	}

	public final long getTotalPara() {
		return lTotalPara;
	}

	public final void setReadTotalTime(long readTotalTime) {
		synchronized (getLock()) {
			init();
			mReadTotalTime = readTotalTime;
		}
	}

	/**
	 * Never returns null. The default position is built from the current format with no stored
	 * data, and it is kept.
	 */
	public final ReadingPosition getReadingPosition() {
		synchronized (getLock()) {
			init();
			if (mReadingPosition == null) {
				mReadingPosition = new ReadingPosition(mBookFormat, null);
			}
			return mReadingPosition;
		}
	}

	public final void setReadingPosition(ReadingPosition readingPosition) {
		synchronized (getLock()) {
			init();
			mReadingPosition = readingPosition;
		}
	}

	public final long getLastReadingDate() {
		synchronized (getLock()) {
			init();
			return mLastReadingDate;
		}
	}

	public final void setLastReadingDate(long lastReadingDate) {
		synchronized (getLock()) {
			init();
			mLastReadingDate = lastReadingDate;
		}
	}

	public final long getFinishReadingDate() {
		synchronized (getLock()) {
			init();
			return mFinishReadingDate;
		}
	}

	public final void setFinishReadingDate(long finishReadingDate) {
		synchronized (getLock()) {
			init();
			mFinishReadingDate = finishReadingDate;
		}
	}

	/**
	 * Never returns null: a missing statistics object is replaced by a zero-based one.
	 */
	public final ReadingStatistics getReadingStatistics() {
		synchronized (getLock()) {
			init();
			if (mReadingStatistics == null) {
				mReadingStatistics = new ReadingStatistics(0);
			}
			return mReadingStatistics;
		}
	}

	public final void setReadingStatistics(ReadingStatistics statistics) {
		synchronized (getLock()) {
			init();
			mReadingStatistics = statistics;
		}
	}

	public final String getOrderUuid() {
		synchronized (getLock()) {
			init();
			return mOrderUuid;
		}
	}

	public final void setOrderUuid(String orderUuid) {
		synchronized (getLock()) {
			init();
			mOrderUuid = orderUuid;
		}
	}

	/**
	 * When no uuid is stored and fileExists finds the file, possibly after relocating it, the uuid
	 * is computed from the file and cached. A missing file leaves the uuid empty, so later calls
	 * try again.
	 */
	public final String getBookUuid() {
		synchronized (getLock()) {
			init();
			if (TextUtils.isEmpty(mBookUuid)) {
				if (fileExists()) {
					mBookUuid = QzUtils.calcUniversalBookId(getBookPath());
				} else {
					mBookUuid = "";
				}
			}
			return mBookUuid;
		}
	}

	public final void setBookUuid(String bookUuid) {
		synchronized (getLock()) {
			init();
			mBookUuid = bookUuid;
		}
	}

	public final String getBookRevision() {
		synchronized (getLock()) {
			init();
			return mBookRevision;
		}
	}

	public final void setBookRevision(String bookRevision) {
		synchronized (getLock()) {
			init();
			mBookRevision = bookRevision;
		}
	}

	public final float getBookPrice() {
		synchronized (getLock()) {
			init();
			return mBookPrice;
		}
	}

	public final void setBookPrice(float bookPrice) {
		synchronized (getLock()) {
			init();
			mBookPrice = bookPrice;
		}
	}

	public final long getLocalReadingInfoVersion() {
		synchronized (getLock()) {
			init();
			return mLocalReadingInfoVersion;
		}
	}

	public final void setLocalReadingInfoVersion(long version) {
		synchronized (getLock()) {
			init();
			mLocalReadingInfoVersion = version;
		}
	}

	public final String getLocalReadingInfoRevision() {
		synchronized (getLock()) {
			init();
			return mLocalReadingInfoRevision;
		}
	}

	public final void setLocalReadingInfoRevision(String revison) {
		synchronized (getLock()) {
			init();
			mLocalReadingInfoRevision = revison;
		}
	}

	public final String getLocalAnnotationChangeId() {
		synchronized (getLock()) {
			init();
			return mLocalAnnotationChangeId;
		}
	}

	public final void setLocalAnnotationChangeId(String id) {
		synchronized (getLock()) {
			init();
			mLocalAnnotationChangeId = id;
		}
	}

	public final long getTaskPriority() {
		synchronized (getLock()) {
			init();
			return mTaskPriority;
		}
	}

	/**
	 * Marking the flag makes the next updateDatabase write task_priority; otherwise that column is
	 * skipped.
	 */
	public final void setTaskPriority(long priority) {
		synchronized (getLock()) {
			init();
			mTaskPriority = priority;
			markChanged(CHANGE_FLAG_TASK_PRIORITY);
		}
	}

	// SerialBook

	public final SerialDetail getSerialDetail() {
		synchronized (getLock()) {
			init();
			return mSerialDetail;
		}
	}

	private final long getSerialUpdateTime() {
		synchronized (getLock()) {
			init();
			return this.getSerialDetail().mUpdateTime;
		}
	}

	/**
	 * Only meaningful for serial books. mSerialDetail is set only for serial books, so for any
	 * other type it is null here.
	 */
	public final float getSerialEntirePrice() {
		synchronized (getLock()) {
			init();
			return this.getSerialDetail().mEntirePrice;
		}
	}

	/**
	 * Serial books read ads settings from the serial detail; all other books read them from
	 * mBookDetail directly.
	 */
	public final boolean getHasAds() {
		synchronized (getLock()) {
			init();
			if (this.getBookType() == BookType.SERIAL) {
				return mSerialDetail.mHasAds;
			} else {
				return mBookDetail.mHasAds;
			}
		}
	}

	/**
	 * 
	 * @return if no ad is set or set as no ad, return -1
	 */
	public final int getAdDuration() {
		synchronized (getLock()) {
			init();
			// The branch uses getBookType, so a TRIAL book without a uuid takes the non-serial
			// path just like a NORMAL one.
			if (getBookType() == BookType.SERIAL) {
				return mSerialDetail.mHasAds ? mSerialDetail.mAdDuration : -1;
			} else {
				return mBookDetail.mHasAds ? mBookDetail.mAdDuration : -1;
			}
		}
	}

	/**
	 * get how many(new or old) chapters of this serial book.
	 */
	public int getSerialChapterCount() {
		synchronized (getLock()) {
			init();
			return getSerialChapters().length / 2;
		}
	}

	/**
	 * get all(new or old) chapters of this serial book. it only makes sense for
	 * serial book. the result is arranged as pairs of chapter id and name.
	 */
	public final String[] getSerialChapters() {
		// Checks the stored type rather than getBookType. The cache is set to an empty array
		// before the query runs. As a result, a missing row, a null blob or a failed
		// deserialization all leave an empty array cached, and the query is not repeated. The blob
		// holds a Java-serialized String[].
		synchronized (getLock()) {
			init();
			if (mBookType != BookType.SERIAL) {
				return new String[0];
			}

			if (mSerialChapters == null) {
				mSerialChapters = new String[0];

				String sql = "SELECT %1$s FROM %2$s WHERE _id IS '%3$s'";
				sql = String.format(sql, "serial_chapters", "books",
						getItemId());

				Cursor cursor = getDb().rawQuery(sql, null);
				try {
					if (cursor != null && cursor.moveToFirst()) {
						byte[] bytes = cursor.getBlob(0);

						ByteArrayInputStream bytesStream = new ByteArrayInputStream(
								bytes);
						ObjectInputStream objectStream = new ObjectInputStream(
								bytesStream);
						mSerialChapters = (String[]) objectStream.readObject();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			return mSerialChapters;
		}
	}

	/**
	 * Unlike getSerialChapters, the cache stays null when no row is found, so null is returned and
	 * the query runs again on the next call. Only an exception caches an empty array.
	 */
	public final short[] getSerialPrices() {
		synchronized (getLock()) {
			init();
			if (mBookType != BookType.SERIAL) {
				return new short[0];
			}

			if (mSerialPrices == null) {
				String sql = "SELECT %1$s FROM %2$s WHERE _id IS '%3$s'";
				sql = String.format(sql, "serial_prices", "books",
						getItemId());

				Cursor cursor = getDb().rawQuery(sql, null);
				try {
					if (cursor != null && cursor.moveToFirst()) {
						byte[] bytes = cursor.getBlob(0);

						ByteArrayInputStream bytesStream = new ByteArrayInputStream(
								bytes);
						ObjectInputStream objectStream = new ObjectInputStream(
								bytesStream);
						mSerialPrices = (short[]) objectStream.readObject();
					}
				} catch (Exception e) {
					e.printStackTrace();
					mSerialPrices = new short[0];
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			return mSerialPrices;
		}
	}

	/**
	 * Marks the detail as changed only when there is a nonzero count to reset, so an already clear
	 * book causes no write. It runs without the lock.
	 */
	public final void clearSerialUpdates() {
		if (mSerialDetail != null && mSerialDetail.mNewlyUpdates != 0) {
			mSerialDetail.mNewlyUpdates = 0;
			markChanged(CHANGE_FLAG_SERIAL_DETAIL);
		}
	}

	public final void updateSerialInfo(final Runnable onOk,
			final Runnable onError) {
	}

	/**
	 * Goes through getBookType, so a stored TRIAL only counts when a uuid is present.
	 */
	public final boolean iTrial() {
		synchronized (getLock()) {
			init();
			return getBookType() == BookType.TRIAL;
		}
	}

	/**
	 * The file-name set is built once from a listing of the book directory and is never refreshed
	 * by this class.
	 */
	public final boolean isSerialChapterFetched(String fileName) {
		synchronized (getLock()) {
			init();
			return getFetchedSerialChapter().contains(fileName);
		}
	}

	/**
	 * check whether this book exists or not; if the file is found at another
	 * storage location, the book uri is updated automatically.
	 */
	public final boolean fileExists() {
		synchronized (getLock()) {
			init();
			if (!new File(getBookPath()).exists()) {
				// search for single local book
				String pathFromManager = getBookPath();
				LinkedList<String> nameMatcher = new LinkedList<String>();

				if (pathFromManager.contains("/Mibenex/")) {
					// Only the tail starting at "/Mibenex/" is kept. For example,
					// "/mnt/sd1/Mibenex/x.epub" becomes "/Mibenex/x.epub", which is then looked up
					// under each storage root.
					String exactPath = pathFromManager.substring(pathFromManager
							.indexOf("/Mibenex/"));
					nameMatcher.add(exactPath);

				} else {
					// Otherwise every tail of the uri path becomes a candidate, longest first. For
					// /a/b/c.epub the list is /a/b/c.epub, /b/c.epub, /c.epub.
					List<String> segments = Uri.parse(getBookUri())
							.getPathSegments();

					String buildPath = "";
					for (int i = segments.size() - 1; i >= 0; --i) {
						buildPath = "/" + segments.get(i) + buildPath;
						nameMatcher.addFirst(buildPath);
					}
				}

				File[] searchSpots = FileUtils
						.getExternalStorageDirectories(QzApp.get());
				// Each storage root is tried in order, and within each root the candidates in list
				// order. The first existing file wins: its uri replaces the stored one and the row
				// is flushed before the method returns true.
				for (File playground : searchSpots) {
					for (String aim : nameMatcher) {
						File mayLostFile = new File(playground, aim);

						if (mayLostFile.exists()) {
							setBookUri(Uri.fromFile(mayLostFile).toString());
							flush();
							return true;
						}
					}
				}

				return false;
			}

			return true;
		}
	}

	/**
	 * return the invalid chapters of a serial book, loaded lazily from the
	 * database
	 */
	public final String[] getInvalidSerialChapters() {
		// The column name serial_invaild must match the one updateDatabase writes. A missing row,
		// a null object or any failure caches an empty array, so the query runs at most once per
		// loaded book.
		synchronized (getLock()) {
			init();
			if (mBookType != BookType.SERIAL) {
				return new String[0];
			}
			if (mInvalidSerialChapters == null) {
				String sql = "SELECT %1$s FROM %2$s WHERE _id IS '%3$s'";
				sql = String.format(sql, "serial_invaild", "books",
						getItemId());

				Cursor cursor = getDb().rawQuery(sql, null);
				try {
					if (cursor != null && cursor.moveToFirst()) {
						byte[] bytes = cursor.getBlob(0);

						ByteArrayInputStream bytesStream = new ByteArrayInputStream(
								bytes);
						ObjectInputStream objectStream = new ObjectInputStream(
								bytesStream);
						mInvalidSerialChapters = (String[]) objectStream
								.readObject();
					}
					if (mInvalidSerialChapters == null) {
						mInvalidSerialChapters = new String[0];
					}
				} catch (Exception e) {
					e.printStackTrace();
					mInvalidSerialChapters = new String[0];
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			return mInvalidSerialChapters;
		}
	}

	/**
	 * Acts only when the list was already loaded or set. A list that was never loaded stays null,
	 * no change is marked, and updateDatabase skips the column.
	 */
	public final void clearInvalidSerialChapters() {
		synchronized (getLock()) {
			init();
			if (mInvalidSerialChapters != null) {
				mInvalidSerialChapters = new String[0];
				markChanged(CHANGE_FLAG_SERIAL_INVALID_CHAPTER);
			}
		}
	}

	public final String getSerialChapterUri(String name) {
		synchronized (getLock()) {
			init();
			File chapter = new File(getBookPath(), name);
			return Uri.fromFile(chapter).toString();
		}
	}

	/**
	 * True for every state except CLOUDONLY and NORMAL.
	 */
	public final boolean isDownloading() {
		synchronized (getLock()) {
			init();
			return (mBookState == BookState.CLOUDONLY || mBookState == BookState.NORMAL) ? false
					: true;
		}
	}

	// DownloadApi

	public final BookDownloadInfo getDownloadInfo() {
		synchronized (getLock()) {
			init();
			return mDownloadInfo;
		}
	}

	public final void pauseDownload() {
	}

	public final void resumeDownload(FileTransferPrompter.FlowChargingTransferChoice choiceAtDataPlan) {
	}

	public final void abortDownload() {
	}

	// CleanApi

	public final void refresh() {
	}

	public final void cleanCache() {
		synchronized (getLock()) {
			init();
			doCleanCache();
		}
	}

	// Serial

	/**
	 * queue the given chapters of a serial book for fetching.
	 */
	public final void fetchSerialChapters(String[] uris) {
		synchronized (getLock()) {
			init();
			if (getBookType() != BookType.SERIAL) {
				return;
			}
			if (mSerialFetches == null) {
				mSerialFetches = new LinkedList<String>();
			}
			for (int i = 0; i < uris.length; ++i) {

				if (!mSerialFetches.contains(uris[i]))
					mSerialFetches.add(uris[i]);
			}
			markChanged(CHANGE_FLAG_SERIAL_FETCHES);

			getBookshelfContext().scheduleBookTask(this);
			setPrepareForDownload(false);
		}
	}

	// BookshelfItemBase

	@Override
	public final String getItemName() {
		// Passes the raw stored uuid to initReadProgress rather than getBookUuid, so a uuid that
		// has not been computed yet arrives as the stored value.
		synchronized (getLock()) {
			init();

			initReadProgress(mBookUuid);
			return mBookName;
		}
	}

	@Override
	protected final void setItemName(String itemName) {
		synchronized (getLock()) {
			init();
			mBookName = itemName;
		}
	}

	@Override
	public final boolean isBook() {
		return true;
	}

	@Override
	public boolean isCloudOnlyItem() {
		return getBookState() == BookState.CLOUDONLY;
	}

	/**
	 * Column 2 of the progress cursor holds the paragraph total, and an empty cursor leaves
	 * lTotalPara unchanged. Unlike setTotalPara, this assignment can lower the total.
	 */
	@Override
	protected void initProgressFromDatabase(Cursor cursor) {
		if (cursor.getCount() != 0) {
			lTotalPara = DbUtils.getLong(cursor, 2);
		}
	}

	/**
	 * Columns are read by fixed index, so their order must match the query that produced the
	 * cursor. The enum columns fall back to defaults through the parse helpers. The cover name
	 * cache is cleared so it is rebuilt from the loaded uri and format.
	 */
	@Override
	protected void initFromDatabase(Cursor cursor) throws Exception {
		mBookUri = DbUtils.getString(cursor, 1);
		mOnlineCoverUri = DbUtils.getString(cursor, 2);
		mBookName = DbUtils.getString(cursor, 3);
		mLocalCoverName = "";
		mBookType = parseBookType(DbUtils.getString(cursor, 4));
		mBookFormat = parseBookFormat(DbUtils.getString(cursor, 5));
		mBookDetail = new BookDetail(DbUtils.getString(cursor, 6));
		String drmStr = DbUtils.getString(cursor, 7);
		mAddedDate = DbUtils.getLong(cursor, 8);
		mAuthor = DbUtils.getString(cursor, 10);
		mContentEncoding = DbUtils.getString(cursor, 11);
		mFileSize = DbUtils.getLong(cursor, 12);
		mAddedFrom = DbUtils.getString(cursor, 9);
		ReadingPosition readingPos = new ReadingPosition(mBookFormat,
				DbUtils.getString(cursor, 13));
		if (readingPos.mPercent > 100) {// 百分比大于100%时按文件长度换算
			File file = new File(Uri.parse(mBookUri).getPath());
			if (file.exists()) {
				readingPos.mPercent = (readingPos.mPercent / file.length()) * 100;
			} else {
				readingPos.mPercent = 0;// 书籍文件不存在(可能为在线书)且百分比大于100%
			}
		}
		readingPos.mPercent = Math.max(0, Math.min(readingPos.mPercent, 100));// 进度不超过100%,不小于0
		mReadingPosition = readingPos;
		mLastReadingDate = DbUtils.getLong(cursor, 14);
		mReadingStatistics = new ReadingStatistics(DbUtils.getString(cursor, 15));
		String cloudStr = DbUtils.getString(cursor, 16);
		mOrderUuid = DbUtils.getString(cursor, 17);
		mBookUuid = DbUtils.getString(cursor, 18);
		mBookRevision = DbUtils.getString(cursor, 19);
		mBookPrice = DbUtils.getFloat(cursor, 20);
		mTaskPriority = DbUtils.getLong(cursor, 21);
		mBookState = parseBookState(DbUtils.getString(cursor, 26));
		mFinishReadingDate = DbUtils.getLong(cursor, 28);
		mBookContent = parseBookContent(DbUtils.getString(cursor, 29));
		mReadTotalTime = DbUtils.getLong(cursor, 31);

		// A null column leaves mSerialFetches as it was. A blob that fails to deserialize is only
		// logged, and the field is left unchanged as well.
		if (!cursor.isNull(22)) {
			try {
				byte[] bytes = cursor.getBlob(22);

				ByteArrayInputStream bytesStream = new ByteArrayInputStream(
						bytes);
				ObjectInputStream objectStream = new ObjectInputStream(
						bytesStream);
				mSerialFetches = new LinkedList<String>(Arrays.asList((String[]) objectStream
						.readObject()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// cert is required, because getString throws when it is absent. The id version has already
		// been assigned by then, so a partial parse keeps the new id version alongside the
		// previous cert values.
		if (!TextUtils.isEmpty(drmStr)) {
			try {
				JSONObject drmJson = new JSONObject(drmStr);
				mDrmIdVersion = drmJson.optInt("version", 1);
				mDrmCert = drmJson.getString("cert");
				mDrmCertVersion = drmJson.optInt("cert_ver", 1);
				mDrmCertExpirationTime = drmJson.optLong(
						"cert_expiration_time", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!TextUtils.isEmpty(cloudStr)) {
			try {
				JSONObject cloudJson = new JSONObject(cloudStr);
				mLocalReadingInfoVersion = cloudJson.optLong(
						"local_reading_info_version", 0);
				mLocalReadingInfoRevision = cloudJson.optString(
						"local_reading_info_revision", mBookRevision);
				mLocalAnnotationChangeId = cloudJson.optString(
						"local_annotation_change_id", "0");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Column 25 is parsed only for serial books, which is why mSerialDetail stays null for all
		// other types.
		if (mBookType == BookType.SERIAL) {
			mSerialDetail = new SerialDetail(DbUtils.getString(cursor, 25));
		}
	}

	/**
	 * getBookUuid may compute the uuid from the file here if none was stored yet.
	 */
	@Override
	protected void updateProgressDatabase(ContentValues values) throws Exception {
		values.put("book_uuid", getBookUuid());
		values.put("book_total_para", lTotalPara);
		values.put("book_read_info", getReadProgressString());

	}

	/**
	 * The core columns are always written; the blob and some JSON columns are written only when
	 * flagged. book_type goes through getBookType, so a TRIAL book without a uuid is saved as
	 * NORMAL. The blobs are written with ObjectOutputStream to match the ObjectInputStream reads
	 * in the lazy getters and in initFromDatabase.
	 */
	@Override
	protected void updateDatabase(ContentValues values) throws Exception {
		values.put("added_date", getAddedDate());
		values.put("added_from", getAddedFrom());
		values.put("book_name", getItemName());
		values.put("book_uuid", getBookUuid());
		values.put("book_uri", getBookUri());
		values.put("book_type", getBookType()
				.toString());
		values.put("online_cover_uri", getOnlineCoverUri());
		values.put("book_format", getBookFormat()
				.toString());
		values.put("file_size", getFileSize());
		values.put("author", getAuthor());
		values.put("book_detail", getBookDetail()
				.toString());
		values.put("order_uuid", getOrderUuid());
		values.put("book_uuid", getBookUuid());
		values.put("book_revision", getBookRevision());
		values.put("book_price", getBookPrice());
		values.put("last_reading_date",
				getLastReadingDate());
		values.put("reading_statistics", getReadingStatistics()
				.toString());
		values.put("book_state",
				mBookState.toString());
		values.put("finish_reading_date",
				mFinishReadingDate);
		values.put("book_content", getBookContent()
				.toString());
		values.put("read_total_time", mReadTotalTime);

		// drm is written when the cert version is at least 100, even with an empty cert, or
		// whenever a cert is present. Otherwise the column is left out of the update.
		if (getDrmCertVersion() >= 100 || !TextUtils.isEmpty(getDrmCert())) {
			try {
				JSONObject drmJson = new JSONObject();
				drmJson.put("version", getDrmIdVersion());
				drmJson.put("cert", getDrmCert());
				drmJson.put("cert_ver", getDrmCertVersion());
				drmJson.put("cert_expiration_time", getDrmCertExpirationTime());
				values.put("drm", drmJson.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The cloud markers are written only once a uuid exists. setBookCloudInfo writes the same
		// JSON directly without that check.
		if (!TextUtils.isEmpty(getBookUuid())) {
			try {
				JSONObject cloudJson = new JSONObject();
				cloudJson.put("local_reading_info_version",
						getLocalReadingInfoVersion());
				cloudJson.put("local_reading_info_revision",
						getLocalReadingInfoRevision());
				cloudJson.put("local_annotation_change_id",
						getLocalAnnotationChangeId());
				values.put("cloud", cloudJson.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (anyChanged(CHANGE_FLAG_TASK_PRIORITY)) {
			values.put("task_priority", mTaskPriority);
		}
		// Converted to a String[] because initFromDatabase casts the deserialized object to that
		// type.
		if (anyChanged(CHANGE_FLAG_SERIAL_FETCHES) && mSerialFetches != null) {
			ByteArrayOutputStream bytesStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream;
			objectStream = new ObjectOutputStream(bytesStream);
			objectStream.writeObject(mSerialFetches
					.toArray(new String[] {}));
			values.put("serial_fetches",
					bytesStream.toByteArray());
		}
		if (anyChanged(CHANGE_FLAG_SERIAL_INFO) && mSerialChapters != null) {
			ByteArrayOutputStream bytesStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream;
			objectStream = new ObjectOutputStream(bytesStream);
			objectStream.writeObject(mSerialChapters);
			values.put("serial_chapters",
					bytesStream.toByteArray());
		}
		if (anyChanged(CHANGE_FLAG_SERIAL_INFO) && mSerialPrices != null) {
			ByteArrayOutputStream bytesStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream;
			objectStream = new ObjectOutputStream(bytesStream);
			objectStream.writeObject(mSerialPrices);
			values.put("serial_prices",
					bytesStream.toByteArray());
		}
		if (anyChanged(CHANGE_FLAG_SERIAL_INVALID_CHAPTER)
				&& mInvalidSerialChapters != null) {
			ByteArrayOutputStream bytesStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream;
			objectStream = new ObjectOutputStream(bytesStream);
			objectStream.writeObject(mInvalidSerialChapters);
			values.put("serial_invaild",
					bytesStream.toByteArray());
		}
		if (anyChanged(CHANGE_FLAG_SERIAL_DETAIL) && mSerialDetail != null) {
			values.put("serial_detail",
					mSerialDetail.toString());
		}
		if (anyChanged(CHANGE_FLAG_DOWNLOAD_INFO) && mDownloadInfo != null) {
			values.put("download_info",
					mDownloadInfo.toString());
		}
	}

	@Override
	protected String getItemTableName() {
		return "books";
	}

	/**
	 * The chapter id serves as both the manifest id and its uri, and the loop steps over id and
	 * title pairs. An unpaired trailing entry would make chapters[i + 1] throw.
	 */
	private final EpubManifest genSerialBookManifest(Book serialBook) {
		EpubManifest manifest = new EpubManifest();
		String[] chapters = serialBook.getSerialChapters();
		for (int i = 0; i < chapters.length; i += 2) {
			String chapterId = chapters[i];
			String chapterUri = chapters[i];
			String chapterTitle = chapters[i + 1];
			manifest.addChapter(chapterId, chapterUri, chapterTitle);
		}
		return manifest;
	}

	/**
	 * compute the book id of the given file and import it with that id.
	 */
	protected final void importLocalBookCopyOfMiCloudBook(final String bookPath) {
		// compute book ID
		final String bookUuid = QzUtils.calcUniversalBookId(bookPath);

		importLocalBookCopyOfMiCloudBook(bookPath, bookUuid);
	}

	protected final void importLocalBookCopyOfMiCloudBook(
			final String bookPath, final String bookUuid) {
	}

	protected final void markBookFileUnexisted() {
		if (getBookSourceType() != BookSourceType.Local) {
			abortDownload();
			mBookState = BookState.CLOUDONLY;
			flush();
		}
	}

	/**
	 * Deletes the legacy-named cover ({item id}.cover), then the typesetting and toc rows for this
	 * book in a single cache database transaction. If either delete throws,
	 * setTransactionSuccessful is never reached, so both deletes roll back.
	 */
	private final void doCleanCache() {
		try {
			File cover = new File(getCoverDir(), getItemId() + ".cover");
			if (cover.exists()) {
				cover.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		getCacheDb().beginTransaction();
		try {
			getCacheDb().execSQL(
					String.format("DELETE FROM %s WHERE %s = \"%s\"",
							"typesetting",
							"book_id", getItemId()));
			getCacheDb().execSQL(
					String.format("DELETE FROM %s WHERE %s = \"%s\"",
							"toc",
							"book_id", getItemId()));
			getCacheDb().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			getCacheDb().endTransaction();
		}
	}

	/**
	 * An empty or unknown name maps to NORMAL.
	 */
	private final BookType parseBookType(String bookType) {
		try {
			return (TextUtils.isEmpty(bookType)) ? (BookType.NORMAL)
					: (BookType.valueOf(bookType));
		} catch (Exception e) {
			e.printStackTrace();
			return BookType.NORMAL;
		}
	}

	/**
	 * An empty name maps to TXT but an unknown one maps to UNKOWN, so rows with no format are read
	 * as plain text.
	 */
	private final BookFormat parseBookFormat(String bookFormat) {
		try {
			return (TextUtils.isEmpty(bookFormat)) ? (BookFormat.TXT)
					: (BookFormat.valueOf(bookFormat));
		} catch (Exception e) {
			e.printStackTrace();
			return BookFormat.UNKOWN;
		}
	}

	/**
	 * An empty or unknown name maps to NORMAL content.
	 */
	private final BookContent parseBookContent(String bookContent) {
		try {
			return (TextUtils.isEmpty(bookContent)) ? (BookContent.NORMAL)
					: (BookContent.valueOf(bookContent));
		} catch (Exception e) {
			e.printStackTrace();
			return BookContent.NORMAL;
		}
	}

	/**
	 * An empty or unknown name maps to NORMAL, which isDownloading treats as settled.
	 */
	private final BookState parseBookState(String bookState) {
		try {
			return (TextUtils.isEmpty(bookState)) ? (BookState.NORMAL)
					: (BookState.valueOf(bookState));
		} catch (Exception e) {
			e.printStackTrace();
			return BookState.NORMAL;
		}
	}

	/**
	 * The helper is created once with the format current at that moment. A later setBookFormat
	 * does not reach it.
	 */
	private BookAnnotationHelper getAnnotationHelper() {
		synchronized (getLock()) {
			init();
			if (mAnnotationHelper == null) {
				mAnnotationHelper = new BookAnnotationHelper(
						getBookshelfContext(), getItemId(), getBookFormat());
			}
			return mAnnotationHelper;
		}
	}

	/**
	 * Posts to the main thread. getAnnotations is called once for each listener, so each listener
	 * receives the list as it stands when its turn comes.
	 */
	private void onBookAnnotationChanged() {
		MainThread.run(new Runnable() {
			@Override
			public void run() {
				for (BookAnnotationListener listener : mAnnotationListeners) {
					listener.onBookAnnotationChanged(getAnnotations());
				}
			}
		});
	}

	/**
	 * Synchronizes on this object rather than getLock(). listFiles returns null when the path is
	 * not a readable directory, which leaves the set empty.
	 */
	private synchronized HashSet<String> getFetchedSerialChapter() {
		if (mFetchedSerialChapter == null) {
			mFetchedSerialChapter = new HashSet<String>();
			File chapterDir = new File(getBookPath());
			File[] files = chapterDir.listFiles();
			if (files != null && files.length > 0) {
				for (File file : files) {
					mFetchedSerialChapter.add(file.getName());
				}
			}
		}
		return mFetchedSerialChapter;
	}

	public void addAnnotationListener(BookAnnotationListener listener) {
		mAnnotationListeners.add(listener);
	}

	public void removeAnnotationListener(BookAnnotationListener listener) {
		mAnnotationListeners.remove(listener);
	}

	public final Annotation[] getAnnotations() {
		return getAnnotationHelper().getAnnotations();
	}

	/**
	 * Each edit gives the annotation change id a fresh random UUID while keeping the reading info
	 * version, so the cloud column changes on every edit.
	 */
	public final void addAnnotation(Annotation annotation) {
		getAnnotationHelper().addAnnotation(annotation);
		setBookCloudInfo(getLocalReadingInfoVersion(), UUID.randomUUID()
				.toString());
		onBookAnnotationChanged();
	}

	/**
	 * The notify flag lets batch callers suppress callbacks. The change id is renewed even when
	 * the list is empty.
	 */
	public final void removeAnnotation(final List<Annotation> annotations,
			final boolean notify) {
		for (Annotation currentAnnotation : annotations) {
			getAnnotationHelper().removeAnnotation(currentAnnotation);
		}
		// new revision
		setBookCloudInfo(getLocalReadingInfoVersion(), UUID.randomUUID()
				.toString());

		if (notify) {
			onBookAnnotationChanged();
		}
	}

	public final void removeAnnotation(final Annotation annotation) {
		getAnnotationHelper().removeAnnotation(annotation);
		setBookCloudInfo(getLocalReadingInfoVersion(), UUID.randomUUID()
				.toString());
		onBookAnnotationChanged();
	}

	public final void updateAnnotation(Annotation annotation) {
		getAnnotationHelper().updateAnnotation(annotation);
		setBookCloudInfo(getLocalReadingInfoVersion(), UUID.randomUUID()
				.toString());
		onBookAnnotationChanged();
	}

	/**
	 * Runs all updates and the cloud write in one transaction, and setBookCloudInfo begins its own
	 * transaction inside it. When there is no database, the method returns before any update and
	 * sends no notification.
	 */
	public final void updateAnnotations(List<Annotation> annotations) {
		ManagedDatabase db = getDb();
		if (db == null)
			return;

		try {
			db.beginTransaction();
			for (Annotation currentAnnotation : annotations) {
				getAnnotationHelper().updateAnnotation(currentAnnotation);
			}
			setBookCloudInfo(getLocalReadingInfoVersion(), UUID.randomUUID()
					.toString());
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		onBookAnnotationChanged();
	}

	/**
	 * The setters update memory first, so the fields change even when there is no database. Only
	 * the cloud column is then written, with bound arguments, rather than waiting for
	 * updateDatabase. The revision keeps its current value.
	 */
	public void setBookCloudInfo(long localReadingInfoVersion,
			final String localAnnotationChangeId) {
		setLocalReadingInfoVersion(localReadingInfoVersion);
		setLocalAnnotationChangeId(localAnnotationChangeId);

		ManagedDatabase db = getDb();
		if (db == null)
			return;

		try {
			db.beginTransaction();
			JSONObject cloudJson = new JSONObject();
			cloudJson.put("local_reading_info_version",
					getLocalReadingInfoVersion());
			cloudJson.put("local_reading_info_revision",
					getLocalReadingInfoRevision());
			cloudJson.put("local_annotation_change_id",
					getLocalAnnotationChangeId());
			db.execSQL(
					"UPDATE books SET cloud = ? WHERE _id = ?",
					new String[] { cloudJson.toString(), getItemId() + "" });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Listeners are notified after the helper reloads, so they receive the reloaded list.
	 */
	public void reloadAnnotationsWhenDatabaseChanged() {
		getAnnotationHelper().reloadAnnotationsWhenDatabaseChanged();
		onBookAnnotationChanged();
	}

	public void setPrepareForDownload(boolean mPrepareForDownload) {
		this.mPrepareForDownload = mPrepareForDownload;
	}

	public boolean isPrepareForDownload() {
		return mPrepareForDownload;
	}

	public final boolean isDkStoreBook() {
		return false;
	}

	/**
	 * Serial books always qualify. Otherwise a non-empty uuid qualifies when its first character
	 * falls outside 'g' to 'w', or is exactly 'q'. For example, "a1" gives true, "h1" gives false,
	 * "q1" gives true, and an empty uuid gives false.
	 */
	public static boolean isDkStoreBook(boolean isSerial, String bookUuid) {
		boolean isDkStoreBook = false;
		if (isSerial || (!TextUtils.isEmpty(bookUuid)) &&
				((bookUuid.charAt(0) < 'g' || bookUuid.charAt(0) > 'w') || 
						bookUuid.charAt(0) == 'q')) {
			isDkStoreBook = true;
		}
		return isDkStoreBook;
	}

	/**
	 * return whether the book info has already been updated by MiCloud or not.
	 */
	public final boolean isMiCloudBookInfoUpdated() {
		synchronized (getLock()) {
			init();
			return getBookDetail().mMiCloudBookInfoUpdated;
		}
	}

	public final void setMiCloudBookInfoUpdated(boolean updated) {
		synchronized (getLock()) {
			init();
			getBookDetail().mMiCloudBookInfoUpdated = updated;
		}
	}

	public final void detachFromMiCloud() {
		synchronized (getLock()) {
			init();
			getBookDetail().mMiCloudBookInfoUpdated = false;
		}
	}

	/**
	 * Always reports Local in this class.
	 */
	public final int getBookSourceType() {
		synchronized (getLock()) {
			init();
			return BookSourceType.Local;
		}
	}

	/**
	 * Returns getBookUuid, which may compute the id from the local file when none is stored.
	 */
	public final String getBookIdAtCloud() {
		synchronized (getLock()) {
			init();
			return getBookUuid();
		}
	}
}
