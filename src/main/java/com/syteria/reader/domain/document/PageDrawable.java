/*
 * Abstract Drawable for one laid-out document page. Subclasses draw the content in doDraw and
 * answer hit tests, text geometry and embedded-object queries, while this base class wraps each
 * frame. draw translates to the bounds, prepares the shared status paint and calls doDraw. It then
 * overlays a loading message once white placeholder pages have been drawn for 300 ms, and finally
 * fades out a snapshot taken by pendSmoothRender. invalidateSelf sets mNeedsRedraw, which draw
 * clears at its start, so the flag tells whether the frame just drawn asked for another. A static
 * background bitmap is shared by all pages and rebuilt by updateBackground.
 */
package com.syteria.reader.domain.document;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Transformation;

import com.syteria.core.ui.UiUtils;
import com.syteria.kernel.QzFlowPosition;
import com.syteria.kernel.QzParaInfo;
import com.syteria.kernel.QzStream;
import com.syteria.kernel.QzVideoInfo;
import com.syteria.kernel.epublib.QzeExternLinkInfo;
import com.syteria.kernel.epublib.QzeFootnoteInfo;
import com.syteria.reader.ReaderEnv;
import com.syteria.reader.common.bitmap.BitmapUtils;
import com.syteria.reader.ui.general.ReaderUi;

public abstract class PageDrawable extends Drawable {

	/**
	 * Bound to the main looper and shared by all pages, so post and postDelayed run their tasks on
	 * the UI thread.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * A shared page background bitmap instance.
	 */
	private static Drawable mBackgroundDrawable = null;
	/**
	 * Page-sized RGB_565 rendering of mBackgroundDrawable, static so every page reuses one copy;
	 * updateBackground locks on the current instance while replacing it.
	 */
	private static Bitmap mBackgroundBitmap = null;

	private int mMaxVisibleWidth = 0;
	private int mMaxVisibleHeight = 0;

	/**
	 * Owned copy: setVisibleBounds copies into it rather than keeping the caller's Rect.
	 */
	private Rect mVisibleBounds = new Rect();

	/**
	 * drawingTime of the first frame in the current unbroken run of white pages, or -1 when the
	 * last frame was not white.
	 */
	private long mFirstWhitePageTime = -1;

	/**
	 * Set by drawWhitePage during doDraw and cleared at the end of every draw, so it reports only
	 * on the frame just drawn.
	 */
	private boolean mWhitePageDrawn = false;
	/**
	 * Cleared at the start of draw and set by invalidateSelf; true after a draw means that frame
	 * requested another.
	 */
	private boolean mNeedsRedraw = false;

	public int getMaxVisibleWidth() {
		return mMaxVisibleWidth;
	}

	public void setMaxVisibleWidth(int width) {
		mMaxVisibleWidth = width;
	}

	public int getMaxVisibleHeight() {
		return mMaxVisibleHeight;
	}

	public void setMaxVisibleHeight(int height) {
		mMaxVisibleHeight = height;
	}

	public Rect getVisibleBounds() {
		return mVisibleBounds;
	}

	public void setVisibleBounds(Rect bounds) {
		// Copies before calling the hook, so subclasses receive this page's own Rect.
		mVisibleBounds.set(bounds);
		onVisibleBoundsChange(mVisibleBounds);
	}

	public final boolean needsRedraw() {
		return mNeedsRedraw;
	}

	public abstract boolean getShouldFullScreen();
	public abstract TextAnchor getTextAnchor();
	public abstract PageAnchor getPageAnchor();
	public abstract QzParaInfo getFirstParaInfo();
	public abstract long getPageIndex();

	public abstract void setRenderParams(DocRenderParams renderParams,
			boolean redraw);

	public abstract DocLayoutParams getLayoutParams();

	public abstract DocRenderParams getRenderParams();

	public abstract boolean isReady();

	/**
	 * Waits until this page content is ready to draw.
	 */
	public abstract boolean waitForReady();

	public abstract boolean isDiscarded();

	public abstract void discard();

	/**
	 * Renders one frame; drawingTime drives the 300 ms loading-text delay and the fade animation,
	 * and 0 (as passed by draw(Canvas)) never starts the white-page timer.
	 */
	public final void draw(Canvas canvas, long drawingTime) {
		// Reset before doDraw so that any invalidateSelf during this frame, including the one from
		// drawWhitePage, is seen by the fade branch below.
		mNeedsRedraw = false;

		if (isDiscarded()) {
			return;
		}

		DocRenderParams renderParams = getRenderParams();
		// With mWillNotDraw set nothing is drawn, and the white-page flag and fade state are left
		// untouched.
		if (renderParams.mWillNotDraw) {
			return;
		}

		canvas.save();
		// Subclass drawing and all status positions below are in page-local coordinates, with (0,
		// 0) at the bounds' top-left.
		canvas.translate(getBounds().left, getBounds().top);

		// A zero mStatusColor counts as unset and falls back to mid grey.
		mTextPaint.setColor(renderParams.mStatusColor != 0 ? renderParams.mStatusColor
				: Color.rgb(0x66, 0x66, 0x66));
		mTextPaint.setSubpixelText(true);
		mTextPaint.setAntiAlias(true);

		doDraw(canvas, drawingTime);

		if (mWhitePageDrawn) {
			// A drawingTime of 0 never starts the timer, so snapshot draws made by
			// pendSmoothRender do not count.
			if (mFirstWhitePageTime < 0 && drawingTime > 0) {
				mFirstWhitePageTime = drawingTime;
			}

			// Example: if the first white frame is at 1000 ms, nothing is shown at 1250, and the
			// loading text appears from 1300 onward; the text size is the status height times 1.2,
			// so 20 gives 24.
			if (drawingTime - mFirstWhitePageTime >= 300
					&& renderParams.mLoadingText != null) {
				mTextPaint.setTypeface(mZhTypeface);
				mTextPaint.setTextSize(Math.round(renderParams.mStatusHeight * 1.2));

				ReaderUi.drawTextLine(canvas, renderParams.mLoadingText,
						new RectF(0, 0, getBounds().width(), getBounds()
								.height()), Gravity.CENTER, mTextPaint);
			}
		} else {
			// Any non-white frame restarts the 300 ms wait for the next run of white pages.
			mFirstWhitePageTime = -1;
		}

		// Cleared so the next frame reports white only if doDraw calls drawWhitePage again.
		mWhitePageDrawn = false;

		if (mFadeOutAnim != null) {
			// Once the 500 ms fade has finished, the snapshot is recycled and all fade state is
			// dropped, so pendSmoothRender can start a new fade.
			if (mFadeOutAnim.hasEnded()) {
				mFadeOutBitmap.recycle();
				mFadeOutBitmap = null;
				mFadeOutPaint = null;
				mFadeOutTransformation = null;
				mFadeOutAnim = null;
			} else if (mNeedsRedraw && !mFadeOutAnim.hasStarted()) {
				// While this frame still asked for a redraw and the fade has not begun, the
				// snapshot is drawn at full paint alpha, so the old image stays up and the fade
				// does not run over a placeholder.
				canvas.drawBitmap(mFadeOutBitmap, 0, 0, mFadeOutPaint);
			} else {
				// The fade starts on the first frame that asks for no further redraw, and then
				// continues on every later frame.
				if (!mFadeOutAnim.hasStarted()) {
					mFadeOutAnim.start();
				}

				// Example: 250 ms after the first fade frame of the 500 ms animation, alpha is
				// 0.5, giving a paint alpha of round(127.5) = 128.
				mFadeOutAnim.getTransformation(drawingTime,
						mFadeOutTransformation);

				mFadeOutPaint.setAlpha(Math.round(mFadeOutTransformation
						.getAlpha() * 255));

				canvas.drawBitmap(mFadeOutBitmap, 0, 0, mFadeOutPaint);

				// Requests the next frame so the fade keeps advancing; this also sets
				// mNeedsRedraw.
				invalidateSelf();
			}
		}

		canvas.restore();
	}

	@Override
	public final void draw(Canvas canvas) {
		draw(canvas, 0);
	}

	@Override
	public int getOpacity() {
		// Reported opaque whatever the content; alpha and color filter requests are ignored below.
		return PixelFormat.OPAQUE;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public void invalidateSelf() {
		super.invalidateSelf();
		// Lets draw tell whether the frame in progress asked for another one; see the fade branch
		// in draw.
		mNeedsRedraw = true;
	}

	public abstract void freeCache();

	/**
	 * Hook called after the visible bounds are copied; the base class does nothing here.
	 */
	protected void onVisibleBoundsChange(Rect visibleBounds) {
	}

	/**
	 * Fade-out state: pendSmoothRender sets all four together, and draw clears them together when
	 * the animation ends.
	 */
	private AlphaAnimation mFadeOutAnim = null;
	private Bitmap mFadeOutBitmap = null;
	private Paint mFadeOutPaint = null;
	private Transformation mFadeOutTransformation = null;

	/**
	 * Snapshots the page as it is drawn now, then fades that snapshot out over later frames; it
	 * does nothing while a fade is already pending.
	 */
	protected void pendSmoothRender() {
		if (mFadeOutAnim != null) {
			return;
		}

		Bitmap bitmap = null;

		try {
			bitmap = BitmapUtils.createBitmap(getBounds().width(), getBounds()
					.height(), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			// Cancels the translate in draw so the snapshot lands at the bitmap origin; draw runs
			// with mFadeOutAnim still null, so the snapshot holds no fade overlay.
			canvas.translate(-getBounds().left, -getBounds().top);
			draw(canvas);
		} catch (Throwable e) {
			if (bitmap != null) {
				bitmap.recycle();
			}
			bitmap = null;
		}

		if (bitmap != null) {
			mFadeOutBitmap = bitmap;
			mFadeOutTransformation = new Transformation();
			mFadeOutPaint = new Paint();
			mFadeOutAnim = new AlphaAnimation(1, 0);
			mFadeOutAnim.setDuration(500);
			// The start time is fixed by the first getTransformation call in draw, after start()
			// there.
			mFadeOutAnim.initialize(0, 0, 0, 0);
		}
	}

	public abstract QzeFootnoteInfo hitTestFootnote(Point point);
	
	public abstract Hyperlink hitTestHyperlink(Point point);

	public abstract QzVideoInfo getMedia(int index);

	public abstract int getMediaCount();

	public abstract Rect getMediaBounds(int index);

	public abstract int hitTestMedia(Point point);

	public abstract QzMusic hitTestAudioByPoint(Point point);
	
	public abstract QzeExternLinkInfo getWebCommpont(int index);

	public abstract int getWebCommpontCount();

	public abstract GifImage getBgGifImage(int index);

	public abstract int getBgGifImageCount();

	public abstract Rect getBgGifImageBounds(int index);

	public abstract Picture getLinkPicture(Hyperlink hyperlink);

	public abstract Rect getLinkPictureRect(Hyperlink hyperlink);

	public abstract QzStream prepareMediaStream(String id);

	public abstract byte[] prepareByteResource(String id);

	public abstract Point page2drawable(Point point);

	public abstract Rect page2drawable(Rect rect);

	public abstract Point drawable2page(Point point);

	public abstract Rect drawable2page(Rect rect);

	public abstract Point getTextStartPoint(TextAnchor textAnchor);

	public abstract Point getTextEndPoint(TextAnchor textAnchor);

	public abstract Rect getTextBounds(TextAnchor textAnchor);
	
	public abstract String getOriginalTextContent(TextAnchor textAnchor);
	
	public abstract String getOriginalTextContent();
	
	public abstract String getTextContent(TextAnchor textAnchor);
	
	public abstract String getTextContent();

	public abstract PointAnchor getLinkAnchor(int type, String protocolCode, String naviToUrl, QzFlowPosition flowPosition);

	public abstract TextAnchor hitTestText(Point point);

	public abstract TextAnchor hitTestText(Point startPoint, Point endPoint);

	public abstract Rect[] getTextRects(TextAnchor textAnchor);

	public abstract Rect getStuffingBounds();

	public abstract GifImage getGifImage(int index);

	public abstract int getGifImageCount();

	public abstract Rect getGifImageBounds(int index);

	public abstract int hitTestGifImage(Point pointAt);

	public abstract Gallery getSequence(int index);

	public abstract int getSequenceCount();

	public abstract Rect getSequenceBounds(int index);

	public abstract PreformattedText getPreformattedText(int index);

	public abstract int getPreformattedTextCount();

	public abstract Rect getPreformattedTextBounds(int index);

	public abstract int hitTestPreformattedText(Point point);

	public abstract ParaAudio getParaAudio(int index);

	public abstract int getParaAudioCount();

	public abstract Gallery getGallery(int index);

	public abstract int getGalleryCount();

	public abstract Rect getGalleryBounds(int index);

	public abstract int hitTestGallery(Point point);

	public abstract int hitTestGallery(TextAnchor textAnchor);

	public abstract Illustration getIllustration(int index);

	public abstract int getIllustrationCount();

	public abstract Rect getIllustrationBounds(int index);

	public abstract Poster getPoster(int index);

	public abstract int getPosterCount();

	public abstract Rect getPosterBounds(int index);

	public abstract int hitTestPoster(Point point);

	public abstract Bitmap hitTestCodeBlock(Point pointAt);

	public abstract Rect getCodeBlockBounds(int index);

	public abstract int getCodeBlockCount();

	public abstract Rect getFootnoteBounds(int index);

	public abstract int getFootnoteCount();

	public abstract Footnote getFootnote(int index);

	public abstract Rect getComicFrameBounds(int index);

	public abstract int getComicFrameCount();

	public abstract int getComicFrameIndexInThread(int index);

	public abstract Rect getEmptyBounds();

	public abstract int hitTestIllustration(Point point);

	public abstract int hitTestActiveIllustration(Point point);

	/**
	 * Subclass rendering into the already translated canvas; it may call drawWhitePage, which
	 * marks the frame as white for the loading text.
	 */
	protected abstract void doDraw(Canvas canvas, long drawingTime);

	protected abstract void discardPageCache();

	/**
	 * Fills the full page size from the layout params with the render background drawable, or with
	 * plain white; it marks the frame as white and requests another frame.
	 */
	protected void drawWhitePage(Canvas canvas) {
		// Main-thread check, enforced only when assertions are enabled.
		assert checkAccess();

		int pageWidth = getLayoutParams().mPageWidth;
		int pageHeight = getLayoutParams().mPageHeight;
		Drawable backgroundDrawable = getRenderParams().mBackgroundDrawable;

		if (backgroundDrawable != null) {
			backgroundDrawable.setBounds(0, 0, pageWidth, pageHeight);
			backgroundDrawable.draw(canvas);
		} else {
			canvas.drawColor(Color.WHITE);
		}

		mWhitePageDrawn = true;

		invalidateSelf();
	}

	protected Bitmap getBackgroundBitmap() {
		return mBackgroundBitmap;
	}

	/**
	 * Rebuilds the shared background when the render drawable changed by identity, or the bitmap
	 * is missing or not page-sized, and returns whether it rebuilt. Example: a 1080x1920 bitmap
	 * with page params now at 1080x1800 triggers a rebuild.
	 */
	protected boolean updateBackground() {
		assert checkAccess();

		boolean backgroundUpdated = false;

		int pageWidth = getLayoutParams().mPageWidth;
		int pageHeight = getLayoutParams().mPageHeight;
		Drawable backgroundDrawable = getRenderParams().mBackgroundDrawable;

		if (mBackgroundDrawable != backgroundDrawable
				|| mBackgroundBitmap == null
				|| mBackgroundBitmap.getWidth() != pageWidth
				|| mBackgroundBitmap.getHeight() != pageHeight) {

			if (mBackgroundBitmap != null) {
				// Holds the old bitmap's lock while it is recycled and replaced; rebuildBackground
				// asserts that this lock is held.
				synchronized (mBackgroundBitmap) {
					rebuildBackground();
				}
			} else {
				rebuildBackground();
			}

			backgroundUpdated = true;
		}

		return backgroundUpdated;
	}

	/**
	 * Recycles any old bitmap first; with no render drawable both statics stay null, so the next
	 * updateBackground takes the rebuild branch again.
	 */
	protected void rebuildBackground() {
		assert mBackgroundBitmap == null
				|| Thread.holdsLock(mBackgroundBitmap);
		if (mBackgroundBitmap != null) {
			mBackgroundBitmap.recycle();
			mBackgroundBitmap = null;
		}

		mBackgroundDrawable = null;

		int pageWidth = getLayoutParams().mPageWidth;
		int pageHeight = getLayoutParams().mPageHeight;
		Drawable backgroundDrawable = getRenderParams().mBackgroundDrawable;

		if (backgroundDrawable != null) {
			Bitmap bkBitmap = BitmapUtils.createBitmap(pageWidth, pageHeight,
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bkBitmap);
			backgroundDrawable.setBounds(0, 0, pageWidth, pageHeight);
			backgroundDrawable.draw(canvas);

			mBackgroundDrawable = backgroundDrawable;
			mBackgroundBitmap = bkBitmap;
		}
	}

	/**
	 * Shared status-text paint: draw resets its color and antialias flags every frame, while
	 * typeface and size changes last until they are set again.
	 */
	protected final Paint mTextPaint = new Paint();
	protected final Typeface mNumTypeface = ReaderEnv.get()
			.getAppNumFontFace();
	protected final Typeface mZhTypeface = ReaderEnv.get()
			.getAppZhFontFace();

	/**
	 * Limits the text to the full width between the left and right outer padding.
	 */
	protected void drawTopStatus(Canvas canvas, String text, int align,
			Paint textPaint) {

		DocLayoutParams layoutParams = getLayoutParams();
		int maxWidth = getBounds().width() - layoutParams.mPageOuterPadding.left
				- layoutParams.mPageOuterPadding.right;
		drawTopStatus(canvas, text, align, maxWidth, textPaint);
	}

	/**
	 * Draws a single line, bottom-aligned in the top padding band and clamped inside the
	 * horizontal padding. Example: width 1080, paddings 60 and 60, maxWidth 400: LEFT gives x 60
	 * to 460, and any other align gives 620 to 1020.
	 */
	protected void drawTopStatus(Canvas canvas, String text, int align,
			int maxWidth, Paint textPaint) {
		DocLayoutParams layoutParams = getLayoutParams();

		// Pooled rect, released below after drawing.
		RectF dst = UiUtils.tempRectFs.acquire();
		if (align == Gravity.LEFT) {
			dst.set(layoutParams.mPageOuterPadding.left, 0, Math.min(getBounds().width()
					- layoutParams.mPageOuterPadding.right, layoutParams.mPageOuterPadding.left + maxWidth),
					layoutParams.mPageOuterPadding.top);
		} else {
			dst.set(Math.max(getBounds().width()
					- layoutParams.mPageOuterPadding.right - maxWidth,
					layoutParams.mPageOuterPadding.left), 0,
					getBounds().width() - layoutParams.mPageOuterPadding.right,
					layoutParams.mPageOuterPadding.top);
		}

		ReaderUi.drawTextLine(canvas, text, dst, Gravity.BOTTOM | align, textPaint);

		UiUtils.tempRectFs.release(dst);
	}

	/**
	 * Draws a single line, top-aligned in the bottom padding band between the side paddings.
	 */
	protected void drawBottomStatus(Canvas canvas, String text, int align,
			Paint textPaint) {
		DocLayoutParams layoutParams = getLayoutParams();

		RectF dst = new RectF(layoutParams.mPageOuterPadding.left,
				getBounds().height() - layoutParams.mPageOuterPadding.bottom,
				getBounds().width() - layoutParams.mPageOuterPadding.right,
				getBounds().height());

		ReaderUi.drawTextLine(canvas, text, dst, Gravity.TOP | align,
				textPaint);
	}

	/**
	 * Same band as drawBottomStatus, but starting 2 pixels lower.
	 */
	protected void drawBottomNumStatus(Canvas canvas, String text, int align,
			Paint textPaint) {
		DocLayoutParams layoutParams = getLayoutParams();

		RectF dst = new RectF(layoutParams.mPageOuterPadding.left,
				getBounds().height() - layoutParams.mPageOuterPadding.bottom
						+ 2,
				getBounds().width() - layoutParams.mPageOuterPadding.right,
				getBounds().height());

		ReaderUi.drawTextLine(canvas, text, dst, Gravity.TOP | align,
				textPaint);
	}

	protected void post(Runnable r) {
		mHandler.post(r);
	}

	protected void postDelayed(Runnable r, int delay) {
		mHandler.postDelayed(r, delay);
	}

	/**
	 * True only on the main looper's thread; the drawing asserts rely on it.
	 */
	protected boolean checkAccess() {
		return (Thread.currentThread() == (Looper.getMainLooper().getThread()));
	}

}
