/*
 * Builds a focusable popup holding a ColorPickerView and a grid of ColorAdapter swatches. Both
 * feed one internal listener, which updates the preview swatch and the R, G, B and hex readouts,
 * then forwards the colour and a clamped alpha to the OnClickButtonsListener. That listener field
 * is set by its initializer before the constructor body runs, so initPopupWindow can already wire
 * it to the picker and grid.
 */
package com.galvovex.dps.view.annotation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvovex.dps.founderreader.R;

/**
 * 
 * @Title: ColorPickerPopupWindow.java
 * @Package com.galvovex.dps.view.annotation
 * @Description: 颜色选择器的popupWindow
 * 
 */
public class ColorPickerPopupWindow {
	private View mView;
	private TextView mRView;
	private TextView mGView;
	private TextView mBView;
	private TextView mHexView;
	private GridView mGridView;
	private ColorPickerView mColorPickerView;
	private PopupWindow mPopupWindow;
	private Context mContext;
	private OnClickButtonsListener mListener;
	/**
	 * Raw pixel sizes, not passed through AndroidUtils.transform; width also sets the horizontal
	 * centring offset in showPopupWindow.
	 */
	private final int width = 265;
	private final int height = 460;
	/**
	 * Alpha floor forwarded to the pen: a colour with alpha 10 sends 32, while 200 is sent
	 * unchanged.
	 */
	private final int MIN_ALPHA = 32;

	public ColorPickerPopupWindow(Context context, OnClickButtonsListener listener) {
		mContext = context;
		mListener = listener;
		initPopupWindow();
	}

	private void initPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.paltte_attribute_view, null);
		mView = v.findViewById(R.id.currentColorView);
		mRView = (TextView) v.findViewById(R.id.rView);
		mGView = (TextView) v.findViewById(R.id.gView);
		mBView = (TextView) v.findViewById(R.id.bView);
		mHexView = (TextView) v.findViewById(R.id.hexView);
		mGridView = (GridView) v.findViewById(R.id.colorpicker_gridview);
		mGridView.setAdapter(new ColorAdapter(mContext));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				ColorAdapter adapter = (ColorAdapter) arg0.getAdapter();
				adapter.setCurrentPosition(position);
				adapter.notifyDataSetChanged();
				// Grid colours are fully opaque, so picking a swatch always forwards alpha 255.
				onColorChangedListener.onColorChanged(ColorAdapter.colors[position]);
			}
		});
		mColorPickerView = (ColorPickerView) v.findViewById(R.id.paltte);
		mColorPickerView.setOnColorChangedListener(onColorChangedListener);
		mPopupWindow = new PopupWindow(v, width, height);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		// A background drawable is set so that outside touches can dismiss the popup on platform
		// versions that require one.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.update();
	}

	public void onColorChangedCallBack(int argb) {
		mListener.onColorChanged(argb);
	}

	private ColorPickerView.OnColorChangedListener onColorChangedListener = new ColorPickerView.OnColorChangedListener() {

		@Override
		public void onColorChanged(int color) {
			mView.setBackgroundColor(color);
			int r = Color.red(color);
			int g = Color.green(color);
			int b = Color.blue(color);
			int a = Color.alpha(color);
			mRView.setText(r + "");
			mGView.setText(g + "");
			mBView.setText(b + "");
			// Integer.toHexString drops leading zeros, e.g. opaque 0xff30a12b shows 0xFF30A12B,
			// while alpha 0x0a gives 0xA30A12B.
			mHexView.setText("0x" + Integer.toHexString(color).toUpperCase());
			// The colour is passed on with its own alpha; only the separate onPenAlphaChanged
			// value is clamped.
			onColorChangedCallBack(color);
			if (a < MIN_ALPHA) {
				mListener.onPenAlphaChanged(MIN_ALPHA);
			} else {
				mListener.onPenAlphaChanged(a);
			}
		}
	};

	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
		mPopupWindow.setOnDismissListener(onDismissListener);
	}

	public void showPopupWindow(View v) {
		// Centres the popup under the anchor and places it 5 px lower: for a 100 px anchor the x
		// offset is 50 - 132 = -82.
		mPopupWindow.showAsDropDown(v, v.getWidth() / 2 - width / 2, 5);
	}

}
