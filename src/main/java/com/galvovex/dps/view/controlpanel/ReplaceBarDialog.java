/*
 * Shows a borderless dialog with a transparent window background and a grid of image buttons, one
 * per Integer array in the list. A tap reports the button's position to the callback and then
 * dismisses the dialog. A static cache keeps one dialog per context: getInstance reuses it while
 * the same context is passed, and destory cancels and drops it.
 */
package com.galvovex.dps.view.controlpanel;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;

import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;

import java.util.List;

public class ReplaceBarDialog extends Dialog {

    /**
     * Element 0 of each array is the background resource; element 6 is read only when the host is
     * not a ReaderActivity.
     */
    private List<Integer[]> mShowImages = null;

    /**
     * Replaced only when getInstance receives a different context object, so the list and callback
     * passed in a later call with the same context are ignored.
     */
    private static ReplaceBarDialog instance = null;

    private Context mContext = null;

    private IReplaceButtonCallback mReplaceButtonCallback;

    /***
     * 获取ReplaceBarDialog实例.
     *
     * @param context              the context
     * @param showImagess          the show imagess
     * @param replaceButtonCallback the replace button callback
     */
    public static ReplaceBarDialog getInstance(Context context, List<Integer[]> showImagess, IReplaceButtonCallback replaceButtonCallback) {
        // Context is compared by reference, not with equals.
        if ((instance == null) || (context != instance.mContext)) {
            instance = new ReplaceBarDialog(context, showImagess, replaceButtonCallback);
        }
        return instance;
    }

    /**
     * Cancels the dialog and releases the instance. A later call creates a new dialog.
     */
    public static void destory() {
        if (instance != null) {
            instance.cancel();
            instance = null;
        }
    }

    public ReplaceBarDialog(Context context, List<Integer[]> showImages, IReplaceButtonCallback replaceButtonCallback) {
        super(context);
        // Window features must be requested before content is set, which is why this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mContext = context;
        this.mShowImages = showImages;
        mReplaceButtonCallback = replaceButtonCallback;
        setContentView(R.layout.hide_menus_replacebar);
        initView();
        setCanceledOnTouchOutside(true);
        Window win = this.getWindow();
        // The window background is made fully transparent, so only the layout's own drawing shows.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        win.setBackgroundDrawable(dw);
    }

    public void initView() {
        GridView gridView = (GridView) this.findViewById(R.id.hide_menus_replacebar_gridview);
        ImageViewAdapter adapter = new ImageViewAdapter();
        gridView.setAdapter(adapter);
    }

    class ImageViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Each Integer[] is one button; a null list makes this throw.
            return mShowImages.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is not reused, so every call creates a new button.
            ImageButton btn = new ImageButton(mContext);
            btn.setLayoutParams(new AbsListView.LayoutParams(AndroidUtils.transform(50), AndroidUtils.transform(50)));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback receives the list position, not the resource id.
                    mReplaceButtonCallback.setButtonInt(position);
                    ReplaceBarDialog.this.dismiss();
                }
            });
            btn.setBackgroundResource(mShowImages.get(position)[0]);
            // The && short-circuits, so element 6 is read only outside ReaderActivity, where each
            // array then needs at least seven entries; a non-zero value draws the button at alpha
            // 100 out of 255.
            if(!(mContext instanceof ReaderActivity) && mShowImages.get(position)[6] != 0){
                // mutate gives this button its own drawable state, so the alpha change does not
                // spread to other drawables loaded from the same resource.
                btn.getBackground().mutate().setAlpha(100);
                btn.invalidate();
            }else {
                btn.getBackground().mutate().setAlpha(255);
                btn.invalidate();
            }
            return btn;
        }
    }

}
