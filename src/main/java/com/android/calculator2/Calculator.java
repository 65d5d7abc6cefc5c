/*
 * Runs the calculator screen, which can switch between a simple key pad and a scientific key pad.
 * Both pads are inflated into one frame, and only one is visible at a time. History loaded through
 * Persist is shared by the display, Logic and the history adapter, and key events on the display
 * reach Logic through mListener. When the sliding switch flips, each button listed in
 * R.array.scientific_buttons is animated from its place in the visible pad to its twin in the
 * other pad. The first animation to end swaps pad visibility through changePad, guarded by
 * mNeedChangePad. onPause writes the history and delete mode back through Persist.
 */
package com.android.calculator2;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.calculator2.adapter.HistoryAdapter;
import com.android.calculator2.history.History;

import miui.util.HapticFeedbackUtil;
import miui.widget.SlidingButton;

public class Calculator extends Activity
        implements CompoundButton.OnCheckedChangeListener, Logic.Listener {
    /**
     * Created in onCreate and released in onDestroy, so it is only used while the activity is
     * alive.
     */
    private HapticFeedbackUtil mHapticFeedbackUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting FLAG_ALT_FOCUSABLE_IM on a focusable window keeps the soft input method from
        // being brought up for the display's EditTexts; the on-screen pads supply the input.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setContentView(R.layout.main);
        mHapticFeedbackUtil = new HapticFeedbackUtil(this, false);

        // The switch may be missing from a layout, so the listener and the accessibility delegate
        // are attached only when the view is found.
        mStyleSwitch = (SlidingButton) findViewById(R.id.switch_calculator_style);
        if (mStyleSwitch != null) {
            mStyleSwitch.setOnCheckedChangeListener(Calculator.this);
            setAccessibilityDelegate();
        }

        mPadView = (FrameLayout) findViewById(R.id.key_board_container);
        // Both pads are inflated without a parent and stacked in the same FrameLayout;
        // removeAllViews drops anything the layout put in the container first.
        mSimplePad = View.inflate(this, R.layout.simple_pad, null);
        mPadView.removeAllViews();
        mPadView.addView(mSimplePad);
        mScientificPad = View.inflate(this, R.layout.scientific_pad, null);
        ((TextView) mScientificPad.findViewById(R.id.digit0_text))
                .setTypeface(Typeface.DEFAULT_BOLD);
        ((TextView) mSimplePad.findViewById(R.id.digit0_simple_text))
                .setTypeface(Typeface.DEFAULT_BOLD);
        // The scientific pad is added last, so it draws above the simple pad; hiding it makes the
        // screen start on the simple pad, which matches mIsScientific starting false.
        mPadView.addView(mScientificPad);
        // change to simple pad layout
        mScientificPad.setVisibility(View.INVISIBLE);

        // Persist is loaded before Logic is built, so the saved history and delete mode exist when
        // Logic needs them.
        mPersist = new Persist(this);
        mPersist.load();
        mHistory = mPersist.history;
        mDisplay = (CalculatorDisplay) findViewById(R.id.display);
        mDisplay.setHistory((TextView) findViewById(R.id.history));
        mDisplay.setDisplayText((TextView) findViewById(R.id.display_text_view));
        mDisplay.setEqualText((TextView) findViewById(R.id.equal_text_view));
        
        mLogic = new Logic(this, mHistory, mDisplay);
        mLogic.setListener(this);
        mLogic.setDeleteMode(mPersist.getDeleteMode());
        // Logic's line length comes from the display's maxDigits attribute, which defaults to 10.
        mLogic.setLineLength(mDisplay.getMaxDigits());
        HistoryAdapter historyAdapter = new HistoryAdapter(this, mHistory, mLogic);
        // The adapter observes the history, so changes made through Logic are reflected in the
        // history list.
        mHistory.setObserver(historyAdapter);
        mListener.setHandler(mLogic, null);
        
        mDisplay.setOnKeyListener(mListener);
        // This runs last, after the listener, delete mode and line length are set, so the restored
        // expression is handled with the final configuration.
        mLogic.resumeWithHistory();
    }

    /**
     * Makes accessibility services speak the pad change instead of a checked or unchecked state.
     */
    private void setAccessibilityDelegate() {
        mStyleSwitch.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host,
                            AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Reporting the switch as not checkable makes it read as an action rather than a
                // toggle.
                info.setCheckable(false);
                info.setContentDescription(getSwitchButtonState(true));
            }

            @Override
            public boolean dispatchPopulateAccessibilityEvent(View host,
                            AccessibilityEvent event) {
                boolean ret = super.dispatchPopulateAccessibilityEvent(host, event);
                if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    // Click events carry the state text built after changeAnimation has updated
                    // mIsScientific, so the spoken text describes the change just made.
                    event.getText().add(getSwitchButtonState(false));
                }
                return ret;
            }
        });
    }

    /**
     * With isFirst true, the text names the pad the switch will move to next: in simple mode
     * mIsScientific is false, so the result is "switch to scientific pad". With isFirst false, the
     * test is inverted and names the pad just entered. Example: after flipping to scientific,
     * mIsScientific is true and the click event gets the "switch to scientific pad" text.
     */
    private String getSwitchButtonState(boolean isFirst) {
        boolean isOnState;
        if (isFirst) {
            isOnState = !mIsScientific;
        } else {
            isOnState = mIsScientific;
        }
        return isOnState ? getString(R.string.switch_to_scientific_pad)
                        : getString(R.string.switch_to_standard_pad);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mHapticFeedbackUtil.performHapticFeedback("calculator", false);
        // A checked switch means the scientific pad, so toSimple is the negation of isChecked.
        changeAnimation(!isChecked);
        // This is sent after changeAnimation, so mIsScientific already holds the new pad when the
        // click text is added.
        buttonView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
    }

    @Override
    protected void onDestroy() {
        mHapticFeedbackUtil.release();
        super.onDestroy();
    }

    /**
     * Starts one translate-and-scale animation for every shared button id; the pad views
     * themselves are swapped only when an animation ends.
     */
    public void changeAnimation(boolean toSimple) {
        int [] scientificButtonFrom = new int[2];
        int [] scientificButtonTo = new int[2];
        TypedArray scientificID = getResources().obtainTypedArray(R.array.scientific_buttons);
        // mIsScientific is set before any animation starts because changePad reads it when the
        // first animation ends.
        mIsScientific = !toSimple;
        if (mIsScientific) {
            // make external pad visible
            findViewById(R.id.external_pad).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.external_pad).setVisibility(View.INVISIBLE);
        }
        // Every per-button listener shares this flag, so the pads are swapped exactly once per
        // switch.
        mNeedChangePad = true;
        for (int i = 0 ; i < scientificID.length(); i++) {
            Animation animTranlate, animScale;
            AnimationSet animationSet = new AnimationSet(true);
            View from, to;
            // The from view is always in the pad currently shown and to is its twin with the same
            // id in the other pad.
            if (toSimple) {
                from = mScientificPad.findViewById(scientificID.getResourceId(i, 0));
                to = mSimplePad.findViewById(scientificID.getResourceId(i, 0));
            } else {
                from = mSimplePad.findViewById(scientificID.getResourceId(i, 0));
                to = mScientificPad.findViewById(scientificID.getResourceId(i, 0));
            }
            // Window coordinates put the two overlapping pads in one space, so the difference is
            // the on-screen distance to travel.
            from.getLocationInWindow(scientificButtonFrom);
            to.getLocationInWindow(scientificButtonTo);
            
            // The translation is divided by the scale factor because the scale in the same set
            // also multiplies it. Example: deltaX 200 with scaleWidth 2 uses 100, which the scale
            // turns back into 200.
            float deltaX = scientificButtonTo[0] - scientificButtonFrom[0];
            float deltaY = scientificButtonTo[1] - scientificButtonFrom[1];
            float scaleWidth =  (float)to.getWidth() / (float)from.getWidth();
            float scaleHeight =  (float)to.getHeight() / (float)from.getHeight();
            // index 10 is the equal button
            if (i == 10) {
                specialAnimation(toSimple, false);
                if (toSimple) {
                    animTranlate = new TranslateAnimation(0, (deltaX / scaleWidth), 0, 0);
                    animScale = new ScaleAnimation( 1, scaleWidth, 1, scaleHeight, 0, from.getBottom());
                } else {
                    animTranlate = new TranslateAnimation(0,
                                    (deltaX / scaleWidth - mSimplePad.findViewById(R.id.equal_simple_text).getWidth()),0, 0);
                    animScale = new ScaleAnimation(1, scaleWidth, 1, scaleHeight, from.getRight(), from.getBottom());
                }
            } else {
                // index 0 is the zero digit button
                if (i == 0) {
                    // The zero digit's label is animated separately, started once with the first
                    // button.
                    specialAnimation(toSimple, true);
                }
                animTranlate = new TranslateAnimation(0, deltaX / scaleWidth, 0, deltaY / scaleHeight);
                // Pivoting at the top-left corner lets the scaled translation line up the button's
                // corner with its target.
                animScale = new ScaleAnimation( 1, scaleWidth, 1, scaleHeight, 0, 0);
            }
            // The 150 ms duration matches the label animations in specialAnimation, so labels and
            // buttons arrive together.
            animScale.setDuration(150);
            animTranlate.setDuration(150);
            animationSet.addAnimation(animTranlate);
            animationSet.addAnimation(animScale);
            final View view = from;
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Whichever button animation ends first swaps the pads; clearing the flag
                    // makes the remaining listeners skip the swap.
                    if (mNeedChangePad) {
                        changePad();
                        // only change pad once
                        mNeedChangePad = false;
                    }
                    // Clearing the animation returns the source view to its layout position, which
                    // is now inside the hidden pad.
                    view.clearAnimation();
                }
            });
            from.startAnimation(animationSet);
        }
        scientificID.recycle();
    }

    /**
     * Slides the text label of the zero or equal key so its center lands on the center of the
     * matching label in the other pad. It has no scaling, so only the position changes.
     */
    public void specialAnimation(boolean toSimple, boolean isDigitZero) {
        int [] scientificButtonFrom = new int[2];
        int [] scientificButtonTo = new int[2];
        View from, to;
        if (toSimple) {
            if (isDigitZero) {
                from = mScientificPad.findViewById(R.id.digit0_text);
                to = mSimplePad.findViewById(R.id.digit0_simple_text);
            } else {
                from = mScientificPad.findViewById(R.id.equal_text);
                to = mSimplePad.findViewById(R.id.equal_simple_text);
            }
        } else {
            if (isDigitZero) {
                from = mSimplePad.findViewById(R.id.digit0_simple_text);
                to = mScientificPad.findViewById(R.id.digit0_text);
            } else {
                from = mSimplePad.findViewById(R.id.equal_simple_text);
                to = mScientificPad.findViewById(R.id.equal_text);
            }
        }
        from.getLocationInWindow(scientificButtonFrom);
        to.getLocationInWindow(scientificButtonTo);

        float deltaX = scientificButtonTo[0] - scientificButtonFrom[0];
        float deltaY = scientificButtonTo[1] - scientificButtonFrom[1];
        // Half the size difference centers the label. This is integer division before the float
        // conversion, so a height change from 40 to 61 gives 10, not 10.5.
        float offsetY = (to.getHeight() - from.getHeight()) / 2;
        float offsetX = (to.getWidth() - from.getWidth()) / 2;

        Animation btnTextAnimation =
                        new TranslateAnimation(0, (deltaX + offsetX), 0, (deltaY + offsetY));
        final View view = from;
        btnTextAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
            }
        });
        btnTextAnimation.setDuration(150);
        // The listener clears the animation at the end, so the label snaps back to its own layout
        // position once the pads have been swapped.
        from.startAnimation(btnTextAnimation);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Saving here, rather than in onSaveInstanceState, stores the history and delete mode every
     * time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        mLogic.updateHistory();
        mPersist.setDeleteMode(mLogic.getDeleteMode());
        mPersist.save();
    }

    static void log(String message) {
    }

    @Override
    public void onDeleteModeChange() {
    }

    /**
     * Chooses visibility from mIsScientific alone, so it must run after changeAnimation has set
     * that field.
     */
    private void changePad() {
        if (mIsScientific) {
            // change to scientific layout
            mSimplePad.setVisibility(View.INVISIBLE);
            mScientificPad.setVisibility(View.VISIBLE);
        } else {
            // change to simple layout
            mSimplePad.setVisibility(View.VISIBLE);
            mScientificPad.setVisibility(View.INVISIBLE);
        }
    }

    private Persist mPersist;
    private Logic mLogic;
    private History mHistory;
    private CalculatorDisplay mDisplay;
    /**
     * Package-visible key listener attached to the display; it forwards keys to Logic once
     * setHandler has run.
     */
    EventListener mListener = new EventListener();
    private FrameLayout mPadView;
    private View mSimplePad;
    private View mScientificPad;
    private SlidingButton mStyleSwitch;
    /**
     * True while the scientific pad is the selected one; it drives the external pad, changePad and
     * the accessibility text.
     */
    boolean mIsScientific;
    /**
     * Set by changeAnimation and cleared by the first animation end, so the pads swap only once
     * per change.
     */
    private boolean mNeedChangePad;
}
