/*
 * Shows a return-to-shelf selector drawable at the top-left of a FrameLayout, with both margins
 * set to 20 after scaling by AndroidUtils.transform. deleteBitmap passes the view to AndroidUtils
 * to release its image resources.
 */
package com.galvovex.dps.core.openflow.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;

/**
 * 
 * @ClassName: MyBookShelfView
 * 
 */
public class MyBookShelfView extends ImageView
{

    /**
     * @Title: 构造函数
     * 
     * @param context
     */
    public MyBookShelfView(Context context)
    {
        super(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT);
        layoutParams.leftMargin = AndroidUtils.transform(20);
        layoutParams.topMargin = AndroidUtils.transform(20);
        setLayoutParams(layoutParams);
        setImageResource(R.drawable.topmenu_returnshelf_selector);
    }

    public void deleteBitmap()
    {
        AndroidUtils.releaseResourceOfImageView(this);
    }
               
}
