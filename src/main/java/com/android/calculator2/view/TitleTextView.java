/*
 * Behaves exactly as TextView: its three constructors forward context, attributes and default
 * style unchanged, so inflation from a layout and creation in code both work.
 */
package com.android.calculator2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The converter title in the top bar.
 */
public class TitleTextView extends TextView {

    public TitleTextView(Context context) {
        super(context);
    }

    public TitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
