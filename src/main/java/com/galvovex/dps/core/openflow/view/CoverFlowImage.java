/*
 * A cover image view that redraws itself each time it is shifted horizontally, so its drawn
 * content follows the new offset.
 */
package com.galvovex.dps.core.openflow.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * 封面图
 * 
 */
public class CoverFlowImage extends ImageView
{

    /**
     * ImageView
     * 
     * @param context
     *            上下文
     */
    public CoverFlowImage(Context context)
    {
        super(context);
    }

    @Override
    public void offsetLeftAndRight(int offset)
    {
        super.offsetLeftAndRight(offset);
        invalidate();
    } 
}
