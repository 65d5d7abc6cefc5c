/*
 * Extends SlidingDrawer so it passes touches to its standard drag handling only in two cases: taps
 * that land inside the open content view, and presses that start on the handle. Every other touch
 * is intercepted by returning true, so it never reaches the child views.
 */
package com.android.calculator2;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SlidingDrawer;

public class CalculatorSlidingDrawer extends SlidingDrawer {

    private int mHandleId = 0;

    public CalculatorSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalculatorSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHandleId(int id) {
        mHandleId = id;
    }

    public int getHandleId() {
        return mHandleId;
    }

    /**
     * Offsets the view's own bounds by its location on screen, giving the rectangle that the
     * shifted touch point is tested against.
     */
    private Rect getRectOnScreen(View v) {
        Rect rect = new Rect();
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        rect.set(0, 0, v.getWidth(), v.getHeight());
        rect.offset(location[0], location[1]);
        return rect;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
    	// Defaults to intercepting; only the two cases below can hand the decision to
    	// SlidingDrawer.
    	boolean rtn = true;
        int[] location = new int[2];
        int touchX = (int)event.getX();
        int touchY = (int)event.getY();
        if (isOpened() ) {
            View content = findViewById(R.id.content);
        
        Rect rectContent = new Rect();
        // The hit rectangle is in this drawer's coordinates, the same space as the event's
        // getX/getY, so no conversion is needed.
        content.getHitRect(rectContent);
        if (rectContent.contains(touchX, touchY)) {
			// only dispatch the event to child when the event are in content view
			return super.onInterceptTouchEvent(event);
		}
        }
	
        // Only the initial press is tested against the handle; later moves in the same gesture
        // fall through to return true.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Shifts the touch point by the drawer's screen location before comparing it with the
			// handle rectangle.
			getLocationOnScreen(location);
			touchX += location[0];
			touchY += location[1];
			View handle = findViewById(R.id.bt_handle);
			Rect rectHandle = getRectOnScreen(handle);
			if (rectHandle.contains(touchX, touchY)) {
				// only dispatch the event to child when the event are in handle view
				rtn = super.onInterceptTouchEvent(event);
			}
		}

        return rtn;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
