/*
 * Draws a vertical column of letters, one TextView per entry, and maps a touch to a letter index
 * by dividing its Y by the height of the first row. Sliding onto a new letter shows that letter in
 * a small popup that ignores touches, jumps the grey circle to it and calls onCharChanged. Lifting
 * the finger shows the popup, calls onSelected, schedules the popup's hide and animates the
 * circle. The circle geometry comes from the first layout pass, so touches are handled here only
 * after onLayout has run. One Handler carries the animation ticks, the delayed hides and the
 * delayed animation start.
 */
package com.dalrira.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrira.android.common.R;

/**
 * Dictionary QkWidget. Shows a vertical A~Z list; touching or sliding over it
 * pops up the chosen letter and moves a circle marker to it.
 * Call setDictionaryListener to be told about the chosen letters:
 *
 * private QkDictionaryView.DictionaryListener mListener = new QkDictionaryView.DictionaryListener() {
 *     public void onSelected(String letter, int index) {
 *     }
 *     public void onCharChanged(String letter, int index) {
 *     }
 * };
 * mDictionaryView.setDictionaryListener(mListener);
 */
public class QkDictionaryView extends LinearLayout {

    /**
     * Number of precomputed offsets in the circle animation; a move uses 19 ticks spaced 16 ms
     * apart.
     */
    private static final int CIRCLE_SPLIT_TIMES = 20;
    /**
     * Default list of 26 letters and '#', split on newlines into 27 rows, so index 26 is '#'.
     */
    private static final String DICTIONARY_STR = "A\nB\nC\nD\nE\nF\nG\nH\nI\nJ\nK\nL\nM" +
            "\nN\nO\nP\nQ\nR\nS\nT\nU\nV\nW\nX\nY\nZ\n#";

    private static final int MESSAGE_ANIM = 0;
    private static final int MESSAGE_HIDE = 1;

    /**
     * Milliseconds the popup stays after its latest showing before a hide message may close it.
     */
    private static final long DIALOG_DURATION = 1500;

    private String[] mDictionary;
    private int mDictionaryLength;
    private int mLineSpaceExtra;    // Extra vertical spacing around each letter

    /**
     * Index of the letter the circle sits on or is moving to; starts at 0, the first row.
     */
    private int mLastChoiceIndex;
    private long mLastShowTime;

    /**
     * Set by onLayout; until then touches go to the default LinearLayout handling.
     */
    private boolean mIsInited;

    private float mUnitTouchArea;   // Height of each letter for touch choice
    private float mTextTopPadding;

    private Handler mAnimHandler;   // Animation Handler
    /**
     * True when no tick chain is running; ticks keep rescheduling only while it is false.
     */
    private boolean mIsOver;
    private int mAnimCount;

    /**
     * Only top and bottom change after creation; left and right stay at the first row's centre, so
     * the circle moves only vertically.
     */
    private RectF mCurPos;      // Current position
    private RectF mLastPos;     // Last drawing position
    private Paint mCirclePaint; // Circle paint
    private int mCircleRadius;  // Circle radius
    private float mLastMoveY;   // Last move point's Y

    private Dialog mDialog;
    private TextView mDialogTextView;

    private DictionaryListener mListener;
    
    /**
     * onSelected is called on each lift, and onCharChanged only when a slide reaches a different
     * letter.
     */
    public interface DictionaryListener {
        void onSelected(String str, int pos);

        void onCharChanged(String str, int pos);
    }

    public QkDictionaryView(Context context) {
        this(context, null);
    }

    public QkDictionaryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QkDictionaryView);
        // The default is 1.8 dp in pixels; each row gets half of it above and half below.
        mLineSpaceExtra = a.getDimensionPixelOffset(
                R.styleable.QkDictionaryView_lineSpacingExtra, dp2px(getContext(), 1.8f));
        a.recycle();

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // The alpha byte is zero, so the layout's own background is fully transparent.
        setBackgroundColor(0x000000FF);

        initSpannableString(DICTIONARY_STR);
        initDialog();
        initCircleBkg();
    }

    private void initSpannableString(String dictionaryStr) {
        mDictionary = dictionaryStr.split("\n");
        mDictionaryLength = mDictionary.length;

        populateSystemDictionary();
    }


    private void populateSystemDictionary() {
        // Old rows are removed first, so calling this again replaces the list rather than
        // appending to it.
        removeAllViews();
        for (int i = 0; i != mDictionary.length; ++i) {
            TextView textView = new TextView(getContext());
            textView.setTextColor(0xFF007AFF);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            textView.setText(mDictionary[i]);
            textView.setPadding(0, mLineSpaceExtra / 2,
                    0, mLineSpaceExtra / 2);
            textView.setGravity(Gravity.CENTER);
            textView.setOnTouchListener(null);

            LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            addView(textView, param);
        }
    }


    /**
     * Builds the popup once; later showings only change its text.
     */
    private void initDialog() {
        mDialogTextView = new TextView(getContext());
        int size = dp2px(getContext(), 60);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(size, size);
        mDialogTextView.setLayoutParams(params);
        mDialogTextView.setBackground(getResources().getDrawable(R.drawable.qkwidget_dictionary_toast));
        mDialogTextView.setTextColor(0xFFFFFFFF);
        mDialogTextView.setTextSize(28);
        mDialogTextView.setGravity(Gravity.CENTER);

        mDialog = new Dialog(getContext(), R.style.qkwidget_Dictionary_Dialog);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams attr = mDialog.getWindow().getAttributes();
        attr.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        // Not focusable and not touchable, so the popup neither takes focus nor catches the
        // touches of a slide over the list.
        attr.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        attr.width = size;
        attr.height = size;
        attr.windowAnimations = R.style.qkwidget_Dictionary_DialogAnim;
        mDialog.getWindow().setAttributes(attr);

        mDialog.setContentView(mDialogTextView, params);
    }

    private void initCircleBkg() {
        mIsOver = true;
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setColor(0xFFD8D8D8);
        mCircleRadius = dp2px(getContext(), 8);

        mAnimHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_ANIM:
                        // Each tick raises mAnimCount and reschedules itself 16 ms later until the
                        // count reaches CIRCLE_SPLIT_TIMES - 1; that last tick applies
                        // mYOffset[19], the whole distance, and marks the animation over.
                        if (!mIsOver && ++mAnimCount < CIRCLE_SPLIT_TIMES - 1) {
                            mAnimHandler.sendEmptyMessageDelayed(MESSAGE_ANIM, 16);
                        } else {
                            mIsOver = true;
                        }
                        // Offsets are added to the start saved in mLastPos, not to the current
                        // position, so the steps do not pile up.
                        mCurPos.top = mLastPos.top + mYOffset[mAnimCount];
                        mCurPos.bottom = mLastPos.bottom + mYOffset[mAnimCount];
                        invalidate();
                        break;

                    case MESSAGE_HIDE:
                        // Several hide messages can be queued; only one that arrives at least
                        // DIALOG_DURATION after the latest show closes the popup, so a newer
                        // letter keeps it open.
                        if (System.currentTimeMillis() - mLastShowTime >= DIALOG_DURATION) {
                            mDialog.dismiss();
                        }
                        break;
                }
                return true;
            }
        });
    }

    private void updateCirclePosition(boolean isAnimation) {
        // Example: with rows 30 px high and mTextTopPadding 2, index 3 gives a target top of 92.
        final float terminalY = mLastChoiceIndex * mUnitTouchArea + mTextTopPadding;
        if (terminalY != mCurPos.top) {
            if (isAnimation) {
                mIsOver = true;
                // The start runs 50 ms later and reads mCurPos at that point, so a new animation
                // starts from wherever the previous one stopped.
                mAnimHandler.removeMessages(MESSAGE_ANIM);
                mAnimHandler.postDelayed(new Runnable() {
                    public void run() {
                        if (mLastPos == null) {
                            mLastPos = new RectF();
                        }
                        mLastPos.top = mCurPos.top;
                        mLastPos.bottom = mCurPos.bottom;

                        calcAnimFraction(terminalY - mCurPos.top);
                        // The message is handled only after this runnable returns, so the count
                        // and flag reset below are already in place for the first tick.
                        if (mIsOver) {
                            mAnimHandler.sendEmptyMessage(MESSAGE_ANIM);
                        }
                        mAnimCount = 0;
                        mIsOver = false;
                    }
                }, 50);

            } else {
                // Keeps the circle height while jumping straight to the target; pending ticks and
                // start runnable are dropped (hide messages are stale, the popup was just shown).
                mIsOver = true;
                mAnimHandler.removeCallbacksAndMessages(null);
                float offset = mCurPos.bottom - mCurPos.top;
                mCurPos.top = terminalY;
                mCurPos.bottom = terminalY + offset;
                invalidate();
            }
        }
    }

    /**
     * Per-step Y offsets of the circle animation. They follow sin(x) from
     * 45 to 90 degrees in CIRCLE_SPLIT_TIMES steps, scaled so the last step
     * reaches the whole offset, which gives a decelerating motion.
     */
    public float[] mYOffset;

    /**
     * At step i the angle is 45 + 2.25 * (i + 1) degrees; step 19 reaches 90 degrees, where the
     * fraction is 1, so the last offset equals the full distance and earlier steps cover a growing
     * share.
     */
    private void calcAnimFraction(float offset) {
        double angleStart = 45;
        double angleTerminal = 90;
        double radianStart = Math.sin(Math.PI * angleStart / 180);
        double radianTerminal = Math.sin(Math.PI * angleTerminal / 180);
        double originalArea = radianTerminal - radianStart;

        double sinX = (angleTerminal - angleStart) / CIRCLE_SPLIT_TIMES;

        if (mYOffset == null) {
            mYOffset = new float[CIRCLE_SPLIT_TIMES];
        }

        for (int i = 0; i != CIRCLE_SPLIT_TIMES; ++i) {
            double angleCurrent = angleStart + sinX * (i + 1);
            mYOffset[i] = (float) ((Math.sin(Math.PI * angleCurrent / 180) - radianStart) /
                    originalArea * offset);
        }
    }


    private void showDialog(String tip) {
        mLastShowTime = System.currentTimeMillis();
        mDialogTextView.setText(tip);
        mDialog.show();
    }


    /**
     * Rounds to the nearest pixel: at density 2.0, 1.8 dp gives 3.6 + 0.5 = 4.1, truncated to 4.
     */
    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsOver = true;
        // Drops pending ticks, hide messages and the delayed start runnable so nothing runs on
        // this view after it leaves the window; the popup is closed here as its hide is dropped.
        mAnimHandler.removeCallbacksAndMessages(null);
        mDialog.dismiss();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int size = width - getPaddingLeft() - getPaddingRight();

        // When the content is narrower than the circle, the width becomes the diameter plus
        // horizontal padding; with radius 16 px and 20 px of content that is 32 plus padding. The
        // height is kept.
        setMeasuredDimension((size < mCircleRadius * 2) ?
                (mCircleRadius * 2 + getPaddingLeft() + getPaddingRight()) : width,
                getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs once the first row has a real width; its height becomes the per-letter touch height
        // and its centre the circle's starting point.
        if (mCurPos == null) {
            View view = getChildAt(0);

            if (view != null && view.getWidth() > 0) {
                mUnitTouchArea = view.getHeight();

                float x, y;
                x = view.getX() + view.getWidth() / 2;
                y = view.getY() + view.getHeight() / 2;

                mCurPos = new RectF(x - mCircleRadius, y - mCircleRadius,
                        x + mCircleRadius, y + mCircleRadius);

                // Top of the circle at row 0; other rows add multiples of mUnitTouchArea to it.
                mTextTopPadding = y - mCircleRadius;
            }
        }

        mIsInited = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCurPos != null) {
            canvas.drawOval(mCurPos, mCirclePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean superRet;

        if (mIsInited) {
            superRet = true;
            // Y is measured from the first row's top; with rows 30 px high, y 95 gives index 3,
            // and anything past the last row picks the last entry.
            float y = event.getY() - getChildAt(0).getTop();
            if (y < 0) {        // Touches above the list choose the first letter
                y = 0;
            }
            int index = (int) (y / mUnitTouchArea);
            if (index > mDictionaryLength - 1) {
                index = mDictionaryLength - 1;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only records the start; a plain tap takes its letter on lift.
                    mLastMoveY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    // A lift always shows and reports the letter under the finger, even an
                    // unchanged one, then animates the circle.
                    if (mLastChoiceIndex != index) {
                        mLastChoiceIndex = index;
                    }
                    showDialog(mDictionary[index]);
                    mAnimHandler.sendEmptyMessageDelayed(MESSAGE_HIDE, DIALOG_DURATION);
                    if (mListener != null) {
                        mListener.onSelected(mDictionary[mLastChoiceIndex], mLastChoiceIndex);
                    }
                    updateCirclePosition(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves of 1.5 px or less since the previous event are ignored, and a letter
                    // is reported only when the index changes.
                    if (Math.abs(mLastMoveY - y) > 1.5f) {
                        if (mLastChoiceIndex != index) {
                            mLastChoiceIndex = index;
                            showDialog(mDictionary[mLastChoiceIndex]);
                            if (mListener != null) {
                                mListener.onCharChanged(mDictionary[mLastChoiceIndex],
                                        mLastChoiceIndex);
                            }
                            // Jumps without animation, so the circle keeps up with the finger.
                            updateCirclePosition(false);
                        }
                    }
                    mLastMoveY = y;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled slide has no lift, so the popup shown while moving is hidden here.
                    mAnimHandler.sendEmptyMessageDelayed(MESSAGE_HIDE, DIALOG_DURATION);
                    break;
            }
        } else {
            superRet = super.onTouchEvent(event);
        }

        return superRet;
    }

    /** 
     * Sets the letters shown in the list.
     * 
     * @param dictionary Letter string, one letter per line
     */
    public void setText(CharSequence dictionary) {
        // Rows are rebuilt with the current mLineSpaceExtra, one row per line of the text.
        initSpannableString(dictionary.toString());
    }

    /**
     * Set up an QkDictionary monitor
     *
     * @param listener {@link DictionaryListener}
     */
    public void setDictionaryListener(DictionaryListener listener) {
        // Passing null stops the callbacks, since each call site checks for it.
        mListener = listener;
    }

    /**
     * Sets the extra vertical spacing around each letter; used the next time
     * the letters are set.
     *
     * @param linePixel extra spacing in pixels
     */
    public void setLineSpaceExtra(int linePixel) {
        mLineSpaceExtra = linePixel;
    }
}
