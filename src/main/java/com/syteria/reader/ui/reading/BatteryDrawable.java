/*
 * Draws a battery icon whose fill grows with the charge level. The outline drawable is drawn at
 * its intrinsic size at the top-left of the bounds. The fill drawable is then drawn over it,
 * right-aligned, with a width proportional to the level set by setPower.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.syteria.core.ui.UiUtils;
import com.syteria.readercore.R;

public class BatteryDrawable extends Drawable {
    private final Context mContext;
    private final Drawable mBatteryDrawable;
    private final Drawable mPowerDrawable;
    private int mPower = 0;
    
    public BatteryDrawable(Context context) {
        mContext = context;

        mBatteryDrawable = mContext.getResources().getDrawable(R.drawable.general__shared__battery);
        mPowerDrawable = mContext.getResources().getDrawable(R.drawable.general__shared__power);
    }
    
    public void setPower(int power) {
        // The level is clamped to 0..100 before storing, but the change check compares the raw
        // value, so passing 150 again redraws even though the stored level stays 100.
        if(mPower != power) {
            mPower = Math.max(0, Math.min(power, 100));
            invalidateSelf();
        }
    }
    
    public void setColor(int color) {
        // SRC_IN keeps each drawable's shape and alpha but replaces its colours with the given
        // colour.
        mBatteryDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        mPowerDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBatteryDrawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return mBatteryDrawable.getIntrinsicWidth();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        
        // The rectangle is borrowed from a shared pool and is released after drawing.
        Rect drawingRect = UiUtils.tempRects.acquire();        
        drawingRect.left = bounds.left;
        drawingRect.top = bounds.top;
        drawingRect.right = drawingRect.left + mBatteryDrawable.getIntrinsicWidth();
        drawingRect.bottom = drawingRect.top + mBatteryDrawable.getIntrinsicHeight();
        mBatteryDrawable.setBounds(drawingRect);
        mBatteryDrawable.draw(canvas);
        // The fill width is the level's share of the outline width, but never less than the fill's
        // own intrinsic width. For a 40 px outline at 25 percent, round(40*25/100) = 10 px; at 0
        // percent it falls back to the intrinsic width.
        int powerWidth = Math.max(mPowerDrawable.getIntrinsicWidth(), Math.round((float)mBatteryDrawable.getIntrinsicWidth()*mPower/100));   // 留一个最小宽度，让低电量也能看得到
        // Only the left edge moves, so the fill stays right-aligned and keeps the outline's
        // height: a 10 px fill on a 40 px outline starts 30 px in.
        drawingRect.left += mBatteryDrawable.getIntrinsicWidth() - powerWidth;
        mPowerDrawable.setBounds(drawingRect);
        mPowerDrawable.draw(canvas);
        UiUtils.tempRects.release(drawingRect);   
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mBatteryDrawable.setColorFilter(cf);
        mPowerDrawable.setColorFilter(cf);
    }
}
