/*
 * Draws a circular checkbox indicator: a circle, plus a three-point stroked line drawn at mScale
 * around the circle's centre. The line's middle vertex sits below its two ends when unchecked and
 * above them when checked. onStateChange flips mChecked and calls start(). start() resets
 * mBitmapRadio to 0 and drives it toward 1, either with a ValueAnimator or with self-scheduled
 * mUpdater ticks. While isRunning() is true, draw interpolates the line between the two shapes
 * with mBitmapRadio; otherwise it draws the final shape directly.
 */
package com.dalrira.android.widget.drawble;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.dalrira.android.common.R;

public class ExtendDrawable extends Drawable implements Animatable {
    Bitmap newBitmap;
    float leftCircleX;
    float leftCircleY;
    float rightCircleX;
    float rightCircleY;
    int mFrameWidth;
    int mRadius;
    /**
     * Animation progress from 0 to 1, written by the ValueAnimator listener or by update(); the
     * draw helpers read it only while mRunning is true.
     */
    private float mBitmapRadio;
    private int mAnimDuration;
    private int mWidth;
    private int mHeight;
    private long mStartTime;
    float topX;
    float leftPX;
    float rightPX;
    Matrix matrix = new Matrix();
    // 动态改变画布大小
    float mScale = 0.5f;
    /**
     * Chooses which path start() uses: the scheduleSelf/update loop when true, the ValueAnimator
     * when false.
     */
    boolean isUseSelfAnim = false;
    /**
     * Set by the animator start callback or by scheduleSelf, and cleared on animation end, cancel,
     * or when update() reaches full progress.
     */
    private boolean mRunning = false;
    private ValueAnimator mValueAnimator;

    /**
     * Posted through scheduleSelf so that each frame of the self-driven animation runs update(),
     * which may post it again.
     */
    private final Runnable mUpdater = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };
    private Paint mCirclePaint;
    private Paint mLinePaint;
    private Path mLinePath;
    private RectF mBoxRect;
    /**
     * Set from mRadius in the constructor; mThirdHeight uses integer division, so a radius of 33
     * gives 16.
     */
    private int mHalfWidth, mHalfHeight, mThirdHeight;
    private Context mContext;
    private boolean mChecked = false;
    private boolean mInEditMode = false;
    private boolean mAnimEnable = true;
    private int mStyle;  // 0：常见样式，1：实心样式
    private int mCheckColor;

    /**
     * Radius and size come from ThemeUtil.dpToPx; the intrinsic width and height are the diameter
     * plus the 2dp value, so the circle fits with a margin.
     */
    public ExtendDrawable(Context context) {
        int DP2 = ThemeUtil.dpToPx(context, 2.0F);
        radius(ThemeUtil.dpToPx(context, 11.0F));
        width(mRadius * 2 + DP2);
        height(mRadius * 2 + DP2);
        int color = context.getResources().getColor(R.color.qkwidget_system_gray);
        mCheckColor = color;
        animDuration(200);
        mContext = context;
        mFrameWidth = ThemeUtil.dpToPx(mContext, 1);
        mStyle = 0;
        mLinePaint = new Paint();
        mCirclePaint = new Paint();
        mThirdHeight = mRadius / 2;
        mHalfWidth = mRadius;
        mHalfHeight = mRadius;
        mBoxRect = new RectF();

        initPaint(mCheckColor);
        // 画线
        mLinePath = new Path();
    }

    /**
     * Replaces both paints. The line is a round-capped stroke whose width is scaled down with the
     * canvas at draw time; the circle fill or outline depends on mStyle.
     */
    public void initPaint(int color) {
        // 线画笔
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.STROKE);
        // 设置线条端点的样式
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeWidth(ThemeUtil.dpToPx(mContext, 3));

        // 初始化圆画笔
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        // 默认画实心圆
        mCirclePaint.setStyle(Paint.Style.FILL);

        // Style 0 draws an outlined circle and the line in the same colour. Any other style fills
        // the circle with the colour and draws the line in white.
        if (mStyle == 0) {
            mLinePaint.setColor(color);

            mCirclePaint.setStrokeWidth(ThemeUtil.dpToPx(mContext, 1));
            mCirclePaint.setStyle(Paint.Style.STROKE);
            mCirclePaint.setColor(color);

        } else {
            mLinePaint.setColor(0xFFFFFFFF);
            mCirclePaint.setColor(color);
        }
    }

    public void setInEditMode(boolean isEditMode) {
        mInEditMode = isEditMode;
    }

    public boolean isAnimEnable() {

        return mAnimEnable;
    }

    public void setAnimEnable(boolean enable) {

        mAnimEnable = enable;
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public int getMinimumWidth() {
        return mWidth;
    }

    @Override
    public int getMinimumHeight() {
        return mHeight;
    }

    /**
     * Returning true makes the drawable receive state changes, which is how onStateChange learns
     * about state_checked.
     */
    @Override
    public boolean isStateful() {
        return true;
    }

    /**
     * Keeps a 2·mRadius square centred in the bounds; the line's end x positions lie mRadius to
     * either side of its centre before the half scale, so at mScale 0.5 they land at ±mRadius/2
     * inside the circle.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        mBoxRect.set(bounds.exactCenterX() - mRadius, bounds.exactCenterY()
                - mRadius, bounds.exactCenterX() + mRadius,
                bounds.exactCenterY() + mRadius);
        // 画线
        topX = mBoxRect.centerX();
        leftPX = mBoxRect.centerX() - mHalfWidth;
        rightPX = mBoxRect.centerX() + mHalfWidth;

    }


    /**
     * The circle is drawn unscaled with mCirclePaint first; the line helpers then draw over it
     * inside their own save/restore, so their scale does not leak into later drawing.
     */
    @Override
    public void draw(Canvas canvas) {

        float drawX = mBoxRect.centerX();
        float drawY = mBoxRect.centerY();

        // no need to distinguish checked and unchecked for drawing circle,
        // draw it first then draw content based on checked state
        canvas.drawCircle(drawX, drawY, (float) mRadius, mCirclePaint);
        // 如果选中
        if (mChecked) {
            drawCheckCircle(canvas);
        }
        // 如果没有选中
        else {
            drawUnchekCircle(canvas);
        }
    }

    /**
     * Draws the unchecked shape: the middle vertex lies mThirdHeight below the centre and both
     * ends lie mThirdHeight above it.
     */
    private void drawUnchekCircle(Canvas canvas) {
        canvas.save();
        canvas.scale(mScale, mScale, mBoxRect.centerX(), mBoxRect.centerY());

        float top_y;
        float mLeftPY;
        float mRightPY;
        // While running, the middle vertex moves from the checked position toward the unchecked
        // one. With mRadius 20 (third 10, half 20), ratio 0 puts it at centre-10, ratio 0.5 at the
        // centre (a flat line), and ratio 1 at centre+10, matching the static branch.
        if (isRunning()) {
            top_y = mBoxRect.centerY() - mThirdHeight + mHalfHeight * mBitmapRadio;
            mLeftPY = mBoxRect.centerY() + mThirdHeight - mHalfHeight * mBitmapRadio;
            mRightPY = mLeftPY;
        } else {
            top_y = mBoxRect.centerY() + mThirdHeight;
            mLeftPY = mBoxRect.centerY() - mThirdHeight;
            mRightPY = mLeftPY;
        }

        mLinePath.reset();
        mLinePath.moveTo(rightPX, mRightPY);
        mLinePath.lineTo(topX, top_y);
        mLinePath.lineTo(leftPX, mLeftPY);
        canvas.drawPath(mLinePath, mLinePaint);
        canvas.restore();
    }

    /**
     * 画勾
     *
     * @param canvas
     */
    private void drawCheckCircle(Canvas canvas) {
        canvas.save();
        canvas.scale(mScale, mScale, mBoxRect.centerX(), mBoxRect.centerY());
        float top_y;
        float left_py;
        float right_py;
        // Mirror of the unchecked interpolation: the middle vertex starts at centre+third (the
        // previous unchecked shape) and rises by mHalfHeight·ratio to centre−third, where the
        // static branch leaves it.
        if (isRunning()) {
            top_y = mBoxRect.centerY() + mThirdHeight - mHalfHeight * mBitmapRadio;
            left_py = mBoxRect.centerY() - mThirdHeight + mHalfHeight * mBitmapRadio;
            right_py = left_py;
        } else {
            top_y = mBoxRect.centerY() - mThirdHeight;
            left_py = mBoxRect.centerY() + mThirdHeight;
            right_py = left_py;
        }

        mLinePath.reset();
        mLinePath.moveTo(rightPX, right_py);
        mLinePath.lineTo(topX, top_y);
        mLinePath.lineTo(leftPX, left_py);
        canvas.drawPath(mLinePath, mLinePaint);
        canvas.restore();
    }


    /**
     * Returns true only when the checked flag actually flips, so the host redraws. The animation
     * starts only outside edit mode with animation enabled; otherwise the next draw shows the
     * final shape at once.
     */
    @Override
    protected boolean onStateChange(int[] state) {
        boolean invalidate = false;
        boolean isChecked = ViewUtil.hasState(state, android.R.attr.state_checked);

        if (mChecked != isChecked) {
            mChecked = isChecked;
            invalidate = true;
            if (!mInEditMode && mAnimEnable) {
                start();
            }
        }
        return invalidate;
    }

    /**
     * Alpha and colour filter apply only to the line paint; the circle keeps its own paint
     * settings.
     */
    @Override
    public void setAlpha(int alpha) {

        mLinePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {

        mLinePaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {

        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Records the start time that update() measures from, and puts progress back at 0 so a new
     * animation always begins from the previous shape.
     */
    private void resetAnimation() {
        mStartTime = SystemClock.uptimeMillis();
        mBitmapRadio = 0;
    }

    /**
     * Always calls resetAnimation first, so restarting mid-animation jumps back to progress 0.
     */
    @Override
    public void start() {
        resetAnimation();
        if (isUseSelfAnim) {
            selfAnimator();
        } else {
            inlineAnimator();
        }
    }

    /**
     * Cancels any earlier animator so that two listeners never write mBitmapRadio at once.
     */
    public void inlineAnimator() {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
        // The integer values 0..100 are not read; only the animated fraction is used as progress.
        ValueAnimator valueAnimator = mValueAnimator = ObjectAnimator.ofInt(0, 100);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mBitmapRadio = valueAnimator.getAnimatedFraction();
                invalidateSelf();
            }
        });
        valueAnimator.setDuration(mAnimDuration);
        valueAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

                mRunning = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                mRunning = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

                mRunning = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    private void selfAnimator() {
        // Scheduling through the overridden scheduleSelf marks the drawable as running before the
        // first tick.
        scheduleSelf(mUpdater, SystemClock.uptimeMillis() + ViewUtil.FRAME_DURATION);
        invalidateSelf();
    }

    @Override
    public void stop() {

    }

    @Override
    public boolean isRunning() {

        return mRunning;
    }

    /**
     * Marks the animation as running before handing the runnable to the host callback.
     */
    @Override
    public void scheduleSelf(Runnable what, long when) {
        mRunning = true;
        super.scheduleSelf(what, when);
    }

    /**
     * Progress is elapsed time over mAnimDuration, capped at 1. For example, 50 ms into the
     * default 200 ms gives 0.25.
     */
    private void update() {

        long curTime = SystemClock.uptimeMillis();
        float linearTime = Math.min(((float) (curTime - mStartTime)) / mAnimDuration, 1.0f);
        mBitmapRadio = linearTime;

        // At full progress the loop ends, and no further tick or invalidate is issued from here.
        if (linearTime == 1.0f) {
            mRunning = false;
        } else {
            if (isRunning()) {
                scheduleSelf(mUpdater, SystemClock.uptimeMillis() + ViewUtil.FRAME_DURATION);
            }

            invalidateSelf();
        }
    }

    public int getType() {
        return mStyle;
    }

    /**
     * Ignores a repeated style. Style 0 uses the gray resource colour and other styles use the
     * blue one, both taken from resources rather than from mCheckColor.
     */
    public void setType(int style) {

        if (style == mStyle) {
            return;
        }

        mStyle = style;
        // With existing paints only the colour and style fields change; otherwise initPaint
        // rebuilds them with the chosen colour.
        if (mLinePaint != null && mCirclePaint != null) {
            // 0,系统默认样式 其他,蓝色样式
            if (style == 0) {
                int tempColor = mContext.getResources().
                        getColor(R.color.qkwidget_system_gray);
                mLinePaint.setColor(tempColor);

                mCirclePaint.setStrokeWidth(ThemeUtil.dpToPx(mContext, 1));
                mCirclePaint.setStyle(Paint.Style.STROKE);
                mCirclePaint.setColor(tempColor);

            } else {
                int tempColor = mContext.getResources().
                        getColor(R.color.qkwidget_system_blue);
                mCirclePaint.setStyle(Paint.Style.FILL);
                mLinePaint.setColor(0xFFFFFFFF);
                mCirclePaint.setColor(tempColor);
            }
        } else {
            if (style == 0) {
                int tempColor = mContext.getResources().
                        getColor(R.color.qkwidget_system_gray);

                initPaint(tempColor);
            } else {
                int tempColor = mContext.getResources().
                        getColor(R.color.qkwidget_system_blue);

                initPaint(tempColor);
            }
        }
    }

    public int getCheckColor() {

        return mCheckColor;
    }

    /**
     * Stores the colour and recolours the paints in place when they exist.
     */
    public void setCheckColor(int color) {

        mCheckColor = color;

        if (mLinePaint != null && mCirclePaint != null) {
            // 默认系统颜色,勾和圈都使用相同的颜色
            if (mStyle == 0) {
                mLinePaint.setColor(color);
                mCirclePaint.setColor(color);
            }
            // 勾==白色
            else {
                // In the filled style only the circle takes the colour, so the line stays white.
                mCirclePaint.setColor(color);
            }
        } else {
            initPaint(color);
        }
    }

    public void width(int width) {
        mWidth = width;
    }

    public void radius(int radius) {
        mRadius = radius;
    }

    public void height(int height) {
        mHeight = height;
    }

    public void animDuration(int duration) {
        mAnimDuration = duration;
    }
}
