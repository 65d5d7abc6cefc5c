/*
 * Stand-in for miui.widget.SlidingButton, a platform control of another phone system that this
 * build cannot have: a plain two-state CompoundButton (tap to flip, checked-change listener),
 * drawn with whatever button drawable and text the layout gives it.
 */
package miui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class SlidingButton extends CompoundButton {

    public SlidingButton(Context context) {
        super(context);
    }

    public SlidingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
