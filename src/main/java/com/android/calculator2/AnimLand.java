/*
 * Landscape key image that works like Anim but loads no sound: it calls Anim's shared press sound
 * on touch-down and passes clicks to the Calculator activity's listener.
 */
package com.android.calculator2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

class AnimLand extends ImageView implements View.OnClickListener {

    private static Context mContext;
    
    View.OnClickListener mListener;

    // used for inflation
    public AnimLand(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        // Inflation needs the Calculator activity as context, or the cast fails.
        Calculator calc = (Calculator) context;

        mListener = calc.mListener;


        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        mListener.onClick(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	// Plays through Anim's static SoundPool, which only an Anim constructor creates.
            	Anim.playPiano(mContext);
                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

};
