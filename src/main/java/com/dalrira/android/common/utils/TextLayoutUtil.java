package com.dalrira.android.common.utils;

import android.content.Context;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.widget.TextView;

public class TextLayoutUtil {

    /**
     * Text offset under the point (x, y) given in the view's own coordinates. A touch on the left
     * half of a character gives that character's offset. Before the text is laid out it gives 0,
     * the start of the text.
     */
    public static int getPreciseOffset(TextView textView, int x, int y) {
        Layout layout = textView.getLayout();
        if (layout == null) {
            return 0;
        }
        int ty = y - textView.getTotalPaddingTop() + textView.getScrollY();
        int tx = x - textView.getTotalPaddingLeft() + textView.getScrollX();
        int line = layout.getLineForVertical(ty);
        int offset = layout.getOffsetForHorizontal(line, tx);
        int offsetX = (int) layout.getPrimaryHorizontal(offset);
        if (offsetX > tx) {
            return layout.getOffsetToLeftOf(offset);
        }
        return offset;
    }

    /**
     * Height of the app's display area in pixels (without the parts the system keeps).
     */
    public static int getScreenHight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }
}
