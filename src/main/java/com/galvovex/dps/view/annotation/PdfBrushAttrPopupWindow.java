/*
 * Builds a popup panel for setting pen attributes (line style, width, transparency and colour) and
 * reports each change to the supplied PdfOnClickButtonsListener. The constructor inflates the
 * layout, seeds the seek bars, then attaches one shared seek-bar listener and one shared click
 * listener. showPopupWindow anchors the panel and loads the helper's current style, width, alpha
 * and colour into the controls. Seek-bar progress is offset from the real value (width = progress
 * + MIN_WIDTH, alpha = progress + MIN_ALPHA), and showPopupWindow subtracts the same offsets. A
 * preview line mirrors the chosen colour, thickness and opacity.
 */
package com.galvovex.dps.view.annotation;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;

public class PdfBrushAttrPopupWindow {

    /**
     * Popup size passes through AndroidUtils.transform; WIDTH is also used to centre the popup
     * under its anchor.
     */
    final private static int WIDTH = AndroidUtils.transform(300);
    final private static int HEIGHT = AndroidUtils.transform(430);
    /**
     * Initial weight-bar progress; under the listener's mapping, progress 5 stands for width 6.
     */
    public final int PEN_WIDTH_DEFAULT = 5;
    /**
     * Initial transparency progress; 223 + MIN_ALPHA (32) gives 255, which equals MAX_ALPHA, so
     * the default is fully opaque.
     */
    public final int PEN_ALAPH_DEFAULT = 223;
    private final int MIN_ALPHA = 32;
    private final int MAX_ALPHA = 255;
    private final int MIN_WIDTH = 1;

    /**
     * Style codes sent to onLineStyleChanged and matched against helper.getLintStyle() in
     * showPopupWindow.
     */
    private final int SOLID = 0;
    private final int DOTTED = 1;
	private final int POINT = 2;
    private Context mContext;
    private PopupWindow mPopupWindow;
    private SeekBar mWeightBar, mTransparencyBar;
    private GridView mGridView;
    private ColorAdapter mColorAdapter;
    private ImageButton mSolidBtn, mPointBtn, mDottedBtn;
    private SeekBar.OnSeekBarChangeListener onSeekBarChangedListener;
    private View mDrawLinePreview;
    private View.OnClickListener onClickListener;
    private PdfOnClickButtonsListener mListener;
    /**
     * Routes palette colour and alpha changes on to mListener through the two callback methods
     * below.
     */
    private OnColorChangedListener onColorChangedListener = new OnColorChangedListener() {
        @Override
        public void onColorChanged(int color) {
            onColorChangedCallBack(color);
        }

        @Override
        public void onAlphaChanged(int alpha) {
            onAlphaChangedCallBack(alpha);
        }
    };

    public PdfBrushAttrPopupWindow(Context context, PdfOnClickButtonsListener pdfOnClickButtonsListener) {
        this.mContext = context;
        this.mListener = pdfOnClickButtonsListener;
        initPopupWindow();
        bindEvent();
    }

    /**
     * Progress defaults are set here, before bindEvent attaches listeners, so seeding them sends
     * nothing to mListener.
     */
    private void initPopupWindow() {
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.brush_attribute_view, null);
        mSolidBtn = (ImageButton) view.findViewById(R.id.solid);
        mDottedBtn = (ImageButton) view.findViewById(R.id.dotted);
        mPointBtn = (ImageButton) view.findViewById(R.id.point);
        mWeightBar = (SeekBar) view.findViewById(R.id.WeightValue);
        mWeightBar.setProgress(PEN_WIDTH_DEFAULT);
        mTransparencyBar = (SeekBar) view.findViewById(R.id.TransparencyValue);
        mTransparencyBar.setProgress(PEN_ALAPH_DEFAULT);
        
        mGridView = (GridView) view.findViewById(R.id.colorpicker_gridview);
        mColorAdapter = new ColorAdapter(mContext);
        mGridView.setAdapter(mColorAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is stored before notifyDataSetChanged so the grid redraws with the
                // new cell marked, and the preview takes the same palette colour.
                mColorAdapter.setCurrentPosition(position);
                onColorChangedListener.onColorChanged(ColorAdapter.colors[position]);
                mColorAdapter.notifyDataSetChanged();
                mDrawLinePreview.setBackgroundColor(ColorAdapter.colors[mColorAdapter.getCurrentPosition()]);
            }
        });

        mDrawLinePreview = view.findViewById(R.id.draw_line_preview);
        // Preview starts 5 px tall, centred, with 3/4 px side margins; the width handler and
        // showPopupWindow reapply the same gravity and margins.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 5, Gravity.CENTER);
        layoutParams.leftMargin = 3;
        layoutParams.rightMargin = 4;
        mDrawLinePreview.setLayoutParams(layoutParams);
        mDrawLinePreview.setBackgroundColor(ColorAdapter.colors[mColorAdapter.getCurrentPosition()]);

        mPopupWindow = new PopupWindow(view, WIDTH, HEIGHT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        // A non-null background together with outside-touchable and focusable lets a touch outside
        // the popup dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.update();
    }

    private void onAlphaChangedCallBack(int alpha) {
        mListener.onPenAlphaChanged(alpha);
    }

    public void onColorChangedCallBack(int argb) {
        mListener.onColorChanged(argb);
    }

    private void bindEvent() {

        // One listener serves both bars and tells them apart by view id.
        onSeekBarChangedListener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                switch (seekBar.getId()) {
                    case R.id.TransparencyValue:
                        // Example: progress 0 gives alpha 32 and a preview alpha of 32/255 ≈
                        // 0.125, while progress 223 gives 255 and 1.0.
                        int paintAlpha = seekBar.getProgress() + MIN_ALPHA;
                        onColorChangedListener.onAlphaChanged(paintAlpha);
                        mDrawLinePreview.setAlpha(paintAlpha/(MAX_ALPHA*1.0f));
                        break;
                    case R.id.WeightValue:
                        // Example: progress 5 gives width 6, which is also the preview height in
                        // pixels, so the preview is never thinner than 1.
                        int paintWeight = progress + MIN_WIDTH;
                        mListener.onPenWidthChanged(paintWeight);
                        // The cast relies on the FrameLayout.LayoutParams installed in
                        // initPopupWindow.
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mDrawLinePreview.getLayoutParams();
                        layoutParams.height = paintWeight;
                        layoutParams.gravity = Gravity.CENTER;
                        layoutParams.leftMargin = 3;
                        layoutParams.rightMargin = 4;
                        mDrawLinePreview.setLayoutParams(layoutParams);

                        break;
                    default:
                        break;
                }
            }
        };
        onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each style button clears all three highlights with resetBg, highlights itself,
                // then reports its style code.
                switch (v.getId()) {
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
                    default:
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

    /**
     * Puts all three style buttons in their unselected look.
     */
    private void resetBg() {
        mPointBtn.setBackgroundResource(R.drawable.draw_point_style_unse);
        mDottedBtn.setBackgroundResource(R.drawable.draw_dotted_style_unse);
        mSolidBtn.setBackgroundResource(R.drawable.draw_line_style_unse);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        mPopupWindow.setOnDismissListener(onDismissListener);
    }

    public void showPopupWindow(View view, PdfVGTouchViewHelper helper) {
        // The x offset centres the popup on the anchor. Example: anchor width 100, WIDTH 300 gives
        // -150 + 50 = -100, and the popup sits 5 px below the anchor.
        mPopupWindow.showAsDropDown(view, -WIDTH/2+view.getWidth()/2, 5);
        // An unknown style code leaves the button backgrounds as they were.
        switch (helper.getLintStyle()) {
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
			default:
				break;
        }
        // Inverse of the width mapping. Widths at or below MIN_WIDTH clamp to progress 0, and
        // fractions are truncated, so 6.7 becomes 5.7 and then 5.
        float lineWidth = helper.getLintWidth()-MIN_WIDTH;
        int widthprogress = 0;
        if (lineWidth > 0) {
            widthprogress = (int) lineWidth;
        } else {
            widthprogress = 0;
        }
        // The bars already have listeners here, so a changed progress fires onProgressChanged and
        // sends the mapped value back to mListener.
        mWeightBar.setProgress(widthprogress);
        // Example: helper alpha 200 gives progress 168, which the listener maps back to 200.
        float lineAlpha = helper.getLineAlpha() - MIN_ALPHA;
        int alphaprogress = 0;
        if (lineAlpha > 0) {
            alphaprogress = (int) lineAlpha;
        } else {
            alphaprogress = 0;
        }
        mTransparencyBar.setProgress(alphaprogress);
        int lintColor = helper.getLineColor();
        final int size = ColorAdapter.colors.length;
        // The first palette entry whose RGB matches is selected; if none matches, the previous
        // selection stays.
        for (int i = 0; i < size; i++) {
            // compare RGB only, ignoring the alpha channel
            if ((lintColor & 0xffffff) == (ColorAdapter.colors[i] & 0xffffff)) {
                mColorAdapter.setCurrentPosition(i);
                mColorAdapter.notifyDataSetChanged();
                break;
            }
        }
        FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) mDrawLinePreview.getLayoutParams();
        // Thickness is the truncated width, with a minimum of 1 px.
        mLayoutParams.height = lineWidth > 0 ? (int) lineWidth+MIN_WIDTH : 1;
        mLayoutParams.gravity = Gravity.CENTER;
        mLayoutParams.leftMargin = 3;
        mLayoutParams.rightMargin = 4;
        mDrawLinePreview.setLayoutParams(mLayoutParams);
        // Uses the unclamped lineAlpha, so this equals helper alpha / 255. Example: 200 gives
        // about 0.784.
        mDrawLinePreview.setAlpha((MIN_ALPHA + lineAlpha) / 255.0f);
        // The preview takes the helper's colour directly, even when no palette entry matched.
        mDrawLinePreview.setBackgroundColor(lintColor);
    }


    /**
     * Colour and alpha callbacks; here the implementation simply forwards both to mListener.
     */
    public interface OnColorChangedListener {
        void onColorChanged(int color);
        void onAlphaChanged(int alpha);
    }

}
