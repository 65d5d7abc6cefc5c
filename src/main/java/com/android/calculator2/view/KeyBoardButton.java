/*
 * A keyboard key in the keyboard typeface that can also draw an optional bitmap, centred over its
 * normal button content.
 */
package com.android.calculator2.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import com.dalrira.android.common.utils.TypefaceUtil;

public class KeyBoardButton extends Button {

    private Bitmap mBitmap;
    Paint mPaint = new Paint(); /* Use this paint to draw */

    public KeyBoardButton(Context context) {
        super(context);
        init(context);
    }

    public KeyBoardButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KeyBoardButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The new bitmap is only drawn on the next draw pass, because this method does not call
     * invalidate.
     */
    public void setBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is drawn after the normal button content, so it sits on top of the background
        // and the text.
        super.onDraw(canvas);
        if (mBitmap != null) {
            // The shift by one halves the spare space. A 100px-wide button with a 40px bitmap
            // gives x = 30. If the bitmap is larger than the button, the value is negative and the
            // bitmap overflows equally on both sides.
            int x = (getWidth() - mBitmap.getWidth()) >> 1;
            int y = (getHeight() - mBitmap.getHeight()) >> 1;
            canvas.drawBitmap(mBitmap, x, y, mPaint);
        }
    }

    private void init(Context context) {
        setTypeface(TypefaceUtil.TYPEFACE_KEYBOARD_REGULAR);
    }
}
