/*
 * A compound button whose image is a SwitchDrawable, installed with its animation turned off and
 * then back on, so the first state is drawn without a transition. Touch handling replaces the
 * default click: on lift it toggles after a tap, or when the last horizontal move points against
 * the current state. The focusable, enabled and clickable setters all write one shared flag and
 * pass it to the drawable, so the drawable reflects whichever of them ran last.
 */
package com.dalrira.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalrira.android.widget.drawble.SwitchDrawable;

/**
 * Switch.
 */
public class QkSwitch extends QkCompoundButton {

    public QkSwitch(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public QkSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public QkSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    public QkSwitch(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        applyStyle(context, attrs, defStyle, defStyleRes);

        setFocusable(true);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void applyStyle(int resId) {
        // Replaces the button drawable with a new SwitchDrawable, passing the resource id only to
        // the private overload.
        applyStyle(getContext(), null, 0, resId);
    }

    private void applyStyle(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // A new drawable is made each time, so images set earlier with setSelectedDrawable or
        // setUnSelectedDrawable are not carried over to it.
        SwitchDrawable buttonDrawable = new SwitchDrawable(context, this);

        buttonDrawable.setInEditMode(isInEditMode());
        buttonDrawable.setAnimEnable(false);
        setButtonDrawable(buttonDrawable);
        buttonDrawable.setAnimEnable(true);
    }

    /**
     * Set ON or OFF immediately (to skip the animation).
     *
     * @param isOn
     *            {@code true} for ON, {@code false} for OFF
     */
    public void setCheckedImmediately(boolean isOn) {
        // Animation is turned back on after setChecked so that later changes animate again.
        if (mButtonDrawable instanceof SwitchDrawable) {
            SwitchDrawable buttonDrawable = (SwitchDrawable) mButtonDrawable;
            buttonDrawable.setAnimEnable(false);
            setChecked(isOn);
            buttonDrawable.setAnimEnable(true);
        } else {
            setChecked(isOn);
        }
    }

    /**
     * set Selected Drawable Image
     *
     * drawable Drawable ID
     */
    public void setSelectedDrawable(int drawable) {
        // getButtonDrawable first installs a default SwitchDrawable when the current drawable is
        // of another type.
        final SwitchDrawable buttonDrawable = getButtonDrawable();
        buttonDrawable.setSelectedDrawableBitmap(drawable);
    }

    /**
     * set Selected Drawable Image
     *drawable Bitmap Object
     */
    public void setSelectedDrawable(Bitmap bitmap) {
        final SwitchDrawable buttonDrawable = getButtonDrawable();
        buttonDrawable.setSelectedDrawableBitmap(bitmap);
    }

    /**
     * set UnSelected Drawable Image
     *drawable Drawable ID
     */
    public void setUnSelectedDrawable(int drawable) {
        final SwitchDrawable buttonDrawable = getButtonDrawable();
        buttonDrawable.setUnSelectedDrawableBitmap(drawable);
    }

    /**
     * set UnSelected Drawable Image
     *drawable Bitmap Object
     */
    public void setUnSelectedDrawable(Bitmap bitmap) {
        final SwitchDrawable buttonDrawable = getButtonDrawable();
        buttonDrawable.setUnSelectedDrawableBitmap(bitmap);
    }

    /**
     * Returns the drawable used as the button image.
     *
     * @return the switch drawable
     */
    public SwitchDrawable getButtonDrawable() {
        if (mButtonDrawable instanceof SwitchDrawable) {
            return (SwitchDrawable) mButtonDrawable;
        }

        // Fall back to a default switch drawable
        SwitchDrawable buttonDrawable = new SwitchDrawable(getContext());

        buttonDrawable.setInEditMode(isInEditMode());
        buttonDrawable.setAnimEnable(false);
        setButtonDrawable(buttonDrawable);
        buttonDrawable.setAnimEnable(true);
        return (SwitchDrawable) mButtonDrawable;
    }

    /**
     * X of the previous and the latest touch samples; their difference on lift gives the swipe
     * direction.
     */
    float lastDx = 0;
    float curDx = 0;
    boolean isMove;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only an enabled, clickable and focusable switch handles touches itself, and then it
        // consumes every event.
        final boolean toFront = isEnabled() && isClickable() && isFocusable();
        if (toFront) {
            switch(event.getAction()){
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_DOWN:
                lastDx = curDx = event.getX();
                isMove = true;
                break;
            case MotionEvent.ACTION_MOVE:
                lastDx = curDx;
                curDx = event.getX();
                isMove = true;
                break;
            case MotionEvent.ACTION_UP:
                // Only the last step counts: moves at x 40 then 52 give +12, which turns an OFF
                // switch ON, and a leftward step turns an ON switch OFF; with no motion at all it
                // toggles either way.
                float direction = curDx - lastDx;
                if(direction == 0){
                    toggle();
                }else if(direction < 0 && isChecked()){
                    toggle();
                }else if(direction > 0 && !isChecked()){
                    toggle();
                }
                isMove = false;
                break;
            default:
                break;
            }
        }
        return toFront  ? true : super.onTouchEvent(event);
    }

    /**
     * Holds the last value written by any of the three setters below; the drawable is told after
     * each one.
     */
    private boolean isEnble = true;
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        isEnble = focusable;
        updataDrable(isEnble);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        isEnble = enabled;
        updataDrable(isEnble);
    }

    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        isEnble = clickable;
        updataDrable(isEnble);
    }

    public void updataDrable(boolean isEnble){
        // Does nothing unless the button drawable is a SwitchDrawable.
        if(mButtonDrawable instanceof SwitchDrawable){
            ((SwitchDrawable) mButtonDrawable).updataDrable(isEnble);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Passes the layout direction to the drawable on every layout, so a right-to-left layout
        // reaches it.
        if(mButtonDrawable != null && mButtonDrawable instanceof SwitchDrawable){
            ((SwitchDrawable) mButtonDrawable).setDirection(getLayoutDirection());
        }
    }
}
