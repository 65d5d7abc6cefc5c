/*
 * A calculator key that vibrates briefly on each touch-down and passes its clicks to the listener
 * held by the hosting Calculator activity, giving itself as the clicked view.
 */
package com.android.calculator2;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;

public class CalculatorButton extends Button implements OnClickListener,
		OnTouchListener {
	private OnClickListener mListener;
	private Vibrator mVibrator;

	public CalculatorButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (context instanceof Calculator) {
			// The activity's shared listener is read once at inflation. If it is still null then,
			// the null check in onClick drops every click.
			mListener = ((Calculator) context).mListener;
			setOnClickListener(this);
			setOnTouchListener(this);

			mVibrator = (Vibrator) context.getSystemService("vibrator");
		}
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.onClick(this);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mVibrator.vibrate(30);
		}
		// Returning false leaves the touch unconsumed, so the button's normal click handling still
		// runs and onClick fires.
		return false;
	}

}
