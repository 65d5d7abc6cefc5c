/*
 * Draws a toggle switch: a white knob path on top of two cross-fading bitmaps, with the knob
 * placed between two end centres inside a fixed-size box centred in the bounds. The owning view's
 * checked state arrives through onStateChange, which flips mChecked and starts an animation. An
 * AnimatorSet drives two 0–1 fractions, mleftRadio and mrightRadio, over different durations, or a
 * self-scheduled frame loop advances mrightRadio alone. Each draw reads mChecked, isRunning() and
 * those fractions to place the knob's two ends and set the bitmap alphas, and the layout direction
 * mirrors the motion. The selected bitmap's height sets the knob radius, so replacing that bitmap
 * changes the geometry.
 */
package com.dalrira.android.widget.drawble;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.dalrira.android.common.R;
import com.dalrira.android.widget.QkSwitch;

public class SwitchDrawable extends Drawable implements Animatable {
    /**
     * These four centres are overwritten at the start of every draw, so between frames they hold
     * the last frame's values.
     */
    float leftCircleX;
    float leftCircleY;
    float rightCircleX;
    float rightCircleY;
    private Context mContext;
    private int DP_1;
    private int DP_2;
    /**
     * Inset subtracted from the track radius to get the knob radius, so the knob sits 2dp inside
     * each end.
     */
    private int DP_OFF;
    int mBoxWidth;
    int mHalfWidth;
    int mBoxHeight;
    private int mWidth;
    private int mHeight;
    int mFrameWidth;
    private Paint mCirclePaint;
    private Paint mCircleShdowPaint;
    private Paint mCircleFramePaint;
    private Paint mBitmapFillPaint;
    private Paint mFramePaint;
    /**
     * Keeps the real selected bitmap so updataDrable can restore it after swapping mSeletcedBitmap
     * for the unselected one.
     */
    private Bitmap mTempSelectedBitmap;
    private Bitmap mSeletcedBitmap;
    private Bitmap mUnselectedBitmap;
    /**
     * Offsets are measured from (0,0) and centre the selected bitmap within mWidth x mHeight, not
     * within the current bounds.
     */
    int mBitmapTop;
    int mBitmapLeft;
    int mViewCenterX;
    int mViewCenterY;
    Path mPath;
    private RectF mBoxRect;
    private int mBitmapHeight;
    /**
     * Half the selected bitmap's height; draw uses it as the track radius, so the knob size
     * follows the bitmap.
     */
    int mHalfHeight;
    private QkSwitch mQkSwitch;
    /**
     * Progress of the knob's two ends from 0 to 1. mleftRadio also sets the bitmap cross-fade
     * alpha.
     */
    private float mleftRadio;
    private float mrightRadio;
    RectF mLeftCircleRect = new RectF();
    RectF mRightCircleRect = new RectF();
    /**
     * Chooses the frame loop in selfAnimator over the AnimatorSet in start; nothing shown sets it
     * to true.
     */
    boolean isUserSelfAnim = false;

    private int mUnCheckColor;
    private int mAnimDuration;
    private long mStartTime;
    private boolean mRunning = false;
    private AnimatorSet mAnimatorSet;
    /**
     * Posted through scheduleSelf by selfAnimator and by update itself, so each run schedules the
     * next frame until progress reaches 1.
     */
    private final Runnable mUpdater = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };
    private boolean mChecked = false;
    private boolean mInEditMode = false;
    private boolean mAnimEnable = true;
    /**
     * Only View.LAYOUT_DIRECTION_RTL mirrors the motion; any other value behaves as left-to-right.
     */
    private int mDirection = View.LAYOUT_DIRECTION_LTR;
    private int mBitmpaId;

    /**
     * Both bitmaps must decode here, because their height and width are read right away to fix the
     * knob radius and the bitmap offsets.
     */
    public SwitchDrawable(Context context) {
        unCheckColor(0xFFD9D9D9);
        animDuration(200);
        mContext = context;
        DP_1 = ThemeUtil.dpToPx(mContext,1);
        DP_2 = ThemeUtil.dpToPx(mContext,2);
        DP_OFF = ThemeUtil.dpToPx(mContext,2);
        mBoxWidth = ThemeUtil.dpToPx(mContext,40);
        mHalfWidth = ThemeUtil.dpToPx(mContext,20);
        mBoxHeight = ThemeUtil.dpToPx(mContext,24);
        // The intrinsic size is the 40x24dp box plus 1dp of width and 10dp of height, about
        // 41x34dp.
        mWidth = mBoxWidth + DP_1;
        mHeight = mBoxHeight + DP_1 * 10;

        mFrameWidth = DP_1;

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setStrokeWidth(0);
        mCirclePaint.setColor(0xFFFFFFFF);
        // Soft shadow below the knob: 2dp blur, 2dp downward offset, black at 24% alpha (int of
        // 61.2, so 61).
        mCirclePaint.setShadowLayer(DP_2, 0, DP_2, Color.argb((int) (255 * 0.24), 0, 0, 0));

        mCircleShdowPaint = new Paint();
        mCircleShdowPaint.setAntiAlias(true);
        mCircleShdowPaint.setStyle(Paint.Style.FILL);
        mCircleShdowPaint.setStrokeWidth(0);
        mCircleShdowPaint.setColor(0xFF000000);
        mCircleShdowPaint.setShadowLayer(30, 5, 2, Color.argb(125, 255, 0, 0));

        mCircleFramePaint = new Paint();
        mCircleFramePaint.setAntiAlias(true);
        mCircleFramePaint.setStyle(Paint.Style.FILL);
        mCircleFramePaint.setStrokeWidth(0);
        mCircleFramePaint.setColor(0xFF000000);
        mCircleFramePaint.setShadowLayer(DP_1 * 8, 0, DP_1 * 8, Color.argb((int) (255 * 1), 0, 0, 0));

        mBitmapFillPaint = new Paint();
        mBitmapFillPaint.setAntiAlias(true);
        mBitmapFillPaint.setStyle(Paint.Style.FILL);

        mFramePaint = new Paint();
        mFramePaint.setAntiAlias(true);
        mFramePaint.setStyle(Paint.Style.FILL);
        mFramePaint.setStrokeWidth(DP_1);
        mFramePaint.setColor(0xFFFFFFFF);

        mTempSelectedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.qkwidget_switch_select);
        mSeletcedBitmap = mTempSelectedBitmap;
        mUnselectedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.qkwidget_switch_unselect);
        mBitmapTop = mHeight / 2 - (mSeletcedBitmap.getHeight()) / 2;
        mBitmapLeft = mWidth / 2 - (mSeletcedBitmap.getWidth()) / 2;
        mViewCenterX = mWidth / 2;
        mViewCenterY = mHeight / 2;
        mPath = new Path();
        mBoxRect = new RectF();
        mBitmapHeight = mSeletcedBitmap.getHeight();
        mHalfHeight = mBitmapHeight / 2;
    }

    /**
     * Keeps the owning switch. Nothing shown here reads it after construction.
     */
    public SwitchDrawable(Context mContext, QkSwitch qkSwitch) {
        this(mContext);
        mQkSwitch = qkSwitch;
    }

    /**
     * Records the resource id, decodes it, then hands it to the Bitmap overload, which recomputes
     * the offsets and the knob radius.
     */
    public void setSelectedDrawableBitmap(int resID) {
        mBitmpaId = resID;
        mTempSelectedBitmap = BitmapFactory.decodeResource(mContext.getResources(), resID);
        mSeletcedBitmap = mTempSelectedBitmap;
        setSelectedDrawableBitmap(mSeletcedBitmap);
    }

    /**
     * Only the bitmap is replaced. It is drawn at the offsets computed from the selected bitmap,
     * so a different size is not re-centred.
     */
    public void setUnSelectedDrawableBitmap(int resID) {
        mUnselectedBitmap = BitmapFactory.decodeResource(mContext.getResources(), resID);
    }

    /**
     * A null bitmap is ignored. Otherwise both the shown and the restore copy are replaced, and
     * the centring offsets and knob radius are derived from the new size.
     */
    public void setSelectedDrawableBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            mSeletcedBitmap = bitmap;
            mTempSelectedBitmap = bitmap;
            mBitmapTop = mHeight / 2 - (mSeletcedBitmap.getHeight()) / 2;
            mBitmapLeft = mWidth / 2 - (mSeletcedBitmap.getWidth()) / 2;
            mBitmapHeight = mSeletcedBitmap.getHeight();
            mHalfHeight = mBitmapHeight / 2;
        }
    }

    /**
     * A null bitmap is ignored and the previous unselected bitmap stays.
     */
    public void setUnSelectedDrawableBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            mUnselectedBitmap = bitmap;
        }
    }

    public void setInEditMode(boolean inEditMode) {
        mInEditMode = inEditMode;
    }

    public boolean isAnimEnable() {
        return mAnimEnable;
    }

    public void setAnimEnable(boolean animEnable) {
        mAnimEnable = animEnable;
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
     * Returning true makes the framework pass view state arrays to onStateChange, which is how the
     * checked flag reaches this drawable.
     */
    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Centres a 40x24dp box in the new bounds. Draw uses only its centre, so the knob follows
        // the bounds while the bitmaps keep their fixed offsets.
        mBoxRect.set(bounds.exactCenterX() - mBoxWidth / 2,
                bounds.exactCenterY() - mBoxHeight / 2,
                bounds.exactCenterX() + mBoxWidth / 2,
                bounds.exactCenterY() + mBoxHeight / 2);
    }

    /**
     * Derives the two rest centres from the box centre and radius, then delegates to the checked
     * or unchecked painter.
     */
    @Override
    public void draw(Canvas canvas) {

        float radius = mHalfHeight;
        float rectX = mBoxRect.centerX();
        float rectY = mBoxRect.centerY();
        // The left centre sits one radius in from the box's left edge. With mHalfWidth 20 and
        // radius 12, it lies 8 left of the box centre and the right centre 8 right, so the travel
        // is 16.
        leftCircleX = rectX - mHalfWidth + radius;
        leftCircleY = rectY;
        rightCircleX = (mHalfWidth + rectX) - mHalfHeight;
        rightCircleY = rectY;

        canvas.save();
        if (mChecked) {
            drawCheckCircle(canvas, radius, leftCircleX, leftCircleY, rightCircleX, rightCircleY, mPath);
        } else {
            drawUncheckCircle(canvas, radius, leftCircleX, leftCircleY, rightCircleX, rightCircleY, mPath);
        }
        canvas.restore();
    }

    private Path mFramePath;

    /**
     * Built on the first call from mBoxRect and the given radius, then cached. Later bounds or
     * radius changes do not rebuild it.
     */
    public Path getFramePath(float radius) {
        if (mFramePath == null) {
            float rectX = mBoxRect.centerX();
            float rectY = mBoxRect.centerY();
            // This left centre is shifted a further 2dp inward compared with the one draw uses.
            float leftCircleX = rectX - mHalfWidth + radius + DP_1 * 2;
            float leftCircleY = rectY;
            float rightCircleX = (mHalfWidth + rectX) - mHalfHeight;
            float rightCircleY = rectY;


            mFramePath = new Path();
            mFramePath.reset();
            mFramePath.moveTo(leftCircleX, leftCircleY + radius);
            RectF rectF = new RectF();
            rectF.set(leftCircleX - radius, leftCircleY - radius, leftCircleX + radius, leftCircleY + radius);
            // A 180° sweep from 90° traces the left half of the left end circle, and the matching
            // -90° arc below traces the right half of the right one.
            mFramePath.addArc(rectF, 90, 180);


            mFramePath.lineTo(rightCircleX, rightCircleY - radius);
            rectF.set(rightCircleX - radius, rightCircleY - radius, rightCircleX + radius, rightCircleY + radius);
            mFramePath.addArc(rectF, -90, 180);

            mFramePath.lineTo(leftCircleX, leftCircleY + radius);
        }
        return mFramePath;
    }

    /**
     * Unchecked rest position is the left centre in left-to-right layouts and the right centre in
     * RTL. While animating, the ends move from the opposite side toward it.
     */
    private void drawUncheckCircle(Canvas canvas, float radius, float leftCircleX, float leftCircleY, float rightCircleX, float rightCircleY, Path path) {
        // Example: radius 12dp gives a knob radius of 10dp.
        float radiusOff = radius - DP_OFF;
        int f = 255;
        float cleftCircleX = leftCircleX;
        float crightCircleX = rightCircleX;
        // Uses mRunning, not the fraction values, so fractions left over from the last animation
        // are ignored at rest.
        if (isRunning()) {
            if (isSupportRtl()) {
                // Each end interpolates by its own fraction. With rightCircleX − leftCircleX = 16
                // and mleftRadio 0.5, that end is 8 from its start.
                cleftCircleX = leftCircleX + (rightCircleX - leftCircleX) * mleftRadio;
                crightCircleX = leftCircleX + (rightCircleX - leftCircleX) * mrightRadio;
            } else {
                cleftCircleX = rightCircleX - (rightCircleX - leftCircleX) * mleftRadio;
                crightCircleX = rightCircleX - (rightCircleX - leftCircleX) * mrightRadio;
            }
            // The unselected bitmap fades in as mleftRadio rises, and the selected one is drawn
            // with the complementary alpha, so together they cross-fade.
            f = (int) (255 * mleftRadio);
            mBitmapFillPaint.setAlpha(f);
        } else {
            // Collapsing both ends onto one centre makes the two half-arcs form a single full
            // circle at the resting side.
            if (isSupportRtl()) {
                cleftCircleX = rightCircleX;
            } else {
                crightCircleX = leftCircleX;
            }
        }
        // The alpha must be set before each drawBitmap because one Paint is shared by both
        // bitmaps. At rest f stays 255, so only the unselected bitmap shows.
        mBitmapFillPaint.setAlpha(f);
        canvas.drawBitmap(mUnselectedBitmap, mBitmapLeft, mBitmapTop, mBitmapFillPaint);
        mBitmapFillPaint.setAlpha(255 - f);
        canvas.drawBitmap(mSeletcedBitmap, mBitmapLeft, mBitmapTop, mBitmapFillPaint);
        // Both end rectangles use the inset radius around the current, possibly interpolated, end
        // centres.
        mLeftCircleRect.set(cleftCircleX - radiusOff, leftCircleY - radiusOff, cleftCircleX + radiusOff, leftCircleY + radiusOff);
        mRightCircleRect.set(crightCircleX - radiusOff, rightCircleY - radiusOff, crightCircleX + radiusOff, rightCircleY + radiusOff);
        // The shared mPath is reset every frame. Otherwise the arcs from earlier frames would
        // accumulate.
        path.reset();
        path.moveTo(cleftCircleX, leftCircleY - radiusOff);
        path.addArc(mLeftCircleRect, -90, 180);
        path.lineTo(crightCircleX, rightCircleY + radiusOff);
        path.addArc(mRightCircleRect, 90, 180);
        path.lineTo(cleftCircleX, leftCircleY - radiusOff);
        canvas.drawPath(path, mCirclePaint);
    }

    /**
     * Mirror of drawUncheckCircle. The checked rest position is the right centre in left-to-right
     * layouts and the left centre in RTL, and the selected bitmap is the one faded in.
     */
    private void drawCheckCircle(Canvas canvas, float radius, float leftCircleX, float leftCircleY, float rightCircleX, float rightCircleY, Path path) {
        float radiusOff = radius - DP_OFF;
        int f = 255;
        float cleftCircleX = leftCircleX;
        float crightCircleX = rightCircleX;
        if (isRunning()) {
            if (isSupportRtl()) {
                cleftCircleX = rightCircleX - (rightCircleX - leftCircleX) * mleftRadio;
                crightCircleX = rightCircleX - (rightCircleX - leftCircleX) * mrightRadio;
            } else {
                cleftCircleX = leftCircleX + (rightCircleX - leftCircleX) * mleftRadio;
                crightCircleX = leftCircleX + (rightCircleX - leftCircleX) * mrightRadio;
            }
            // At rest f is 255, so only the selected bitmap is visible. During the animation it
            // fades in with mleftRadio.
            f = (int) (255 * mleftRadio);
            mBitmapFillPaint.setAlpha(f);
        } else {
            // In RTL both ends collapse onto the left centre. Otherwise they collapse onto the
            // right centre.
            if (isSupportRtl()) {
                crightCircleX = leftCircleX;
            } else {
                cleftCircleX = rightCircleX;
            }
        }
        mBitmapFillPaint.setAlpha(f);
        canvas.drawBitmap(mSeletcedBitmap, mBitmapLeft, mBitmapTop, mBitmapFillPaint);
        mBitmapFillPaint.setAlpha(255 - f);
        canvas.drawBitmap(mUnselectedBitmap, mBitmapLeft, mBitmapTop, mBitmapFillPaint);

        mLeftCircleRect.set(cleftCircleX - radiusOff, leftCircleY - radiusOff, cleftCircleX + radiusOff, leftCircleY + radiusOff);
        mRightCircleRect.set(crightCircleX - radiusOff, rightCircleY - radiusOff, crightCircleX + radiusOff, rightCircleY + radiusOff);
        path.reset();
        path.moveTo(cleftCircleX, leftCircleY - radiusOff);
        path.addArc(mLeftCircleRect, -90, 180);
        path.lineTo(crightCircleX, rightCircleY + radiusOff);
        path.addArc(mRightCircleRect, 90, 180);
        path.lineTo(cleftCircleX, leftCircleY - radiusOff);
        canvas.drawPath(path, mCirclePaint);
    }

    /**
     * Returns true only when the checked flag actually flips, which tells the framework the
     * drawable changed. Repeated identical states do nothing.
     */
    @Override
    protected boolean onStateChange(int[] state) {
        final boolean checked = ViewUtil.hasState(state, android.R.attr.state_checked);
        if (mChecked != checked) {
            mChecked = checked;
            // With edit mode on or animation disabled, no animation starts and the next draw shows
            // the rest position directly, unless a previous animation is still marked running.
            if (!mInEditMode && mAnimEnable) {
                start();
            }
            return true;
        }
        return false;
    }

    /**
     * Alpha and colour filter reach only the knob paint. The bitmaps keep their own cross-fade
     * alpha.
     */
    @Override
    public void setAlpha(int alpha) {
        mCirclePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mCirclePaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Only mrightRadio is zeroed here. mleftRadio keeps its last value until an animator updates
     * it.
     */
    private void resetAnimation() {
        mStartTime = SystemClock.uptimeMillis();
        mrightRadio = 0.0f;
    }

    /**
     * Restarting during an animation resets the start time, so the new motion begins from the
     * rest-side start position.
     */
    @Override
    public void start() {
        resetAnimation();
        if (isUserSelfAnim) {
            selfAnimator();
        } else {
            inlineAnimator();
        }
    }

    /**
     * Runs two animators together, one per knob end. The end nearer the destination side gets
     * 100ms extra, so with the default 200ms one end runs 200ms and the other 300ms and the knob
     * stretches as it moves.
     */
    public void inlineAnimator() {
        float DurationSpare = 100;
        long rightCircleAnim = mAnimDuration;
        long leftCircleAnim = mAnimDuration;
        // Checked in left-to-right layouts lengthens the right end's animator. Every other
        // combination mirrors that choice by direction and target state.
        if (mChecked) {
            if (isSupportRtl()) {
                leftCircleAnim = (long) (leftCircleAnim + DurationSpare);
            } else {
                rightCircleAnim = (long) (rightCircleAnim + DurationSpare);
            }
        } else {
            if (isSupportRtl()) {
                rightCircleAnim = (long) (rightCircleAnim + DurationSpare);
            } else {
                leftCircleAnim = (long) (leftCircleAnim + DurationSpare);
            }
        }
        // The int range 0–100 is never read. Only the animated fraction, from 0 to 1, is copied
        // into the progress field.
        ValueAnimator leftCircleAni = ObjectAnimator.ofInt(0, 100);
        leftCircleAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mleftRadio = animation.getAnimatedFraction();
                invalidateSelf();
            }
        });
        leftCircleAni.setDuration(leftCircleAnim);
        ValueAnimator rightCircleAni = ObjectAnimator.ofInt(0, 100);
        rightCircleAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mrightRadio = animation.getAnimatedFraction();
                invalidateSelf();
            }
        });
        rightCircleAni.setDuration(rightCircleAnim);
        // Cancelling the previous set fires its end listener, which clears mRunning. The new set's
        // start listener then sets it again.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
        AnimatorSet animatorSet = mAnimatorSet = new AnimatorSet();
        animatorSet.playTogether(leftCircleAni, rightCircleAni);
        animatorSet.addListener(new Animator.AnimatorListener() {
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
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // The set's interpolator is applied to both child animators, so both fractions decelerate
        // toward 1.
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();

    }

    /**
     * Drives only mleftRadio over mAnimDuration and never touches mRunning, so its updates change
     * the picture only while isRunning() is already true.
     */
    public void drawBitmapAnimator() {
        ValueAnimator animator = ObjectAnimator.ofInt(0, 100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mleftRadio = animation.getAnimatedFraction();
                invalidateSelf();
            }
        });
        animator.setDuration(mAnimDuration);
        animator.start();
    }

    /**
     * The overridden scheduleSelf marks the drawable running before the first frame is posted one
     * frame (16ms) ahead.
     */
    private void selfAnimator() {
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
     * Every scheduled frame also sets mRunning, which keeps the draw methods on their animating
     * branch.
     */
    @Override
    public void scheduleSelf(Runnable what, long when) {
        mRunning = true;
        super.scheduleSelf(what, when);
    }

    /**
     * Frame step of the self-driven loop. It advances only mrightRadio and reschedules itself
     * while mRunning stays true.
     */
    private void update() {
        long curTime = SystemClock.uptimeMillis();
        // Elapsed time over duration, capped at 1. With a 200ms duration, 50ms in gives 0.25.
        mrightRadio = Math.min(1, (float) (curTime - mStartTime) / mAnimDuration);
        // Reaching exactly 1 ends the loop. This final step does not invalidate again.
        if (mrightRadio == 1.0f) {
            mRunning = false;
        } else {
            if (isRunning()) {
                scheduleSelf(mUpdater, SystemClock.uptimeMillis() + ViewUtil.FRAME_DURATION);
            }
            invalidateSelf();
        }
    }

    public void unCheckColor(int colorOfUnCheck) {
        mUnCheckColor = colorOfUnCheck;
    }

    public void animDuration(int animDuration) {
        mAnimDuration = animDuration;
    }

    /**
     * When disabled, the unselected bitmap is shown in both positions. Enabling restores the
     * selected bitmap saved in mTempSelectedBitmap.
     */
    public void updataDrable(boolean isEnble) {

        if (isEnble) {
            mSeletcedBitmap = mTempSelectedBitmap;
        } else {
            mSeletcedBitmap = mUnselectedBitmap;
        }
        invalidateSelf();
    }

    /**
     * Stored only. It takes effect on the next draw or the next start, through isSupportRtl.
     */
    public void setDirection(int layoutDirection) {
        mDirection = layoutDirection;

    }

    public boolean isSupportRtl() {
        return mDirection == View.LAYOUT_DIRECTION_RTL;
    }
}
