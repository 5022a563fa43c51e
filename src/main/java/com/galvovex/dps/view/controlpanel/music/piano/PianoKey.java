/*
 * Models one on-screen piano key: it hit-tests touch points against its area, keeps the key's
 * pressed state, plays the key's sound through the activity when the key goes from up to down, and
 * draws the up or down bitmap with an optional note label. Callers feed touch events into
 * keyDownAction, keyMoveAction and keyUpAction. Each change of pressed state posts an invalidate,
 * so the view later calls drawSelf with the new state. currPointerIndex works as a 0/1 pressed
 * flag that stops the sound from replaying while the key is held.
 */
package com.galvovex.dps.view.controlpanel.music.piano;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

public class PianoKey {

    private Bitmap keyBitmapUp;
    private Bitmap keyBitmapDown;

    private int length;

    private String myTag;
    /**
     * 0 means up and 1 means down; it is only ever set to these two values.
     */
    private int currPointerIndex;
    private int soundId;
    private PianoActivity activity;
    private boolean isPushDown = false;
    private int id = -1; // 指针ID
    /**
     * True while a moving pointer is inside the key, so the sound fires once on entry and the key
     * is released once on exit.
     */
    private boolean isInKeyArea;

    public PianoKey(PianoActivity activity,int[][] area, Bitmap keyBitmapUp,
            Bitmap keyBitmapDown, int soundId, String myTag) {
        this.activity = activity;
        this.area = area;
        length = area.length;
        this.myTag = myTag;
        this.keyBitmapUp = keyBitmapUp;
        this.keyBitmapDown = keyBitmapDown;
        this.soundId = soundId;
        paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Holds one rectangle {x, y, w, h}, or two rows for keys whose upper part is narrower than the
     * lower part; isInArea reads area[0][3] of a two-row key as a y bound, not a height.
     */
    private int[][] area;
    Paint paint;

    public void playKeySound()
    {
        activity.playSound(soundId);
    }

    public boolean keyDownAction(View piano_SurfaceView, float pointX,
            float pointY) {
        boolean isInArea = isInArea(pointX, pointY);
        // The key sounds only on an up-to-down change, but the hit result is still returned when
        // the key was already down.
        if (isInArea && currPointerIndex == 0) {
            currPointerIndex = 1;
            isPushDown = true;
            piano_SurfaceView.postInvalidate();
            playKeySound();
        }
        return isInArea;
    }

    /**
     * The coordinates are ignored: a key that is down is released no matter where the pointer was
     * lifted.
     */
    public void keyUpAction(View piano_SurfaceView, float pointX, float pointY) {
        if (currPointerIndex == 1) {
            currPointerIndex = 0;
            isPushDown = false;
            piano_SurfaceView.postInvalidate();
        }
    }

    public boolean keyMoveAction(View piano_SurfaceView, float pointX,
            float pointY, int id) {
        boolean isInArea = isInArea(pointX, pointY);
        if (isInArea) {
            // Remembers which pointer is inside, so the release below applies only to that same
            // pointer. For example, if pointer 0 is inside, pointer 1 moving outside does not
            // release the key.
            this.id = id;
            if (!isInKeyArea) {
                isInKeyArea = true;
                if (currPointerIndex == 0) {
                    currPointerIndex = 1;
                    isPushDown = true;
                    playKeySound();
                    piano_SurfaceView.postInvalidate();
                }
            }
        }
        if (!isInArea && isInKeyArea && this.id == id) {
            isInKeyArea = false;
            if (currPointerIndex == 1) {
                currPointerIndex = 0;
                isPushDown = false;
                piano_SurfaceView.postInvalidate();
            }
        }

        return isInArea;
    }

    public void drawSelf(Canvas canvas,int i) {
        if (area.length == 1)
        {
            if (isPushDown) {
                if (keyBitmapDown != null) {
                    canvas.drawBitmap(keyBitmapDown, area[0][0], area[0][1],
                            null);
                }
            } else {
                if (keyBitmapUp != null) {
                    canvas.drawBitmap(keyBitmapUp, area[0][0], area[0][1], null);
                }
            }
            if (!"BLACK".equals(myTag))
            {
				if (PianoView.tagList.contains(i))
				{
					drawTag(canvas, i);
				}
            }
        } else {
            if (isPushDown) {
                // Two-row keys draw at the lower row's x and the upper row's y.
                canvas.drawBitmap(keyBitmapDown, area[1][0], area[0][1], null);
            } else {
                canvas.drawBitmap(keyBitmapUp, area[1][0], area[0][1], null);
            }
            if (!"BLACK".equals(myTag) ) {
				if (PianoView.tagList.contains(i))
				{
					drawTag(canvas, i);
				}
            }
        }
    }
    private void drawTag(Canvas canvas,int i)
    {
        switch(i)
        {
        case 2:
            {
                paint.setTextSize(25);
                // Label position is x = area[1][0]+60, y = area[0][3]*1.5 in integer math; if
                // area[0][3] is 101, the y is 151.
                canvas.drawText("C",area[1][0]+60,area[0][3]*3/2,paint);
                paint.setTextSize(15);
                canvas.drawText("1",area[1][0]+75,area[0][3]*3/2+5,paint);
                break;
            }
        case 9:
            {
                paint.setTextSize(25);
                canvas.drawText("C",area[1][0]+60,area[0][3]*3/2,paint);
                break;
            }
        case 16:
            {
                paint.setTextSize(25);
                canvas.drawText("c",area[1][0]+60,area[0][3]*3/2,paint);
                break;
            }
            default:
            {
                paint.setTextSize(25);
                canvas.drawText("c",area[1][0]+60,area[0][3]*3/2,paint);
                // Integer octave number: i=23 gives 1 and i=30 gives 2.
                int n = (i-16)/7;
                paint.setTextSize(15);
                canvas.drawText("" + n,area[1][0]+73,area[0][3] * 3 / 2-8,paint);
                break;
            }
        }
    }

    public boolean isInArea(float pointX, float pointY) {
        if (length == 1) {
            return pointX > area[0][0]
                    && pointX < (area[0][0] + area[0][2])
                    && pointY > area[0][1]
                    && pointY < (area[0][1] + area[0][3]);
        } else if (length == 2) {
            if (myTag.equals("R")) {
                // The upper band is y in (area[0][1], area[0][3]]; only there does the narrower,
                // tag-specific x range apply.
                if (pointY > area[0][1] && pointY <= area[0][3]) {
                    return pointX > area[1][0] && pointX < area[0][0];
                } else {
                    return pointX > area[1][0]
                            && pointX < (area[1][0] + area[1][2]);
                }
            } else if (myTag.equals("L")) {
                if (pointY > area[0][1] && pointY <= area[0][3]) {
                    return pointX > area[0][0]
                            && pointX < (area[1][0] + area[1][2]);
                } else {
                    return pointX > area[1][0]
                            && pointX < (area[1][0] + area[1][2]);
                }
            } else if (myTag.equals("T")) {
                if (pointY > area[0][1] && pointY <= area[0][3]) {
                    // Insets both sides by area[0][2]. With area[1][0]=100, area[1][2]=60 and
                    // area[0][2]=15, the upper band accepts x in (115, 145) and the lower band
                    // accepts x in (100, 160).
                    return pointX > (area[1][0] + area[0][2])
                            && pointX < (area[1][0] + area[1][2] - area[0][2]);
                } else {
                    return pointX > area[1][0]
                            && pointX < (area[1][0] + area[1][2]);
                }
            } else if (myTag.equals("ALL")) {
                // No y test here: any point inside the lower row's x span counts as a hit.
                return pointX > area[1][0]
                        && pointX < (area[1][0] + area[1][2]);
            }

        }
        // Also reached for more than two rows or an unknown tag, so such keys never register
        // touches.
        return false;
    }

}
