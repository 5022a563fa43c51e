/*
 * Builds a popup with three line-style buttons, width and transparency seek bars, a color grid and
 * a preview line, and reports each change to the listener given at construction. Seek-bar progress
 * is offset by the minimums: width is progress plus MIN_WIDTH, and alpha is progress plus
 * MIN_ALPHA. showPopupWindow reads style, width, alpha and color from a VGTouchViewHelper and sets
 * the controls back using the inverse offsets. Color picks pass through the internal
 * OnColorChangedListener before they reach the same listener.
 */
package com.galvovex.dps.view.annotation;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;

public class BrushAttrPopupWindow {

	public static interface OnColorChangedListener {
		void onColorChanged(int arg0);

		void onAlphaChanged(int arg0);
	}

	/**
	 * The popup size is scaled by AndroidUtils.transform; WIDTH is also used to center the popup
	 * under its anchor.
	 */
	private final static int WIDTH = AndroidUtils.transform(300);
	private final static int HEIGHT = AndroidUtils.transform(430);

	private Context mContext;
	public final int PEN_WIDTH_DEFAULT = 5;
	public final int PEN_ALAPH_DEFAULT = 223;
	private final int MIN_ALPHA = 32;
	private final int MAX_ALPHA = 255;
	private final int MIN_WIDTH = 1;
	/**
	 * These style codes are both sent to onLineStyleChanged and compared with the helper's
	 * getLintStyle.
	 */
	private final int SOLID = 0;
	private final int DOTTED = 1;
	private final int POINT = 2;

	private PopupWindow mPopupWindow;
	private SeekBar mWeightBar;

	private ImageButton mSolidBtn;
	private ImageButton mDottedBtn;
	private ImageButton mPointBtn;
	private SeekBar mTransparencyBar;
	private GridView mGridView;

	private View mDrawLinePreview;
	
	private ColorAdapter mColorAdapter;
	
	public BrushAttrPopupWindow(Context context, OnClickButtonsListener listener) {
		mContext = context;
		// mListener is set before bindEvent, because the listeners built there call it.
		mListener = listener;
		initPopupWindow();
		bindEvent();
	}

	private void initPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.brush_attribute_view, null);

		// 笔样式
		mSolidBtn = (ImageButton) v.findViewById(R.id.solid);
		mDottedBtn = (ImageButton) v.findViewById(R.id.dotted);
		mPointBtn = (ImageButton) v.findViewById(R.id.point);

		// 画笔粗细
		mWeightBar = (SeekBar) v.findViewById(R.id.WeightValue);
		// Set before bindEvent attaches the listeners, so this starting progress reports nothing.
		mWeightBar.setProgress(PEN_WIDTH_DEFAULT);

		// 画笔透明度
		mTransparencyBar = (SeekBar) v.findViewById(R.id.TransparencyValue);
		mTransparencyBar.setProgress(PEN_ALAPH_DEFAULT);

		// 画笔颜色
		mGridView = (GridView) v.findViewById(R.id.colorpicker_gridview);
		mColorAdapter = new ColorAdapter(mContext);
		mGridView.setAdapter(mColorAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				// Records the picked position, reports that color, redraws the grid's selection,
				// then paints the preview line in the color.
				mColorAdapter.setCurrentPosition(position);
				onColorChangedListener.onColorChanged(ColorAdapter.colors[position]);
				mColorAdapter.notifyDataSetChanged();
				mDrawLinePreview.setBackgroundColor(ColorAdapter.colors[mColorAdapter.getCurrentPosition()]);
			}
		});

		mDrawLinePreview = v.findViewById(R.id.draw_line_preview);
		// The preview line's height in pixels shows the pen width.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, PEN_WIDTH_DEFAULT, Gravity.CENTER);
		params.leftMargin = 3;
		params.rightMargin = 4;
		mDrawLinePreview.setLayoutParams(params);
		mDrawLinePreview.setBackgroundColor(ColorAdapter.colors[mColorAdapter.getCurrentPosition()]);

		mPopupWindow = new PopupWindow(v, WIDTH, HEIGHT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		// Outside touches and focus are enabled, and a background drawable is set, so the popup
		// can be dismissed by tapping outside it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.update();
	}

	private void onAlphaChangedCallBack(int alpha) {
		mListener.onPenAlphaChanged(alpha);
	}

	public void onColorChangedCallBack(int argb) {
		mListener.onColorChanged(argb);
	}

	private OnColorChangedListener onColorChangedListener = new OnColorChangedListener() {
		@Override
		public void onColorChanged(int arg0) {
			onColorChangedCallBack(arg0);
		}

		@Override
		public void onAlphaChanged(int arg0) {
			onAlphaChangedCallBack(arg0);
		}
	};

	private SeekBar.OnSeekBarChangeListener onSeekBarChangedListener;
	private View.OnClickListener onClickListener;
	private OnClickButtonsListener mListener;

	private void bindEvent() {
		onSeekBarChangedListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				switch (bar.getId()) {
				case R.id.TransparencyValue:
					// For example, progress 223 (PEN_ALAPH_DEFAULT) gives alpha 255, and the
					// preview alpha becomes 1.0.
					int paintAlpha = bar.getProgress() + MIN_ALPHA;
					onColorChangedListener.onAlphaChanged(paintAlpha);
					mDrawLinePreview.setAlpha(paintAlpha / 255f);
					break;
				case R.id.WeightValue:
					// For example, progress 5 gives width 6, which becomes the preview line's
					// height in pixels.
					int paintWeight = progress + MIN_WIDTH;
					mListener.onPenWidthChanged(paintWeight);
					// 重画预览线
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mDrawLinePreview.getLayoutParams();
					params.height = paintWeight;
					params.gravity = Gravity.CENTER;
					params.leftMargin = 3;
					params.rightMargin = 4;
					mDrawLinePreview.setLayoutParams(params);
					break;
				default:
					break;
				}

			}
		};
		onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each style button first clears all three highlights, so only one button stays
				// selected.
				switch (view.getId()) {
				case R.id.solid:
					resetBg();
					mSolidBtn.setBackgroundResource(R.drawable.draw_line_style_se);
					mListener.onLineStyleChanged(SOLID);
					break;
				case R.id.dotted:
					resetBg();
					mDottedBtn.setBackgroundResource(R.drawable.draw_dotted_style_se);
					mListener.onLineStyleChanged(DOTTED);
					break;
				case R.id.point:
					resetBg();
					mPointBtn.setBackgroundResource(R.drawable.draw_point_style_se);
					mListener.onLineStyleChanged(POINT);
					break;
				}
			}
		};

		mWeightBar.setOnSeekBarChangeListener(onSeekBarChangedListener);
		mTransparencyBar.setOnSeekBarChangeListener(onSeekBarChangedListener);

		mSolidBtn.setOnClickListener(onClickListener);
		mDottedBtn.setOnClickListener(onClickListener);
		mPointBtn.setOnClickListener(onClickListener);
	}

	private void resetBg() {
		mPointBtn.setBackgroundResource(R.drawable.draw_point_style_unse);
		mDottedBtn.setBackgroundResource(R.drawable.draw_dotted_style_unse);
		mSolidBtn.setBackgroundResource(R.drawable.draw_line_style_unse);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
		mPopupWindow.setOnDismissListener(onDismissListener);
	}

	public void showPopupWindow(final View v, final VGTouchViewHelper vgHelper) {
		// Centers the popup under the anchor and places it 5 px below. For a popup width of 300
		// and an anchor width of 60, the x offset is -150 + 30 = -120.
		mPopupWindow.showAsDropDown(v, -(WIDTH / 2) + v.getWidth() / 2, 5);

		// An unrecognized style leaves the button backgrounds as they were.
		switch (vgHelper.getLintStyle()) {
		case SOLID:
			resetBg();
			mSolidBtn.setBackgroundResource(R.drawable.draw_line_style_se);
			break;
		case DOTTED:
			resetBg();
			mDottedBtn.setBackgroundResource(R.drawable.draw_dotted_style_se);
			break;
		case POINT:
			resetBg();
			mPointBtn.setBackgroundResource(R.drawable.draw_point_style_se);
			break;
		}
		// Inverse of the width offset. A width of 6 gives progress 5, while widths at or below
		// MIN_WIDTH give 0. Fractions are truncated, so 3.7 becomes 2.
		float lineWidth = vgHelper.getLintWidth() - MIN_WIDTH;
		int widthprogress = 0;
		if (lineWidth > 0f) {
			widthprogress = (int) lineWidth;
		}
		// When the value changes, this triggers onProgressChanged, which reports the same width
		// back to the listener.
		mWeightBar.setProgress(widthprogress);

		// Inverse of the alpha offset: 255 gives progress 223, and alphas at or below 32 give 0.
		float lineAlpha = vgHelper.getLineAlpha() - MIN_ALPHA;
		int alphaprogress = 0;
		if (lineAlpha > 0f) {
			alphaprogress = (int) (lineAlpha);
		}
		mTransparencyBar.setProgress(alphaprogress);

		int color = vgHelper.getLineColor();
		for (int i = 0, length = ColorAdapter.colors.length; i < length; i++) {
			// Only the RGB bits are compared, so colors that differ only in alpha still match. If
			// nothing matches, the previous selection stays.
			if ((0xffffff & color) == (0xffffff & ColorAdapter.colors[i])) {
				mColorAdapter.setCurrentPosition(i);
				mColorAdapter.notifyDataSetChanged();
				break;
			}
		}

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mDrawLinePreview.getLayoutParams();
		// Height is the truncated width minus MIN_WIDTH, plus one, and never less than 1. For
		// example, a width of 6.0 gives 6.
		params.height = ((int) lineWidth + 1) > 0 ? (int) lineWidth + 1 : 1;
		params.gravity = Gravity.CENTER;
		params.leftMargin = 3;
		params.rightMargin = 4;
		mDrawLinePreview.setLayoutParams(params);
		// Uses the unclamped lineAlpha, so the preview's alpha equals the helper's alpha divided
		// by 255.
		mDrawLinePreview.setAlpha((MIN_ALPHA + lineAlpha) / 255f);
		mDrawLinePreview.setBackgroundColor(color);
	}
}
