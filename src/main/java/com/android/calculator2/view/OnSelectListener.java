/*
 * A callback that receives a piece of text the user has selected.
 */
package com.android.calculator2.view;

public interface OnSelectListener {
    void onTextSelected(CharSequence text);
}
