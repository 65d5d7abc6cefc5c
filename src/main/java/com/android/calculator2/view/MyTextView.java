/*
 * Adds nothing to TextView: each of the three constructors only hands its arguments to the
 * matching TextView constructor, so it is created like a plain TextView.
 */
package com.android.calculator2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The unit symbol label of a converter row.
 */
public class MyTextView extends TextView {

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
