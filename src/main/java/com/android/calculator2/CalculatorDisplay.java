/*
 * Shows the current equation in one of two EditText children and swaps between them with
 * ViewSwitcher animations. setText writes new text into the hidden child, copies the old
 * expression into mDisplayText, and flips views. On an upward scroll mDisplayText slides toward
 * the history line and shrinks to history text size; then the equal sign may be shown. The
 * animations depend on the view height, so onSizeChanged rebuilds them. The history, equal and
 * display TextViews must be set before setText runs.
 */
package com.android.calculator2;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spanned;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

class CalculatorDisplay extends ViewSwitcher {
    /**
     * The accepted characters include both the ASCII operators and the Unicode minus, times and
     * division signs.
     */
    private static final char[] ACCEPTED_CHARS = ("0123456789." + "+-*/\u2212\u00D7\u00F7()" + "!%^").toCharArray();
    private TextView mHistoryDisplay;
    private TextView mEqualText;
    private TextView mDisplayText;
    /**
     * Ten is used unless the layout supplies a maxDigits attribute, which is read without a
     * namespace.
     */
    private int mMaxDigits = 10;

    enum Scroll {
        UP, DOWN, NONE;
    }

    public CalculatorDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxDigits = attrs.getAttributeIntValue(null, "maxDigits", 10);
    }

    public void setHistory(TextView historyDisplay) {
        mHistoryDisplay = historyDisplay;
    }

    public void setEqualText(TextView equalText) {
        mEqualText = equalText;
    }

    public void setDisplayText(TextView displayText) {
        mDisplayText = displayText;
    }

    public int getMaxDigits() {
        return mMaxDigits;
    }

    /**
     * The same editable factory and key listener go on both children, so input behaves the same
     * whichever one is showing; exactly two EditText children are assumed.
     */
    protected void setLogic(Logic logic) {
        NumberKeyListener input = new NumberKeyListener() {
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            }

            protected char[] getAcceptedChars() {
                return ACCEPTED_CHARS;
            }

            // Returning null accepts the source unchanged, so text inserted into the field is not
            // stripped to the accepted characters.
            public CharSequence filter(CharSequence source, int start,
                    int end, Spanned dest, int dstart, int dend) {
                // No input filtering is done here.
                return null;
            }
        };
        Editable.Factory factory = new CalculatorEditable.Factory(logic);
        for (int i = 0; i < 2; i++) {
            EditText edittext = (EditText) getChildAt(i);
            edittext.setEditableFactory(factory);
            edittext.setKeyListener(input);
            edittext.setSingleLine();
        }
    }

    /**
     * Both children get the listener because either one may be the current view after a flip.
     */
    public void setOnKeyListener(View.OnKeyListener listener) {
        getChildAt(0).setOnKeyListener(listener);
        getChildAt(1).setOnKeyListener(listener);
    }

    AnimationSet animationSet;

    TranslateAnimation inAnimUp;
    TranslateAnimation outAnimUp;
    TranslateAnimation inAnimDown;
    TranslateAnimation outAnimDown;
    ScaleAnimation zoomOutAnimation;
    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        // The ratio of history text size to display text size sets how far the old expression
        // shrinks. For example, sizes 20 and 40 give 0.5.
        float font_scale = getResources().getDimension(R.dimen.history_text_size) /
                getResources().getDimension(R.dimen.display_text_size);
        // The incoming child slides up from a full view height below into place.
        inAnimUp = new TranslateAnimation(0, 0, h, 0);
        inAnimUp.setDuration(250);
        float translate_offset = getResources().getDimension(R.dimen.history_equal_width) +
                      getResources().getDimension(R.dimen.history_display_off_set);
        // The old expression moves left by the equal-sign width plus the history offset, and up
        // past the top by the view height plus horizontal padding.
        outAnimUp = new TranslateAnimation(0, -translate_offset, 0, -getHeight() -
                              getResources().getDimension(R.dimen.display_textview_padding_horizontal));
        outAnimUp.setDuration(250);
        outAnimUp.setAnimationListener(mAnimListener);
        // The pivot is the right edge and top of the view itself, so the text shrinks toward its
        // top-right corner.
        zoomOutAnimation = new ScaleAnimation(1, font_scale, 1, font_scale, 
                                     Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        zoomOutAnimation.setDuration(250);
        animationSet = new AnimationSet(true);
        animationSet.addAnimation(outAnimUp);
        animationSet.addAnimation(zoomOutAnimation);
        // Fill-after keeps the moved and shrunk state until the listener hides mDisplayText.
        animationSet.setFillAfter(true);
    }

    private boolean mIsDisplayViewHasText;
    private Editable previousText;
    /*
     * Shows the previous text while it scrolls up, then hides it and shows the equal sign.
     */
    Animation.AnimationListener mAnimListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {
            mDisplayText.setVisibility(View.VISIBLE);
        }

        // The equal sign is shown only when the displaced text was non-empty, and mDisplayText is
        // removed from layout once its move ends.
        public void onAnimationEnd(Animation animation) {
            if (mIsDisplayViewHasText && !"0".equals(getText().toString())) {
                mEqualText.setVisibility(View.VISIBLE);
            }
            mDisplayText.setVisibility(View.GONE);
        }

        public void onAnimationRepeat(Animation animation) {
        }
    };

    /*
     * Appends a string to the end of the field.
     *
     * @param delta the string to be inserted
     */
    void insert(String delta) {
        EditText editor = (EditText) getCurrentView();
        // The cursor is the text length, so the insert always appends regardless of the current
        // selection.
        int cursor = getText().length();
        editor.getText().insert(cursor, delta);
    }

    EditText getEditText() {
        return (EditText) getCurrentView();
    }

    Editable getText() {
        EditText editor = (EditText) getCurrentView();
        return editor.getText();
    }

    void setText(CharSequence text, Scroll dir) {
        setText(text, dir, false);
    }

    /**
     * Changes the text, optionally with a scrolling animation.
     *
     * @param text the text to replace the equation with
     * @param dir which way to scroll; Scroll.NONE replaces the equation
     *            without any scrolling animation
     * @param deleteAll whether the text is cleared in delete mode, which skips the animations
     */
    void setText(CharSequence text, Scroll dir, boolean deleteAll) {
        // save the contents of the EditText
        previousText = getText();
        // the view that will be shown next
        EditText editText = (EditText) getNextView();
        // The new text goes into the child that is hidden now; showNext at the end brings it on
        // screen.
        editText.setText(text);
        mEqualText.setVisibility((View.INVISIBLE));
        mIsDisplayViewHasText = (previousText != null) && !"0".equals(previousText.toString());
        if (mIsDisplayViewHasText && !deleteAll) {
            // to make the cursor showed
            Selection.setSelection(previousText, previousText.length());
            // Long expressions keep only their last 20 characters with a "..." prefix; a
            // 25-character expression keeps characters 5 to 24.
            if (previousText.length() > 20) {
                previousText = (Editable) previousText.subSequence(
                        previousText.length() - 20, previousText.length());
                mDisplayText.setText("..." + previousText);
            } else {
                mDisplayText.setText(previousText);
            }
        } else {
            mDisplayText.setText(null);
        }
        // With nothing to move, an empty previous expression never scrolls.
        if (previousText.length() == 0) {
            dir = Scroll.NONE;
        }
        boolean isShowResult = !("0".equals((editText).getText().toString()));
        // Clearing in delete mode suppresses every animation, whatever the requested direction.
        boolean isNeedClearAnim = dir != Scroll.NONE && !deleteAll;
        if (isNeedClearAnim) {
            if (dir == Scroll.UP) {
                if (isShowResult) {
                    setInAnimation(inAnimUp);
                    mDisplayText.startAnimation(animationSet);
                } else {
                    mDisplayText.setText("0");
                }
            } else {
                setInAnimation(inAnimDown);
                setOutAnimation(outAnimDown);
            }
        } else if (isShowResult || deleteAll) {
            setInAnimation(null);
            setOutAnimation(null);
        } else {
            mDisplayText.setText("0");
        }
        // A null or "0" new text also clears the history line.
        if (mHistoryDisplay != null && (text == null || "0".equals(text.toString()))) {
            mHistoryDisplay.setText(null);
        }
        editText.setSelection(text.length());
        // This flips to the child just filled, running whichever in and out animations were set
        // above.
        showNext();
    }

    /*
     * Returns the index of the start of the selection in the text.
     *
     * @return the index of the start of the selection
     */
    int getSelectionStart() {
        EditText editor = (EditText) getCurrentView();
        return editor.getSelectionStart();
    }

    /**
     * AsxCalculator's insertion point: Logic takes it from the caret before each key, and the
     * input rules move it as they edit, before the new text is written back, so it is kept here
     * rather than read from the selection.
     */
    private int mCursor = 0;

    /*
     * Empties the equation and puts the cursor at its start; an empty display shows no result
     * or error, so Logic's flags for them end too.
     */
    void clean() {
        Logic.isResult = false;
        Logic.isError = false;
        getEditText().setText("");
        mCursor = 0;
    }

    /*
     * Returns a copy of the equation to edit.
     */
    StringBuilder getStringBuilder() {
        return new StringBuilder(getText().toString());
    }

    int getCursor() {
        return mCursor;
    }

    void setCursor(int cursor) {
        mCursor = cursor;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Take the focus back whenever it is lost.
        if (!gainFocus) {
            requestFocus();
        }
    }
}
