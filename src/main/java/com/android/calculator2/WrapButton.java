/*
 * A Button that sets its text size from its own dimensions whenever they change. It skips resizing
 * when the root view matches the screen size captured at construction, in either orientation.
 */
package com.android.calculator2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

public class WrapButton extends Button {
    /**
     * Pixel sizes read once at construction and never refreshed, which is why the root view is
     * compared both as-is and swapped.
     */
    private int screenH = 0;// 屏幕高度 
    private int screenW = 0;// 屏幕宽度

    public WrapButton(Context context) {
        super(context);
        screenH = getResources().getDisplayMetrics().heightPixels;
        screenW = getResources().getDisplayMetrics().widthPixels;
    }
    
    public WrapButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenH = getResources().getDisplayMetrics().heightPixels;
        screenW = getResources().getDisplayMetrics().widthPixels;
    }
    
    public WrapButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        screenH = getResources().getDisplayMetrics().heightPixels;
        screenW = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	// Leave the text size alone for empty sizes or when the root view spans the whole screen
    	if ((w == 0) || (h == 0) || (getRootView().getWidth()==screenW && getRootView().getHeight()==screenH)
    			|| (getRootView().getWidth()==screenH && getRootView().getHeight()==screenW)) {
			super.onSizeChanged(w, h, oldw, oldh);
			return;
		}
    	// Buttons tagged with the radian_mod string get half the usual text size: the shorter side
    	// divided by 6 instead of 3.
    	if ((getTag() != null) && getTag().toString().equals(getResources().getString(R.string.radian_mod))) {
    		if (w > h) {
        		// For example, a 180x90 button gets 15 here and 30 in the untagged branch.
        		setTextSize(TypedValue.COMPLEX_UNIT_PX, h/6f);
        	}
        	else {
        		setTextSize(TypedValue.COMPLEX_UNIT_PX, w/6f);
        	}
		}
    	else {
    		if (w > h) {
        		setTextSize(TypedValue.COMPLEX_UNIT_PX, h/3f);
        	}
        	else {
        		setTextSize(TypedValue.COMPLEX_UNIT_PX, w/3f);
        	}
		}
    	super.onSizeChanged(w, h, oldw, oldh);
    }

}
