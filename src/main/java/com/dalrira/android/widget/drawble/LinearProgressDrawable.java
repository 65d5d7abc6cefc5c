/*
 * Draws a horizontal progress bar as two lines across the vertical middle of its bounds: a
 * full-width background line and a colored line whose length is the progress fraction of the
 * width. setProgress clamps the value to [0, max] and turns it into a fraction. A full fraction is
 * drawn at once; otherwise start schedules mUpdater, which reschedules itself and invalidates
 * every frame, while each draw grows curX by mTravelSpeed pixels until it reaches the target and
 * then calls stop. mRunState is shared by start, stop, scheduleSelf and update, and decides
 * whether the frame loop keeps going.
 */
package com.dalrira.android.widget.drawble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

import com.dalrira.android.common.R;

public class LinearProgressDrawable extends ProgressDrawable {
    /**
     * Shared by both lines; its color is switched before each drawLine, and setAlpha and
     * setColorFilter act on it.
     */
    private Paint mPaint;
    /**
     * Current pixel length of the colored line, kept across frames so each frame continues from
     * the last.
     */
    private float curX;

    private static final int RUN_STATE_STOPPED = 0;
    private static final int RUN_STATE_STARTING = 1;
    private static final int RUN_STATE_STARTED = 2;
    private static final int RUN_STATE_RUNNING = 3;

    private int mRunState = RUN_STATE_STOPPED;

    public static final int ALIGN_TOP = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_BOTTOM = 2;

    private int mProgressMode;
    private float mMax = 1.0f;
    private float mProgress = 0.0f;
    /**
     * Fraction in [0, 1] of mProgress over mMax; this, not mProgress, drives drawing.
     */
    private float mProgressPercent;
    private float mSecondaryProgressPercent;

    /**
     * While this is 0, scheduleSelf moves a stopped drawable to RUN_STATE_RUNNING rather than
     * RUN_STATE_STARTING.
     */
    private int mInAnimationDuration;

    private final Runnable mUpdater = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    /**
     * Pixels added to curX on each animated frame.
     */
    private int mTravelSpeed = 2;
    private int mStrokeSize;
    private int mbgColor;

    private int[] mStrokeColors;
    private int mDirection = View.LAYOUT_DIRECTION_LTR;
    private boolean mHasAnimation = true;

    public LinearProgressDrawable(Context context) {
        strokeSize(ThemeUtil.dpToPx(context, 2f));
        int blueProgressColor = context.getResources().getColor(R.color.qkwidget_system_blue);
        strokeColors(blueProgressColor);
        strokeBgColor(0xffdfdfdf);
        travelSpeed(2);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        // Taken from mStrokeSize, so it holds the value set by strokeSize earlier in the
        // constructor.
        mPaint.setStrokeWidth(mStrokeSize);
    }

    @Override
    public void draw(Canvas canvas) {
        // setProgress clears mHasAnimation when the fraction is exactly 1, so a full bar is drawn
        // in one step.
        if (mHasAnimation) {
            drawIndeterminate(canvas);
        } else {
            // Immediate
            drawImmediate(canvas);
        }
    }

    private void drawIndeterminate(final Canvas canvas) {
        final Rect bounds = getBounds();
        final int width = bounds.width();
        final int height = bounds.height();

        final int centerY = height >> 1;
        // Target length in pixels, e.g. fraction 0.4 on a 300 px width gives 120.
        final float curTotalX = mProgressPercent * width;
        // Zero progress collapses the bar and ends the frame loop.
        if (mProgressPercent == 0.0f) {
            curX = 0;
            stop();
        } else {
            // Advance towards the target length, clamping at it and stopping once reached
            curX += mTravelSpeed;
            // With target 120 and speed 2, curX 118 becomes 120 and continues; the next frame
            // reaches 122, is clamped to 120 and stops.
            final boolean isFinish = curX > curTotalX;
            curX = !isFinish ? curX : curTotalX;
            if (isFinish) {
                stop();
            }
        }

        // In RTL the colored line is anchored at the right edge and extends left by curX.
        if (mDirection == View.LAYOUT_DIRECTION_RTL) {
            mPaint.setColor(mbgColor);
            canvas.drawLine(0, centerY, width, centerY, mPaint);
            mPaint.setColor(mStrokeColors[0]);
            canvas.drawLine(width - curX, centerY, width, centerY, mPaint);
            if (curX <= 0) {
                stop();
            }
        } else {
            mPaint.setColor(mbgColor);
            canvas.drawLine(0, centerY, width, centerY, mPaint);
            mPaint.setColor(mStrokeColors[0]);
            canvas.drawLine(0, centerY, curX, centerY, mPaint);
            if (curX >= width) {
                stop();
            }
        }
    }

    /**
     * Sets curX straight to the target, so there is no stepping.
     */
    private void drawImmediate(final Canvas canvas) {
        final Rect bounds = getBounds();
        final int width = bounds.width();
        final int height = bounds.height();

        final int centerY = height >> 1;
        final float curTotalX = mProgressPercent * width;
        curX = curTotalX;
        if (mDirection == View.LAYOUT_DIRECTION_RTL) {
            mPaint.setColor(mbgColor);
            canvas.drawLine(0, centerY, width, centerY, mPaint);
            mPaint.setColor(mStrokeColors[0]);
            canvas.drawLine(width - curX, centerY, width, centerY, mPaint);
            if (curX <= 0) {
                stop();
            }
        } else {
            mPaint.setColor(mbgColor);
            canvas.drawLine(0, centerY, width, centerY, mPaint);
            mPaint.setColor(mStrokeColors[0]);
            canvas.drawLine(0, centerY, curX, centerY, mPaint);
            if (curX >= width) {
                stop();
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Translucent because the paint alpha can be lowered.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getProgressMode() {
        return mProgressMode;
    }

    @Override
    public float getProgress() {
        return mProgress;
    }

    @Override
    public synchronized void setProgress(float percent) {
        // Clamps to [0, mMax], e.g. with max 100, 150 becomes 100 and -5 becomes 0.
        mProgress = Math.min(mMax, Math.max(0, percent));
        // A max of 0 yields fraction 0 instead of dividing by zero.
        float temppercent = mMax > 0 ? mProgress / mMax : 0;
        if (temppercent == 1.0f) {
            mHasAnimation = false;
        } else {
            mHasAnimation = true;
        }
        // An unchanged fraction triggers no redraw and no start.
        if (mProgressPercent != temppercent) {
            mProgressPercent = temppercent;
            if (mHasAnimation) {
                // A running loop picks up the new target on its next frame; a stopped one is
                // started unless the fraction is 0.
                if (isRunning()) {
                    invalidateSelf();
                } else {
                    if (mProgressPercent != 0.0f) {
                        start();
                    }
                }
            } else {
                invalidateSelf();
            }
        }
    }

    @Override
    public float getSecondaryProgress() {
        return mSecondaryProgressPercent;
    }

    @Override
    public void setSecondaryProgress(float percent) {
        // Clamped to [0, 1] directly; it is not scaled by mMax.
        float tmpPercent = Math.min(1.0f, Math.max(0, percent));
        if (mSecondaryProgressPercent != tmpPercent) {
            mSecondaryProgressPercent = tmpPercent;
            if (isRunning()) {
                invalidateSelf();
            } else {
                if (mSecondaryProgressPercent != 0.0f) {
                    start();
                }
            }
        }
    }

    @Override
    public void start() {
        start(false);
    }

    @Override
    public void stop() {
        stop(false);
    }

    private void start(boolean withAnimation) {
        // Prevents a second updater from being scheduled while one is pending.
        if (isRunning()) {
            return;
        }

        if (withAnimation) {
            mRunState = RUN_STATE_STARTING;
        }
        mRunState = RUN_STATE_STARTED;

        // The first update runs ViewUtil.FRAME_DURATION ms later; invalidateSelf draws the current
        // frame now.
        scheduleSelf(mUpdater, SystemClock.uptimeMillis() + ViewUtil.FRAME_DURATION);
        invalidateSelf();
    }

    private void stop(boolean withAnimation) {
        if (!isRunning()) {
            return;
        }
        // Marked stopped before unscheduling, so update, if it still runs, does not reschedule.
        mRunState = RUN_STATE_STOPPED;
        unscheduleSelf(mUpdater);
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return mRunState != RUN_STATE_STOPPED;
    }

    @Override
    public void scheduleSelf(Runnable what, long when) {
        // Start already sets RUN_STATE_STARTED first, so this branch applies only when scheduled
        // from a stopped state by other callers.
        if (mRunState == RUN_STATE_STOPPED) {
            mRunState = (mInAnimationDuration > 0 ? RUN_STATE_STARTING : RUN_STATE_RUNNING);
        }
        super.scheduleSelf(what, when);
    }

    private void update() {
        // The loop lasts only until draw or a caller invokes stop.
        if (mRunState != RUN_STATE_STOPPED) {
            scheduleSelf(mUpdater, SystemClock.uptimeMillis() + ViewUtil.FRAME_DURATION);
            invalidateSelf();
        }
    }

    @Override
    public void travelSpeed(int speed) {
        mTravelSpeed = speed;
    }

    @Override
    public void strokeSize(int strokeSize) {
        mStrokeSize = strokeSize;
    }

    public void strokeBgColor(int backcolor) {
        mbgColor = backcolor;
    }

    @Override
    public void strokeColors(int... strokeColors) {
        // Only index 0 is used when drawing.
        mStrokeColors = strokeColors;
    }

    @Override
    public float getMax() {
        return mMax;
    }

    @Override
    public synchronized void setMax(float max) {
        // A negative max becomes 0, which makes setProgress clamp progress to 0.
        if (max < 0) {
            max = 0;
        }
        if (max != mMax) {
            mMax = max;
            // Recomputes the fraction against the new max, e.g. progress 50 with max going from
            // 100 to 200 gives 0.25.
            setProgress(mProgress);
        }
    }

    @Override
    public void setHasAnimation(boolean hasAnimator) {
        // The next setProgress call overwrites this from the new fraction.
        mHasAnimation = hasAnimator;
    }

    @Override
    public void setCustomLayoutDirection(int direction) {
        // Only LAYOUT_DIRECTION_RTL anchors the bar on the right; any other value draws left to
        // right.
        mDirection = direction;
    }

    public boolean isLayoutRtl() {
        return mDirection == View.LAYOUT_DIRECTION_RTL;
    }
}
