/*
 * Shows a calculator result in the keyboard typeface and sizes the text by its length.
 * setTextAndSize sets the raw text, then measures the string that StringUtil.resultFilter returns
 * and picks one of three sizes from that length.
 */
package com.android.calculator2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalrira.android.common.utils.StringUtil;
import com.dalrira.android.common.utils.TypefaceUtil;

import org.jetbrains.annotations.Nullable;

public class ConvertTextView extends TextView {

    /**
     * False while setTextAndSize is applying text and size, and true once it has finished. It
     * stays false until the first non-null call.
     */
    private boolean flag = false;

    public ConvertTextView(Context context) {
        super(context);
        init();
    }

    public ConvertTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConvertTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTypeface(TypefaceUtil.TYPEFACE_KEYBOARD_REGULAR);
    }

    public void setTextAndSize(CharSequence charSequence) {

        // A null argument leaves both the text and the size unchanged.
        if (charSequence != null) {
            flag = false;
            flag = false;
            setText(charSequence);
            CharSequence displayStr = StringUtil.resultFilter(charSequence.toString());

            // Only the filtered length sets the size. For example, 20 characters gives 16sp, 15
            // gives 19sp and 10 gives 24sp.
            if (displayStr.length() >= 18) {
                setTextSize(16f);
            } else if (displayStr.length() >= 13) {
                setTextSize(19f);
            } else {
                setTextSize(24f);
            }
            flag = true;
        }
    }
}
