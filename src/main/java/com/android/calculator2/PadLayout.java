/*
 * A LinearLayout that broadcasts its new width and height in pixels each time it gets a non-zero
 * size, so other components can react to layout changes without holding a reference to the view.
 */
package com.android.calculator2;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PadLayout extends LinearLayout {
        
	public static final String ACTION_SIZE_CHANGE = "com.lenovo.calculator.size_change";
	public static final String SIZE_WIDTH = "size_width";
	public static final String SIZE_HEIGHT = "size_height";
	
	private Context mContext;
	
	public PadLayout(Context context) {
		super(context);
		mContext = context;
	}

	public PadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public PadLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A zero width or height goes straight to the superclass and sends no broadcast.
		if (w == 0 || h == 0) {
			super.onSizeChanged(w, h, oldw, oldh);
			return;
		}
		// The sizes travel as int extras under SIZE_WIDTH and SIZE_HEIGHT, and the broadcast goes
		// out before the superclass sees the change.
		Intent intent = new Intent(ACTION_SIZE_CHANGE);
		intent.putExtra(SIZE_WIDTH, w);
		intent.putExtra(SIZE_HEIGHT, h);
		mContext.sendBroadcast(intent);
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
