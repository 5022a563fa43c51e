package org.oblefen.video;

import android.content.Context;
import android.widget.VideoView;

/**
 * A video view that fills the size its parent gives it instead of keeping the video's aspect.
 */
public class FullVideoView extends VideoView {

    public FullVideoView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
