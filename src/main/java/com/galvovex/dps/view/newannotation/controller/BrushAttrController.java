package com.galvovex.dps.view.newannotation.controller;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.newannotation.core.PaintHelperAdapter;
import com.galvovex.dps.view.newannotation.interfaces.IBaseAnnotationImpl;
import com.galvovex.dps.view.newannotation.models.ColorAdapter;

/**
 * Popup for the pen's style, width, alpha and colour of the new annotation views; each change
 * goes straight to the view helper.
 */
public class BrushAttrController {
	private final static int WIDTH = AndroidUtils.transform(300);
	private final static int HEIGHT = AndroidUtils.transform(430);
	/** Bar progress is offset by these: progress 0 gives alpha 32 and width 1. */
	private final int MIN_ALPHA = 32;
	private final int MIN_WIDTH = 1;

	private IBaseAnnotationImpl mBaseAnnotationImpl;
	private PopupWindow mPopupWindow;
	private SeekBar mWeightBar;
	private SeekBar mTransparencyBar;
	private ImageButton mSolidBtn;
	private ImageButton mDottedBtn;
	private ImageButton mPointBtn;
	private View mDrawLinePreview;
	private ColorAdapter mColorAdapter;

	public BrushAttrController(Context context, IBaseAnnotationImpl baseAnnotationImpl) {
		mBaseAnnotationImpl = baseAnnotationImpl;
		View v = LayoutInflater.from(context).inflate(R.layout.brush_attribute_view, null);
		mSolidBtn = (ImageButton) v.findViewById(R.id.solid);
		mDottedBtn = (ImageButton) v.findViewById(R.id.dotted);
		mPointBtn = (ImageButton) v.findViewById(R.id.point);
		mWeightBar = (SeekBar) v.findViewById(R.id.WeightValue);
		mTransparencyBar = (SeekBar) v.findViewById(R.id.TransparencyValue);
		mDrawLinePreview = v.findViewById(R.id.draw_line_preview);
		GridView gridView = (GridView) v.findViewById(R.id.colorpicker_gridview);
		mColorAdapter = new ColorAdapter(context);
		gridView.setAdapter(mColorAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mColorAdapter.setCurrentPosition(position);
				mColorAdapter.notifyDataSetChanged();
				PaintHelperAdapter helper = mBaseAnnotationImpl.getViewHelper();
				if (helper != null) {
					int alpha = helper.getLineAlpha();
					helper.setLineColor(ColorAdapter.colors[position]);
					helper.setLineAlpha(alpha);
				}
				mDrawLinePreview.setBackgroundColor(ColorAdapter.colors[position]);
			}
		});
		SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				PaintHelperAdapter helper = mBaseAnnotationImpl.getViewHelper();
				if (helper == null) {
					return;
				}
				if (bar == mTransparencyBar) {
					helper.setLineAlpha(progress + MIN_ALPHA);
					mDrawLinePreview.setAlpha((progress + MIN_ALPHA) / 255f);
				} else {
					helper.setLineWidth(progress + MIN_WIDTH);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		};
		mWeightBar.setOnSeekBarChangeListener(seekListener);
		mTransparencyBar.setOnSeekBarChangeListener(seekListener);
		View.OnClickListener styleListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int style = view == mDottedBtn ? 1 : view == mPointBtn ? 2 : 0;
				if (mBaseAnnotationImpl.getViewHelper() != null) {
					mBaseAnnotationImpl.getViewHelper().setLineStyle(style);
				}
				showStyle(style);
			}
		};
		mSolidBtn.setOnClickListener(styleListener);
		mDottedBtn.setOnClickListener(styleListener);
		mPointBtn.setOnClickListener(styleListener);
		mPopupWindow = new PopupWindow(v, WIDTH, HEIGHT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	private void showStyle(int style) {
		mSolidBtn.setBackgroundResource(style == 0 ? R.drawable.draw_line_style_se : R.drawable.draw_line_style_unse);
		mDottedBtn.setBackgroundResource(style == 1 ? R.drawable.draw_dotted_style_se : R.drawable.draw_dotted_style_unse);
		mPointBtn.setBackgroundResource(style == 2 ? R.drawable.draw_point_style_se : R.drawable.draw_point_style_unse);
	}

	/** Shows the popup under v with the pen's current settings. */
	public void showPopupWindow(View v, PopupWindow.OnDismissListener onDismissListener) {
		mPopupWindow.setOnDismissListener(onDismissListener);
		PaintHelperAdapter helper = mBaseAnnotationImpl.getViewHelper();
		if (helper != null) {
			showStyle(helper.getLineStyle());
			mWeightBar.setProgress(Math.max(helper.getLineWidth() - MIN_WIDTH, 0));
			mTransparencyBar.setProgress(Math.max(helper.getLineAlpha() - MIN_ALPHA, 0));
			mDrawLinePreview.setBackgroundColor(helper.getLineColor() | 0xFF000000);
		}
		mPopupWindow.showAsDropDown(v, -(WIDTH / 2) + v.getWidth() / 2, 5);
	}
}
