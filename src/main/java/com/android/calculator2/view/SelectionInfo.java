/*
 * A mutable holder for one selection: start offset, exclusive end offset, and the selected text.
 */
package com.android.calculator2.view;

public class SelectionInfo {
    public int mStart;
    public int mEnd;
    public String mSelectionContent;
}
