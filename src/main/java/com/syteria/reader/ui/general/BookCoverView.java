/*
 * Shows a book cover as a frame holding two stacked children: a picture view for the cover image
 * and a text view for the book name. The URI and name setters reset the cover source to NONE and
 * request layout. The next onMeasure then calls nextCoverSource, which tries the local cover, the
 * online cover, the book file and the book name in that order. A failed picture load comes back
 * through onPicError and moves on to the next source. draw paints children first, then overlays:
 * the mask color, the download progress drawable and the pressed or selected foreground.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syteria.reader.ReaderEnv;
import com.syteria.reader.common.bitmap.BitmapUtils;
import com.syteria.reader.domain.bookshelf.Book;
import com.syteria.reader.domain.bookshelf.BookContent;
import com.syteria.reader.domain.bookshelf.BookType;
import com.syteria.readercore.R;

import java.io.File;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookCoverView extends FrameLayout implements PicViewListener
{
	public enum CoverFrameStatus
	{
		NORMAL, TRIAL, LIMIT_FREE, DISCOUNT, SERIALIZE, FREE,
	}

	public enum CoverFrameStyle
	{
		LIST, GRID, RECETNTLY, NONE,
	}

	public enum CoverFrameFormat
	{
		NORMAL, COMIC, PDF, AUDIO,
	}

	private String mBookUri = null;
	private String mBookName = null;
	private String mCoverUri = null;
	private String mOriginalOnlineCoverUri = null;
	private String mOnlineCoverUri = null;
	private CoverFrameFormat mCoverFrameFormat = CoverFrameFormat.NORMAL;
	private CoverFrameStyle mCoverFrameStyle = CoverFrameStyle.NONE;
	private CoverFrameStatus mCoverFrameStatus = CoverFrameStatus.NORMAL;

	private final PicView mCoverView;

	private final TextView mDefaultCoverView;

	/**
	 * Order matters: nextCoverSource walks these by ordinal. NONE means the search has not
	 * started, and BOOK_NAME, the last, always succeeds.
	 */
	private enum CoverSource
	{
		NONE, COVER, ONLINE_COVER, BOOK, BOOK_NAME,
	}

	private CoverSource mCoverSource = CoverSource.NONE;

	private Drawable mDefaultForegroundDrawable;

	private Drawable mPredefinedDefaultForegroundDrawable;

	/**
	 * Height is derived from cover width in onMeasure; for example, 300 px wide gives round(399.0)
	 * = 399 px tall.
	 */
	private final float mAspectRatio = 1.33f;

	/**
	 * A value of 0 means fully transparent; draw skips the mask entirely then.
	 */
	private int mMaskColor = 0x00000000;

	private ScheduleDrawable mScheduleDrawable;
	/**
	 * Chosen once per view from the environment: "!m" when forHd() is true, else "!e". It is
	 * appended by cutOnlineCoverUri.
	 */
	private final String mOnlineCoverUriSuffix;

	public BookCoverView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Only android:background is requested, so index 0 refers to it; the shadow default
		// applies only when the layout sets no background.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.background });

		if (!a.hasValue(0))
		{
			Drawable background = getResources().getDrawable(R.drawable.general__shared__cover_shadow);
			// 20% opacity: (int) (255 * 0.2) = 51.
			background.setAlpha((int) (255 * 0.2));
			setBackgroundDrawable(background);
		}

		// The TypedArray must be recycled after reading and is not used past this point.
		a.recycle();

		mCoverView = new PicView(context);
		mCoverView.setPicStretch(PicStretch.SCALE_FILL);
		mCoverView.setPicListener(this);
		mCoverView.setPicDecoder(new PicViewDecoder()
		{
			@Override
			public Bitmap decodePic(final String picUri, final InputStream picStream)
			{
				Bitmap bitmap = null;
				BitmapFactory.Options options = new BitmapFactory.Options();
				boolean needScale = false;

				// The URI is reduced to its path, so a "file:" URI maps to a local file.
				File file = new File(Uri.parse(picUri).getPath());
				if (!file.exists())
				{
					needScale = false;
					bitmap = null;
				}
				else
				{
					file.getName().toLowerCase().endsWith("epub");
				}

				// Keeps the aspect ratio at a width of 300: a 600x800 bitmap gives rate 0.5 and
				// becomes 300x400, and the larger source is recycled.
				if (needScale && bitmap.getWidth() > 300)
				{
					float rate = (float) 300 / bitmap.getWidth();
					Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 300, Math.round(rate * bitmap.getHeight()), false);
					bitmap.recycle();
					bitmap = scaledBitmap;
				}

				return bitmap;
			}

			// Paints the drawable resId stretched over a bitmap sized to the grid cover dimensions
			// and returns that bitmap.
			private Bitmap createDefaultCover(final int resId, final String bookName, final Bitmap.Config config)
			{
				int width = (int) getResources().getDimension(R.dimen.general__shared__cover_grid_width);
				int height = (int) getResources().getDimension(R.dimen.general__shared__cover_grid_height);

				Bitmap bitmap = BitmapUtils.createBitmap(width, height, config);
				Canvas canvas = new Canvas(bitmap);

				Drawable d = getResources().getDrawable(resId);
				d.setBounds(0, 0, width, height);
				d.draw(canvas);

				int fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, getResources().getDisplayMetrics());

				int left = Math.round(width * 0.1f);
				int top = Math.round(height * 0.25f);

				return bitmap;
			}
		});

		// Text fallback cover showing the book name in at most two lines; it is visible only when
		// the BOOK_NAME source is chosen.
		mDefaultCoverView = new TextView(context, null);
		mDefaultCoverView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		mDefaultCoverView.setTextColor(Color.WHITE);
		mDefaultCoverView.setMaxLines(2);
		mDefaultCoverView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		mDefaultCoverView.setBackgroundColor(Color.TRANSPARENT);

		// Both children fill the frame; the text view is added second, so it draws above the
		// picture.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		addView(mCoverView, layoutParams);
		addView(mDefaultCoverView, layoutParams);

		mOnlineCoverUriSuffix = ReaderEnv.get().forHd() ? "!m" : "!e";

		setDefaultCoverForeground();
		setWillNotDraw(false);
		// Lets a child's pressed state reach this view, so drawableStateChanged can update the
		// foreground.
		setAddStatesFromChildren(true);
	}

	public void setBookUri(final String bookUri)
	{
		// Any change restarts the source search on the next measure and restores the predefined
		// foreground.
		if (mBookUri != bookUri)
		{
			mBookUri = bookUri;
			mCoverSource = CoverSource.NONE;
			setDefaultCoverForeground();
			requestLayout();
		}
	}

	public void setBookName(final String bookName)
	{
		if (mBookName != bookName)
		{
			mBookName = bookName;
			mDefaultCoverView.setText(mBookName);
			mCoverSource = CoverSource.NONE;
			requestLayout();
		}
	}

	public void setCoverBackgroundResource(final int resId)
	{
		mCoverView.setDefaultPic(resId);
	}

	/**
	 * A null drawable is ignored. Any later setDefaultCoverForeground call, such as from setCover
	 * or a URI setter, replaces the value set here.
	 */
	public void setCoverForegroundDrawable(final Drawable drawable)
	{
		if (drawable != null)
		{
			mDefaultForegroundDrawable = drawable;
		}
	}

	public void setCoverUri(final String coverUri)
	{
		if (mCoverUri != coverUri)
		{
			mCoverUri = coverUri;
			mCoverSource = CoverSource.NONE;
			setDefaultCoverForeground();
			requestLayout();
		}
	}

	/**
	 * The working copy mOnlineCoverUri is what nextCoverSource loads; the original is kept only
	 * for this change check.
	 */
	public void setOnlineCoverUri(final String onlineCoverUri)
	{
		if (mOriginalOnlineCoverUri != onlineCoverUri)
		{
			mOriginalOnlineCoverUri = onlineCoverUri;
			mOnlineCoverUri = onlineCoverUri;
			mCoverSource = CoverSource.NONE;

			setDefaultCoverForeground();
			requestLayout();
		}
	}

	/**
	 * The cover frame style is ignored; only the default foreground is reset.
	 * @param style Don't care about what style it is.
	 */
	public void setCoverFrameStyle(final CoverFrameStyle style)
	{
		setDefaultCoverForeground();
	}

	public void setCoverFrameStatus(final CoverFrameStatus status)
	{
		if (mCoverFrameStatus != status)
		{
			mCoverFrameStatus = status;
		}
	}

	public void setCoverFrameFormat(final CoverFrameFormat format)
	{
		if (mCoverFrameFormat != format)
		{
			mCoverFrameFormat = format;
		}
	}

	public void setMaskColor(final int color)
	{
		mMaskColor = color;
	}

	/**
	 * Creates the progress drawable on first use. While the rate is available the cover is dimmed
	 * with half-transparent black (alpha 128); otherwise the mask is cleared. It then invalidates
	 * to repaint.
	 */
	public void setDownloadSchedule(final float rate, final boolean pause)
	{
		if (mScheduleDrawable == null)
		{
			mScheduleDrawable = new ScheduleDrawable(getContext());
		}

		if (mScheduleDrawable.isAvailableRate(rate))
		{
			mMaskColor = Color.argb(128, 0, 0, 0);
		}
		else
		{
			mMaskColor = 0x00000000;
		}

		mScheduleDrawable.setRate(rate, pause);

		invalidate();
	}

	/**
	 * URIs are set first so the source is reset before the name and frame state are set. A book
	 * with no path gets a null book URI, so the BOOK source is skipped. The local cover path is
	 * turned into a URI, e.g. "/data/c.jpg" becomes "file:/data/c.jpg".
	 */
	public void setCover(final Book book)
	{
		if (book.getBookPath() != null)
		{
			setBookUri(book.getBookUri());
		}
		else
		{
			setBookUri(null);
		}

		final File coverFile = new File(book.getLocalCoverFilepath());
		setCoverUri("file:" + coverFile.getPath());
		setOnlineCoverUri(book.getOnlineCoverUri());
		switchCoverView(false);

		setCoverFrameStatus(book);
		setCoverFrameFormat(book);
		setBookName(book.getItemName());

		setDefaultCoverForeground();

		mDefaultCoverView.setBackgroundResource(getDefaultCoverResourceId(book));
		setCoverBackgroundResource(R.drawable.general__book_cover_view__mibenex_cover);
	}

	public void setDefaultCoverTitleColor(final int color)
	{
		mDefaultCoverView.setTextColor(color);
	}

	public void setDefaultCoverTitleSize(final float size)
	{
		mDefaultCoverView.setTextSize(size);
	}

	public void setDefaultCover(final int resId)
	{
		mDefaultCoverView.setBackgroundResource(resId);
	}

	public void setDefaultCoverColr(final int color)
	{
		mDefaultCoverView.setBackgroundColor(color);
	}

	public final boolean needsRedraw()
	{
		return false;
	}

	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		// Passes this view's drawable state (including states from children) to the foreground, so
		// a pressed or selected state switches it to its overlay color.
		mDefaultForegroundDrawable.setState(getDrawableState());
		invalidate();
	}

	@Override
	public void onPicError(final PicView view)
	{
		// A load failure does not retry the same source; the search continues from the current
		// one.
		nextCoverSource();
	}

	@Override
	public void draw(final Canvas canvas)
	{
		// Children are drawn by super first, so every overlay below paints on top of the cover and
		// the title.
		super.draw(canvas);

		final Drawable viewFormatDrawable = getCoverViewFormatDrawable();
		if (viewFormatDrawable != null)
		{
			final Rect frameFormatDrawableRect = new Rect(0, 0, viewFormatDrawable.getIntrinsicWidth(),
					viewFormatDrawable.getIntrinsicHeight());
			canvas.save();
			// Pins the format badge near the bottom-right: cover right 200, bottom 270 and a 40x20
			// drawable give a translation of (166, 240).
			canvas.translate(mCoverView.getRight() - frameFormatDrawableRect.width() + 6, mCoverView.getBottom()
					- Math.round(1.5 * frameFormatDrawableRect.height()));
			viewFormatDrawable.setBounds(frameFormatDrawableRect);
			viewFormatDrawable.draw(canvas);
			canvas.restore();
		}

		final Drawable viewStatusDrawable = getCoverViewStatusDrawable();
		if (viewStatusDrawable != null)
		{
			final Rect frameStatusDrawableRect = new Rect(mCoverView.getLeft(), mCoverView.getTop(), mCoverView.getRight(),
					mCoverView.getBottom());
			canvas.save();

			final int iw = viewStatusDrawable.getIntrinsicWidth(), ih = viewStatusDrawable.getIntrinsicHeight();

			// A badge larger than half the view is drawn as a square of half the smaller side. For
			// a 200x266 view, size = min(100, 133) = 100. Either way it sits at the top-right,
			// raised 1 px and pushed 1 px right.
			if (iw > getWidth() / 2 || ih > getHeight() / 2)
			{
				final int size = Math.min(getWidth() / 2, getHeight() / 2);
				frameStatusDrawableRect.top--;

				frameStatusDrawableRect.left = (frameStatusDrawableRect.right - size) + 1;
				frameStatusDrawableRect.bottom = frameStatusDrawableRect.top + size;
			}
			else
			{
				frameStatusDrawableRect.top--;

				frameStatusDrawableRect.left = (frameStatusDrawableRect.right - iw) + 1;
				frameStatusDrawableRect.bottom = frameStatusDrawableRect.top + ih;
			}

			viewStatusDrawable.setBounds(frameStatusDrawableRect);
			viewStatusDrawable.draw(canvas);
			canvas.restore();
		}

		if (mMaskColor != 0x00000000)
		{
			canvas.save();
			final Rect coverRect = new Rect();
			coverRect.left = getPaddingLeft();
			coverRect.top = getPaddingTop();
			coverRect.right = getWidth() - getPaddingRight();
			coverRect.bottom = getHeight() - getPaddingBottom();
			// The mask is clipped to the padded content area, so the background shadow stays
			// undimmed.
			canvas.clipRect(coverRect);
			canvas.drawColor(mMaskColor);
			canvas.restore();
		}

		if (mScheduleDrawable != null)
		{
			final Rect coverRect = new Rect(mCoverView.getLeft(), mCoverView.getTop(), mCoverView.getRight(),
					mCoverView.getBottom());

			// Progress drawable centered on the cover at half its width and height: a 200x266
			// cover gives a 100x132 box (66 px from center each way).
			final Rect r = new Rect(coverRect.centerX() - coverRect.width() / 4, coverRect.centerY() - coverRect.height() / 4,
					coverRect.centerX() + coverRect.width() / 4, coverRect.centerY() + coverRect.height() / 4);

			mScheduleDrawable.setBounds(r);
			mScheduleDrawable.draw(canvas);
		}

		// Drawn only when enabled, translated by padding and clipped to the picture view's size.
		if (mDefaultForegroundDrawable != null && isEnabled())
		{
			Rect coverRect = new Rect(0, 0, mCoverView.getWidth(), mCoverView.getHeight());

			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop());
			canvas.clipRect(coverRect);
			mDefaultForegroundDrawable.setBounds(coverRect);
			mDefaultForegroundDrawable.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		// Only the width from the spec is used; height follows the aspect ratio. Width 320 with 10
		// px background padding per side gives cover 300 and height 399 + 20 = 419.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		Rect rect = getBackgroundPadding();
		int coverWidth = width - rect.left - rect.right;
		int height = Math.round(coverWidth * mAspectRatio) + rect.top + rect.bottom;

		int widthSize = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int heightSize = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

		// With a zero size, one measure pass runs first so the padding below uses the measured
		// size instead of zero.
		if (width == 0 || height == 0)
		{
			super.onMeasure(widthSize, heightSize);

			width = getMeasuredWidth();
			height = getMeasuredHeight();
		}

		// The title sits 15% in from each side and 20% down: width 320 and height 419 give 48 and
		// 83 px.
		mDefaultCoverView.setPadding((int) (width * 0.15), (int) (height * 0.2), (int) (width * 0.15), 0);

		// Runs before the final measure pass, so a visibility change made by the chosen source is
		// included in it.
		if (mCoverSource == CoverSource.NONE)
		{
			nextCoverSource();
		}

		super.onMeasure(widthSize, heightSize);
	}

	public View getCoverView()
	{
		return mCoverView;
	}

	protected View getDefaultCoverView()
	{
		return mDefaultCoverView;
	}

	/**
	 * A null book leaves the current status unchanged.
	 */
	private void setCoverFrameStatus(final Book book)
	{
		if (book != null)
		{
			final BookType bookType = book.getBookType();

			if (bookType == BookType.SERIAL)
			{
				setCoverFrameStatus(CoverFrameStatus.SERIALIZE);
			}
			else if (bookType == BookType.TRIAL)
			{
				setCoverFrameStatus(CoverFrameStatus.TRIAL);
			}
			else
			{
				setCoverFrameStatus(CoverFrameStatus.NORMAL);
			}
		}
	}

	private void setCoverFrameFormat(final Book book)
	{
		if (book.getBookContent() == BookContent.COMICS)
		{
			setCoverFrameFormat(CoverFrameFormat.COMIC);
		}
		else if (book.getBookContent() == BookContent.PDF)
		{
			setCoverFrameFormat(CoverFrameFormat.PDF);
		}
		else if (book.getBookContent() == BookContent.AUDIOBOOK)
		{
			setCoverFrameFormat(CoverFrameFormat.AUDIO);
		}
		else
		{
			setCoverFrameFormat(CoverFrameFormat.NORMAL);
		}
	}

	private void nextCoverSource()
	{
		// Clears the save target so a target set for an earlier source does not carry over to the
		// next load.
		mCoverView.setSavePicAs(null);

		// try the following sources in order until one of them is usable
		for (int source = mCoverSource.ordinal() + 1; source < CoverSource.values().length; source++)
		{
			mCoverSource = CoverSource.values()[source];

			if (mCoverSource == CoverSource.COVER)
			{
				if (!TextUtils.isEmpty(mCoverUri))
				{
					switchCoverView(false);
					mCoverView.setPicUri(mCoverUri);
				}
				else
				{
					continue;
				}
			}
			else if (mCoverSource == CoverSource.ONLINE_COVER)
			{
				if (!TextUtils.isEmpty(mOnlineCoverUri))
				{
					switchCoverView(false);
					mCoverView.setPicUri(mOnlineCoverUri);
					if (!TextUtils.isEmpty(mCoverUri))
					{
						// An online cover loaded here is saved to the local cover path when one is
						// set.
						mCoverView.setSavePicAs(new File(Uri.parse(mCoverUri).getPath()));
					}
				}
				else
				{
					continue;
				}
			}
			else if (mCoverSource == CoverSource.BOOK)
			{
				if (!TextUtils.isEmpty(mBookUri))
				{
					switchCoverView(false);
					if (!TextUtils.isEmpty(mBookName))
					{
						mCoverView.setPicUri(mBookUri);
					}
					else
					{
						// The book file is used only when a name is also known; otherwise the
						// search moves to BOOK_NAME.
						continue;
					}
					// The book's own cover is saved locally only when there is no online cover to
					// save instead.
					if (!TextUtils.isEmpty(mCoverUri) && TextUtils.isEmpty(mOnlineCoverUri))
					{
						mCoverView.setSavePicAs(new File(Uri.parse(mCoverUri).getPath()));
					}
				}
				else
				{
					continue;
				}
			}
			else if (mCoverSource == CoverSource.BOOK_NAME)
			{
				switchCoverView(true);
			}
			else
			{
				assert (false);
			}

			// Stops at the first source that was started; skipped sources reach the next iteration
			// through continue.
			break;
		}

		invalidate();
	}

	/**
	 * INVISIBLE keeps the text view's layout space. The checks skip setVisibility calls that would
	 * change nothing.
	 */
	private void switchCoverView(final boolean textCover)
	{
		if (textCover)
		{
			if (mDefaultCoverView.getVisibility() != View.VISIBLE)
			{
				mDefaultCoverView.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (mDefaultCoverView.getVisibility() == View.VISIBLE)
			{
				mDefaultCoverView.setVisibility(View.INVISIBLE);
			}
		}
	}

	private int getDefaultCoverResourceId(final Book book)
	{
		return R.drawable.general__shared__epub;
	}

	private Drawable getCoverViewStatusDrawable()
	{
		return null;
	}

	private Drawable getCoverViewFormatDrawable()
	{
		return null;
	}

	/**
	 * Builds the state drawable once and reuses it. The empty state set is added last because a
	 * StateListDrawable picks the first matching entry, so pressed or selected wins over the
	 * transparent default.
	 */
	@SuppressWarnings("deprecation")
	private void setDefaultCoverForeground()
	{
		if (mPredefinedDefaultForegroundDrawable == null)
		{
			StateListDrawable stateDrawable = new StateListDrawable();
			final ColorDrawable colorDrawable = new ColorDrawable(getContext().getResources().getColor(
					R.color.general__shared__00000066));
			stateDrawable.addState(new int[] { android.R.attr.state_pressed }, colorDrawable);
			stateDrawable.addState(new int[] { android.R.attr.state_selected }, colorDrawable);
			stateDrawable.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
			mPredefinedDefaultForegroundDrawable = stateDrawable;
		}
		mDefaultForegroundDrawable = mPredefinedDefaultForegroundDrawable;
	}

	/**
	 * Drops from the end as many characters as the first "!" match has, then appends the suffix.
	 * For example, "c.jpg!s" becomes "c.jpg!m" on HD. With no match the suffix is simply appended,
	 * and empty or null input is returned unchanged.
	 */
	private String cutOnlineCoverUri(final String onlineCoverUri)
	{
		if (!TextUtils.isEmpty(onlineCoverUri))
		{
			Pattern pat = Pattern.compile("!.{1,2}");
			Matcher m = pat.matcher(onlineCoverUri);

			if (m.find())
				return onlineCoverUri.substring(0, onlineCoverUri.length() - m.group(0).length()) + mOnlineCoverUriSuffix;
			else
				return onlineCoverUri + mOnlineCoverUriSuffix;
		}
		else
		{
			return onlineCoverUri;
		}
	}

	/**
	 * Returns an all-zero rect when there is no background, so measurement then uses the full
	 * width as cover width.
	 */
	private Rect getBackgroundPadding()
	{
		final Rect rect = new Rect();

		final Drawable bgDrawable = getBackground();
		if (bgDrawable != null)
		{
			bgDrawable.getPadding(rect);
		}

		return rect;
	}
}
