/*
 * A compound button that always draws its box with a CheckBoxDrawable. applyStyle installs one at
 * construction. getButtonDrawable installs a fresh one whenever the current button drawable is of
 * another type, so the colour and type setters always reach a CheckBoxDrawable. Animation is
 * switched off while a drawable is installed and while setCheckedImmediately changes state, then
 * switched back on. A gravity listener on the first drawable places it inside the view by the
 * button's gravity and layout direction.
 */
package com.dalrira.android.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import com.dalrira.android.widget.drawble.CheckBoxDrawable;

/**
 * CheckBox implementation for QKWidget.
 * usages:
 * {@link #setCheckedImmediately(boolean)}
 * {@link #setType(int)}
 * {@link #setCheckColor(int)}
 * {@link #setUnCheckColor(int)}
 * {@link #setStrokeColor(ColorStateList)}
 * {@link #setStrokeColor(int)}
 * NOTE: QkCheckBox DO NOT support set button drawable, but just support above functions
 */

public class QkCheckBox extends QkCompoundButton {

    public static final int NORMAL_TYPE = 0;
    public static final int GRAY_TYPE = 1;

    public QkCheckBox(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public QkCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public QkCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public QkCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        applyStyle(context, attrs, defStyleAttr, defStyleRes);
    }

    private void applyStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        // Animation stays off only across setButtonDrawable, so state changes after construction
        // run with it on.
        CheckBoxDrawable checkBoxDrawable = new CheckBoxDrawable(context);
        checkBoxDrawable.setInEditMode(isInEditMode());
        checkBoxDrawable.setAnimEnable(false);
        setButtonDrawable(checkBoxDrawable);
        checkBoxDrawable.setAnimEnable(true);
        checkBoxDrawable.setGravityListener(new CheckBoxDrawable.GravityListener() {
            @Override
            public void calculateGravity(Drawable drawable, RectF in, RectF Out) {
                // Returns without moving Out if any argument is missing.
                if (drawable == null || Out == null || in== null)
                    return;

                // Example: a 100×48 view, a 40×24 drawable and CENTER gravity give x = 30 and y =
                // 12, so Out moves to (30 + in.left, 12 + in.top). Values not listed in a switch,
                // TOP among them, leave x or y at 0.
                int verticalGravityL = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
                int horizontalGravity = getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
                int newViewWidth = getWidth();
                int newViewHeight = getHeight();
                final int dh = drawable.getIntrinsicHeight();
                final int dw = drawable.getIntrinsicWidth();
                int x = 0, y = 0;

                switch (verticalGravityL) {
                    case Gravity.TOP:
                        break;
                    case Gravity.CENTER_VERTICAL:
                        y = (newViewHeight - dh) / 2;
                        break;
                    case Gravity.BOTTOM:
                        y = newViewHeight - dh;
                        break;
                }

                switch (horizontalGravity) {
                    case Gravity.LEFT:
                        // In right-to-left layout, LEFT is mirrored to the right edge and RIGHT to
                        // the left edge.
                        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL){
                            x = newViewWidth - dw;
                        }
                        break;
                    case Gravity.CENTER_HORIZONTAL:
                        x = (newViewWidth - dw) / 2;
                        break;
                    case Gravity.RIGHT:
                        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL){
                            x = 0;
                        } else {
                            x = newViewWidth - dw;
                        }
                        break;
                }

                Out.offsetTo(x + in.left, y + in.top);
            }
        });
    }

    /**
     * change checked state without animation
     * @param checked
     */
    public void setCheckedImmediately(boolean checked){
        // Animation is off only for this one setChecked call. Any other drawable type is checked
        // normally.
        if (mButtonDrawable instanceof CheckBoxDrawable) {
            CheckBoxDrawable buttonDrawable = (CheckBoxDrawable) mButtonDrawable;
            buttonDrawable.setAnimEnable(false);
            setChecked(checked);
            buttonDrawable.setAnimEnable(true);
        } else {
            setChecked(checked);
        }
    }

    /**
     * set checkBox type
     * @param type
     */
    public void setType(int type){
        // Like the colour setters below, this goes through getButtonDrawable, so a drawable of
        // another type is replaced before the value is applied.
        CheckBoxDrawable checkBoxDrawable = getButtonDrawable();
        checkBoxDrawable.setType(type);
    }

    /**
     * set check color
     * @param color
     */
    public void setCheckColor(int color){
        CheckBoxDrawable checkBoxDrawable = getButtonDrawable();
        checkBoxDrawable.checkColor(color);
    }

    /**
     * set uncheck fill color
     * @param color
     */
    public void setUnCheckColor(int color){
        CheckBoxDrawable checkBoxDrawable = getButtonDrawable();
        checkBoxDrawable.unCheckColor(color);
    }

    /**
     * @param color
     */
    public void setStrokeColor(int color){
        CheckBoxDrawable checkBoxDrawable = getButtonDrawable();
        checkBoxDrawable.strokeColor(color);
    }

    /**
     * @param color
     */
    public void setStrokeColor(ColorStateList color){
        CheckBoxDrawable checkBoxDrawable = getButtonDrawable();
        checkBoxDrawable.strokeColor(color);
    }

    /**
     * change button drawable type to {@link CheckBoxDrawable}
     * @return
     */
    @Override
    public CheckBoxDrawable getButtonDrawable() {
        if (mButtonDrawable instanceof CheckBoxDrawable)
            return (CheckBoxDrawable) mButtonDrawable;
        else {
            // A drawable created here gets no gravity listener, unlike the one from applyStyle.
            CheckBoxDrawable checkBoxDrawable = new CheckBoxDrawable(getContext());
            checkBoxDrawable.setInEditMode(isInEditMode());
            checkBoxDrawable.setAnimEnable(false);
            setButtonDrawable(checkBoxDrawable);
            checkBoxDrawable.setAnimEnable(true);
            // Returns the field rather than the local, so it depends on setButtonDrawable having
            // stored the new drawable in mButtonDrawable.
            return (CheckBoxDrawable) mButtonDrawable;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only forwards to the superclass.
        return super.onTouchEvent(event);
    }

}
