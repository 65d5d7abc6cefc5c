/*
 * An image calculator key that acts like CalculatorButton: it vibrates on touch-down and passes
 * clicks to the activity's shared listener. When HideUtils enables the CIQ feature, every touch
 * event is also reported through CiqHandler, keyed by the touched view's id.
 */
package com.android.calculator2;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;

import com.android.calculator2.hide.CiqHandler;
import com.android.calculator2.hide.HideUtils;

public class CalculatorImageButton extends ImageButton implements
		OnClickListener, OnTouchListener {
	private OnClickListener mListener;
	private Vibrator mVibrator;

	public CalculatorImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (context instanceof Calculator) {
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
		if (HideUtils.isCiqEnabled()) {
			// The view id is what CiqHandler maps to a key code; ids it does not map send nothing.
			CiqHandler.sendCiqIntent(getContext(), v.getId(), event);
		}
		return false;
	}

}
