/*
 * Scatters keywords as clickable labels over fixed-height rows that fill the view, each with a
 * random size, colour pair and horizontal offset. show() does nothing until the view has a size
 * and keywords and colours are set. It then builds the rows, places words in random order into the
 * row with the most free width, nudges rows and labels for looks, and re-adds the labels as
 * children at their computed margins. onMeasure calls show() again whenever the measured size
 * changes, so setting data before the first layout is enough.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syteria.util.PublicFunc;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class TagCloud extends FrameLayout {

	public static final int TEXT_SIZE_MAX = 25;
	public static final int TEXT_SIZE_MIN = 15;

	/**
	 * Static, so every instance shares these values and each constructor overwrites them.
	 */
	public static int HORIZONTAL_SPACE_MIN;
	public static int VERTICAL_SPACE_MIN;
	public static int LINE_HEIGHT_MIN;
	public TagCloudListener mListener;

	private List<String> mWords;

	private int mHeight;
	private int mWidth;
	private List<LineSlot> mLineSlots;
	private Random mRandom = new Random();

	private List<Integer> mColors = new ArrayList<Integer>();
	private List<Integer> mShadowColors = new ArrayList<Integer>();

	/**
	 * Cap on placed labels; 0 means unset, and setKeyword then fills in the list size.
	 */
	private int mShowMaxCout;

	public interface TagCloudListener {
		void onTagClicked(int index, String keyword);
	}

	/**
	 * One row: mTop and mLeft offset its labels, and mUsedWidth grows by label width plus spacing
	 * as labels are placed.
	 */
	private class LineSlot {
		int mTop;
		int mLeft;

		int mWidth;
		int mUsedWidth;

		List<TagView> mTags;

		public int getUnUsedWith() {
			return mWidth - mUsedWidth;
		}
	}

	public TagCloud(Context context) {
		this(context, null);
	}

	public TagCloud(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Row height is a fixed 50 with no density conversion, while the spacing is 10 dp.
		LINE_HEIGHT_MIN = Math.round(50);
		VERTICAL_SPACE_MIN = PublicFunc.dip2px(context, 10);
		HORIZONTAL_SPACE_MIN = VERTICAL_SPACE_MIN;
	}

	public void setKeyword(List<String> keywords) {
		this.mWords = keywords;
		if (mWords != null && !mWords.isEmpty()) {
			// Once a cap is set it is kept, so a later, longer list is still cut to the earlier
			// count unless setShowMaxCount changes it.
			mShowMaxCout = mShowMaxCout == 0 ? mWords.size() : mShowMaxCout;
		}
	}

	public void setShowMaxCount(int maxCount) {
		mShowMaxCout = maxCount;
	}

	/**
	 * 设置标签的文本颜色和阴影颜色
	 */
	public void addTextColor(int textColor, int shadowColor) {
		// Colour and shadow go in at the same index so getDkTag can pick them as a pair; a shadow
		// colour of 0 means no shadow.
		mColors.add(textColor);
		mShadowColors.add(shadowColor);
	}

	/**
	 * 设置标签的事件监听回调
	 */
	public void setTagCloudListener(TagCloudListener listener) {
		mListener = listener;
	}

	/**
	 * 布局标签云
	 */
	public void show() {
		if (isReady()) {
			initLineSlots();
			layoutTags();
			attach2Screen();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int tempw = getMeasuredWidth();
		int temph = getMeasuredHeight();
		// Only a size change triggers a rebuild, so re-measures at the same size keep the same
		// random layout.
		if (mWidth != tempw || mHeight != temph) {
			mWidth = tempw;
			mHeight = temph;
			show();
		}
	}

	private void layoutTags() {
		// 高度不足一行时没有可摆放的区域
		if (mLineSlots.isEmpty()) {
			return;
		}

		int layoutCount = 0;
		// Words are drawn without replacement from this copy. A word that does not fit the widest
		// row is dropped rather than retried, so fewer labels than the cap may appear.
		List<String> des = new LinkedList<String>(mWords);
		Random random = new Random(System.currentTimeMillis());
		for (int i = 0; i < mWords.size(); i++) {
			if (layoutCount >= mWords.size() || layoutCount >= mShowMaxCout) {
				break;
			}

			int ran = random.nextInt(des.size());
			TagView currentTag = getDkTag(des.remove(ran));
			int currentTagWidth = currentTag.getReckonWidth();

			LineSlot slot = mLineSlots.get(getMaxUnUsedWithLineSlotIndex());
			if (slot.getUnUsedWith() >= currentTagWidth) {
				currentTag.setReckonLeft(slot.mUsedWidth);
				// The gap after each label uses the vertical spacing value, which equals the
				// horizontal one.
				slot.mUsedWidth += VERTICAL_SPACE_MIN + currentTagWidth;
				slot.mTags.add(currentTag);

				currentTag.setOnClickListener(new onTagClickListener());
				++layoutCount;
			}
		}

		makeVerticalLayoutBeautify();
		makeHorizontalLayoutBeautify();
	}

	/**
	 * 优化纵向布局
	 */
	private void makeVerticalLayoutBeautify() {
		// Finds the last empty row and moves every filled row up by half of that row's top; an
		// empty row at 165 lifts filled rows by 82. Nothing moves when every row holds a label.
		LineSlot lastLineSlot = null;
		for (LineSlot slot : mLineSlots) {
			if (slot.mTags.size() == 0) {
				lastLineSlot = slot;
			}
		}
		if (lastLineSlot == null) {
			return;
		}

		int scrollY = lastLineSlot.mTop / 2;
		for (LineSlot slot : mLineSlots) {
			if (slot.mTags.size() == 0) {
				continue;
			}

			slot.mTop -= scrollY;
		}
	}

	/**
	 * 优化横向布局
	 */
	private void makeHorizontalLayoutBeautify() {
		for (LineSlot slot : mLineSlots) {
			int tagCount = slot.mTags.size();
			int unUsedWith = slot.getUnUsedWith();
			// Rows with 2 px or less to spare are skipped; this also keeps unUsedWith >> 1 at
			// least 1, because Random.nextInt needs a positive bound.
			if (tagCount <= 0 || unUsedWith <= 2) {
				continue;
			}

			if (mRandom.nextBoolean()) {// 随机性
				unUsedWith -= mRandom.nextInt(unUsedWith >> 1);
			}

			// Spends the spare width in random chunks of at least 1 px, each pushing a random
			// label and every label after it to the right. Order is kept, and the total shift
			// never exceeds the spare width; a single-label row may stop early at random.
			while (unUsedWith > 0) {
				// 随机选择一个Tag
				int tagIndex = mRandom.nextInt(tagCount);
				int scrollx = Math.max(1, mRandom.nextInt(unUsedWith));
				unUsedWith -= scrollx;

				// 往后滑动控件
				for (int index = tagIndex; index < tagCount; index++) {
					TagView tag = slot.mTags.get(index);
					tag.setReckonLeft(tag.getReckonLeft() + scrollx);
				}

				if (mRandom.nextBoolean() && slot.mTags.size() == 1) {
					break;
				}
			}
		}
	}

	/**
	 * 寻找可摆放的控件区域
	 */
	private int getMaxUnUsedWithLineSlotIndex() {
		// Ties go to the later row because of >=; if every row has negative free width, row 0 is
		// returned.
		int index = 0;
		int maxUnUsedWith = 0;
		for (int i = 0; i < mLineSlots.size(); i++) {
			LineSlot slot = mLineSlots.get(i);
			if (slot.getUnUsedWith() >= maxUnUsedWith) {
				maxUnUsedWith = slot.getUnUsedWith();
				index = i;
			}
		}
		return index;
	}

	private void attach2Screen() {
		removeAllViews();
		for (LineSlot lineSlot : mLineSlots) {
			for (TagView tag : lineSlot.mTags) {
				// Each label gets a box one row step high, anchored top-left, with margins taken
				// from the row and the label's own left offset.
				LayoutParams layParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LINE_HEIGHT_MIN + VERTICAL_SPACE_MIN);
				layParams.gravity = Gravity.TOP | Gravity.LEFT;
				layParams.leftMargin = lineSlot.mLeft + tag.getReckonLeft();
				layParams.topMargin = lineSlot.mTop;
				addView(tag, layParams);
			}
		}
	}

	private TagView getDkTag(String keywords) {
		TagView dktag = new TagView(getContext());
		int colorIndex = mRandom.nextInt(mColors.size());
		dktag.setTextColor(mColors.get(colorIndex));

		// nextInt(11) + 15 gives a size from 15 to 25 inclusive.
		int txtSize = mRandom.nextInt(TEXT_SIZE_MAX - TEXT_SIZE_MIN + 1) + TEXT_SIZE_MIN;
		dktag.setTextSize(txtSize);

		dktag.setText(keywords);
		dktag.setGravity(Gravity.TOP);
		dktag.setSingleLine(true);

		// 两边空间的具体数值和字的大小保持一致,达到一个良好的视觉效果
		dktag.setPadding(txtSize, 0, txtSize, 0);
		if (mShadowColors.get(colorIndex) != 0) {
			// The radius is the text size capped at 20 (0.4 of the 50 row height), and the shadow
			// is dropped by half the radius.
			final float shadowRadius = Math.min(txtSize, LINE_HEIGHT_MIN * 0.4f);
			dktag.setShadowLayer(shadowRadius, 0f, shadowRadius / 2, mShadowColors.get(colorIndex));
		}

		return dktag;
	}

	private void initLineSlots() {
		mLineSlots = new ArrayList<LineSlot>();

		int usedHeight = 0;
		// Rows are added while another full step fits. With a height of 250, no padding and an 80
		// step, the tops are 0, 80 and 160, and the 10 px left over is split to move them to 5, 85
		// and 165.
		int maxHeight = mHeight - getPaddingTop() - getPaddingBottom();
		for (; usedHeight + LINE_HEIGHT_MIN + VERTICAL_SPACE_MIN <= maxHeight; usedHeight += LINE_HEIGHT_MIN + VERTICAL_SPACE_MIN) {
			LineSlot lineSlot = new LineSlot();
			lineSlot.mLeft = 0;
			lineSlot.mTop = usedHeight;
			lineSlot.mWidth = mWidth - getPaddingLeft() - getPaddingRight();
			lineSlot.mUsedWidth = 0;
			lineSlot.mTags = new ArrayList<TagView>();
			mLineSlots.add(lineSlot);
		}

		int scrollY = (maxHeight - usedHeight) >> 1;
		if (scrollY <= 0) {
			return;
		}

		for (LineSlot slot : mLineSlots) {
			slot.mTop += scrollY;
		}
	}

	private boolean isReady() {
		// The colour checks prevent Random.nextInt(0) in getDkTag, which would throw.
		return mHeight != 0 && mWidth != 0 && mWords != null && !mWords.isEmpty() && mColors != null && !mColors.isEmpty() && mShadowColors != null
				&& !mShadowColors.isEmpty();
	}

	private int findIndexInSrcKeyWords(String key) {
		// Returns the first case-insensitive match, so duplicate words report the earlier index;
		// returns -1 when nothing matches.
		if (TextUtils.isEmpty(key) || mWords == null || mWords.size() <= 0) {
			return -1;
		}

		for (int i = 0, count = mWords.size(); i < count; ++i) {
			String word = mWords.get(i);
			if (word.equalsIgnoreCase(key)) {
				return i;
			}
		}

		return -1;
	}

	private class onTagClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (mListener != null) {
				// The key comes from the label text, so the index is found by lookup rather than
				// stored on each tag.
				String key = ((TextView) v).getText().toString();
				mListener.onTagClicked(findIndexInSrcKeyWords(key), key);
			}
		}
	}

}
