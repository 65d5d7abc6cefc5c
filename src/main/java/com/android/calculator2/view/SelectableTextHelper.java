/*
 * Lets the user pick a single number out of calculator display TextViews and act on it from a
 * small popup. A touch listener records where the finger is, and then a tap (calculator window) or
 * a long press (convert window) toggles the selection. If a selection or the popup is active, it
 * is cleared. Otherwise the touch offset is widened left and right to the nearest operator or
 * newline, highlighted with a reused BackgroundColorSpan, and stored in mSelectionInfo.
 * OperateWindow then shows a Copy action, plus a convert-to-Chinese-amount action for numeric
 * selections in a Chinese locale on the calculator window.
 */
package com.android.calculator2.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.calculator2.R;
import com.dalrira.android.common.utils.LOG;
import com.dalrira.android.common.utils.NumberToCN;
import com.dalrira.android.common.utils.StringUtil;
import com.dalrira.android.common.utils.TextLayoutUtil;
import com.dalrira.android.common.utils.TextUtils;
import com.dalrira.android.common.utils.Tools;

import java.util.List;

public class SelectableTextHelper {

    private OperateWindow mOperateWindow;
    private Spannable mSpannable;
    /**
     * One instance is reused for every selection. A non-null mSelectionContent means a selection
     * is active, which isShowing depends on.
     */
    private SelectionInfo mSelectionInfo = new SelectionInfo();
    /**
     * The single highlight span. It is removed and set to null on reset, so the next selection
     * creates a fresh one.
     */
    private BackgroundColorSpan mSpan;
    private Context mContext;
    private TextView mTextView;
    /**
     * Touch coordinates relative to the touched view. They are overwritten on every touch event,
     * before the click handlers read them.
     */
    private int mTouchX;
    private int mTouchY;
    private int mSelectedColor;
    /**
     * Set to true by hideSelectView and to false at the start of showSelectView.
     */
    private boolean isHide = true;
    public static final int CALCULATOR_WINDOW = 0;
    public static final int CONVERT_WINDOW = 1;
    /**
     * Chooses tap or long press as the trigger, and limits the popup to Copy for CONVERT_WINDOW.
     */
    private int which = CALCULATOR_WINDOW; // 0 calculator 1 convert
    private OnTransNumToChineseListener onTransNumToChineseListener = null;
    /**
     * Raw screen Y of the last touch. OperateWindow.show uses it to check whether the touch was in
     * the lower half of the screen.
     */
    private int realY;
    /**
     * Full physical display height in pixels from getRealSize, read once at construction.
     */
    private int defaultScreenHight = 0;
    private List<TextView> viewList;
    private boolean isHideWhenScroll;

    public interface OnTransNumToChineseListener {
        void onTrans(String result);
    }

    /**
     * The popup is built eagerly here. views must be non-null and already attached to their final
     * text, because init wires each of them once.
     */
    public SelectableTextHelper(Context context, List<TextView> views,
            @ColorInt int selectedColor, int which) {
        viewList = views;
        mContext = context;
        mSelectedColor = selectedColor;
        this.which = which;
        mOperateWindow = new OperateWindow(mContext);
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        defaultScreenHight = point.y;
        init();
    }

    private void init() {
        try {
            for(final TextView tv : viewList) {
                // Re-setting the text as SPANNABLE makes getText return a Spannable, which
                // showSelectView needs before it can add the highlight span.
                tv.setText(tv.getText(), TextView.BufferType.SPANNABLE);
                tv.setOnTouchListener(new View.OnTouchListener() {
                    // Returns false so the event still reaches the click and long-click listeners,
                    // which read the coordinates just stored.
                    @Override public boolean onTouch(View v, MotionEvent event) {
                        mTouchX = (int)event.getX();
                        mTouchY = (int)event.getY();
                        realY = (int)event.getRawY();
                        if(event.getAction() == MotionEvent.ACTION_UP) {
                            mTouchX = (int)event.getX();
                            mTouchY = (int)event.getY();
                        }
                        return false;
                    }
                });
                // On the calculator window a plain tap toggles the selection; on the convert
                // window only a long press does.
                if(which == CALCULATOR_WINDOW) {
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            if(isShowing()) {
                                resetSelectionInfo();
                                hideSelectView();
                            } else {
                                // Records which view was touched, so that the offset scanning and
                                // popup placement work on that view.
                                mTextView = tv;
                                showSelectView(mTouchX, mTouchY);
                            }
                        }
                    });
                } else {
                    tv.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override public boolean onLongClick(View v) {
                            if(isShowing()) {
                                resetSelectionInfo();
                                hideSelectView();
                            } else {
                                mTextView = tv;
                                showSelectView(mTouchX, mTouchY);
                            }
                            // Consumes the long press, so no ordinary click follows it.
                            return true;
                        }
                    });
                }
            }
        } catch(Exception e) {
            // If wiring one view throws, the views after it in the list are left without
            // listeners.
            LOG.e("SelectableTextHelper", "init", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only the popup. The highlight and the stored selection stay until
     * resetSelectionInfo runs.
     */
    public void hideSelectView() {
        isHide = true;
        if(mOperateWindow != null) {
            mOperateWindow.dismiss();
        }
    }

    /**
     * Also true while a selection string remains after the popup has gone. The next trigger then
     * clears the leftover highlight instead of starting a new selection.
     */
    public boolean isShowing() {
        return mOperateWindow != null && (mOperateWindow.isShowing()
                || mSelectionInfo.mSelectionContent != null);
    }

    private void resetSelectionInfo() {
        mSelectionInfo.mSelectionContent = null;
        if(mSpannable != null && mSpan != null) {
            mSpannable.removeSpan(mSpan);
            mSpan = null;
        }
    }

    /**
     * Clears both the popup and the highlight, for callers outside this helper.
     */
    public void closePopwindows() {
        hideSelectView();
        resetSelectionInfo();
    }

    /**
     * x and y are relative to mTextView. Example with "12+345": touching '4' (offset 4) gives
     * start 3 and end 6, so "345" is selected. Touching '+' (offset 2) gives start 0 and end 2, so
     * "12" is selected.
     */
    private void showSelectView(int x, int y) {
        LOG.i("SelectableTextHelper", "showSelectView", "showSelectView");
        // Hides and resets first, so the previous highlight is removed before a new span range is
        // set.
        hideSelectView();
        resetSelectionInfo();
        isHide = false;
        int startOffset;
        int endOffset;
        int selectedOffset = TextLayoutUtil.getPreciseOffset(mTextView, x, y);
        LOG.i("SelectableTextHelper", "selectedOffset", selectedOffset + "");
        if(selectedOffset == 0) {
            startOffset = 0;
            endOffset = getNumEndIndex(selectedOffset);
        } else if(selectedOffset >= mTextView.length()) {
            startOffset = getNumStartIndex(selectedOffset);
            endOffset = getNumEndIndex(selectedOffset);
        } else {
            startOffset = getNumStartIndex(selectedOffset);
            endOffset = getNumEndIndex(selectedOffset);
        }
        mSpannable = mTextView.getText() instanceof Spannable ? (Spannable)mTextView.getText() : null;
        // The popup appears only when the text is spannable, the start lies inside the text, and
        // selectText succeeds.
        if(mSpannable != null && startOffset < mTextView.getText().length()
                && selectText(startOffset, endOffset)) {
            // Rebuilds the popup after destroy has cleared it.
            if(mOperateWindow == null) {
                mOperateWindow = new OperateWindow(mContext);
            }
            mOperateWindow.show(which);
        }
    }

    /**
     * Returns the first index after the nearest operator or newline to the left of index, or 0 if
     * there is none. Empty text returns index unchanged.
     */
    private int getNumStartIndex(int index) {
        LOG.i("SelectableTextHelper", "getNumStartIndex", index + "");
        int textLength = mTextView.getText().length();
        if(textLength > 0) {
            // Clamps to the last character. The step back on the next line makes an offset that
            // sits just after a character start the scan from that character.
            while(index >= textLength) {
                index--;
            }
            index = index - 1;
            if(index == -1) {
                index = 0;
            }
            for(int i = index; i >= 0; i--) {
                // Each single character is compared with the operator resource strings, so only
                // one-character operator strings can ever match.
                String temp = String.valueOf(mTextView.getText().toString().charAt(i));
                LOG.i("SelectableTextHelper", "getNumStartIndex", temp);
                // A minus at position 0 is a sign, so it is kept as part of the number instead of
                // ending the scan.
                if(i == 0 &&
                  temp.equals(mContext.getResources().getString(R.string.minus))) {
                    index = i;
                    break;
                }
                if(temp.equals(mContext.getResources().getString(R.string.plus))
                  || temp.equals(mContext.getResources().getString(R.string.minus))
                        || temp.equals(mContext.getResources().getString(R.string.mul))
                        || temp.equals(mContext.getResources().getString(R.string.div))
                        || temp.equals(mContext.getResources().getString(R.string.equal))
                        || temp.equals("\n")) {
                    index = i + 1;
                    break;
                }
                index = i;
            }
            LOG.i("SelectableTextHelper", "getNumStartIndex", index + "");
        }
        return index;
    }

    /**
     * Returns the exclusive end: the index of the first operator or newline at or to the right of
     * index, or the text length if there is none. Empty text returns index unchanged.
     */
    private int getNumEndIndex(int index) {
        LOG.i("SelectableTextHelper", "getNumEndIndex", index + "");
        int textLength = mTextView.getText().length();
        if(textLength > 0) {
            if(index == -1) {
                index = 0;
            }
            while(index >= textLength) {
                index--;
            }
            for(int i = index; i <= textLength - 1; i++) {
                String tempContent = mTextView.getText().toString();
                if(TextUtils.isEmpty(tempContent)) {
                    break;
                }
                String temp = String.valueOf(tempContent.charAt(i));
                LOG.i("SelectableTextHelper", "getNumStartIndex", temp);
                // A leading minus counts as a sign. The end moves past it and the scan goes on.
                if(i == 0 && temp.equals(mContext.getResources().getString(R.string.minus))) {
                    index = i + 1;
                } else if(temp.equals(mContext.getResources().getString(R.string.plus))
                        || temp.equals(mContext.getResources().getString(R.string.minus))
                        || temp.equals(mContext.getResources().getString(R.string.mul))
                        || temp.equals(mContext.getResources().getString(R.string.div))
                        || temp.equals(mContext.getResources().getString(R.string.equal))
                        || temp.equals("\n")) {
                    index = i;
                    break;
                } else {
                    index = i + 1;
                }
            }
            LOG.i("SelectableTextHelper", "getNumEndIndex", index + "");
        }
        return index;
    }

    /**
     * -1 for either bound keeps the value stored from earlier. Reversed bounds are swapped, so
     * that mStart <= mEnd holds.
     */
    private boolean selectText(int start, int end) {
        if(start != -1) {
            mSelectionInfo.mStart = start;
        }
        if(end != -1) {
            mSelectionInfo.mEnd = end;
        }
        if(mSelectionInfo.mStart > mSelectionInfo.mEnd) {
            int temp = mSelectionInfo.mStart;
            mSelectionInfo.mStart = mSelectionInfo.mEnd;
            mSelectionInfo.mEnd = temp;
        }
        try {
            if(mSpannable != null) {
                if(mSpan == null) {
                    mSpan = new BackgroundColorSpan(mSelectedColor);
                }
                mSelectionInfo.mSelectionContent = mSpannable.subSequence(
                mSelectionInfo.mStart, mSelectionInfo.mEnd).toString();
                // INCLUSIVE_EXCLUSIVE means text inserted at the start of the range widens the
                // highlight, while text inserted at its end does not.
                mSpannable.setSpan(mSpan, mSelectionInfo.mStart, mSelectionInfo.mEnd,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        } catch(Exception e) {
            e.printStackTrace();
            // An out-of-range subSequence or setSpan lands here. The caller then shows no popup,
            // although mSelectionContent may already have been set.
            return false;
        }
        return true;
    }

    public void destroy() {
        LOG.i("SelectableTextHelper", "destroy", "destroy");
        resetSelectionInfo();
        hideSelectView();
        // After this, showSelectView rebuilds the popup when it is needed. hideSelectView and
        // isShowing both allow it to be null.
        mOperateWindow = null;
    }

    /**
     * The listener receives the converted Chinese amount text when the convert action is tapped.
     */
    public void setOnTransListener(OnTransNumToChineseListener mListener) {
        onTransNumToChineseListener = mListener;
    }

    /**
     * The floating popup holding the Copy and convert actions. Both actions act on mSelectionInfo
     * and then clear the selection.
     */
    private class OperateWindow {
        private PopupWindow mWindow;
        private int mWidth;
        private int mHeight;
        private View contentView;
        private int[] mTempCoors = new int[2];
        private TextView pop_copy;
        private TextView pop_changeCN;

        public OperateWindow(Context context) {
            contentView = LayoutInflater.from(context).inflate(R.layout.popup_operate_windows, null);
            // Measuring with UNSPECIFIED gives the natural size of the layout before it is shown.
            // mWidth therefore includes both buttons.
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            mWidth = contentView.getMeasuredWidth();
            mHeight = contentView.getMeasuredHeight();
            // The popup is not focusable, so the display keeps input focus.
            mWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            // Clipping is off, so the popup may be placed past the screen edges. show clamps the
            // position itself.
            mWindow.setClippingEnabled(false);
            pop_copy = (TextView)contentView.findViewById(R.id.pop_copy);
            pop_changeCN = (TextView)contentView.findViewById(R.id.pop_changechn);
            pop_copy.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    try {
                        ClipboardManager clip = (ClipboardManager)
                        mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        // The selection is used as both the clip label and the clip text. The
                        // selection is cleared afterwards, whether or not the copy succeeded.
                        clip.setPrimaryClip(ClipData.newPlainText(mSelectionInfo.mSelectionContent,
                                mSelectionInfo.mSelectionContent));
                    } catch(IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    resetSelectionInfo();
                    hideSelectView();
                }
            });

            pop_changeCN.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Grouping commas are stripped before conversion, so "1,234" becomes "1234".
                    String temp = NumberToCN.number2CNMontrayUnit(
                            mSelectionInfo.mSelectionContent.replaceAll(",", ""));
                    LOG.i("SelectableTextHelper", "toChineseCharI", temp);
                    if(onTransNumToChineseListener != null) {
                        onTransNumToChineseListener.onTrans(temp);
                    }
                    resetSelectionInfo();
                    hideSelectView();
                }
            });
        }

        public void show(int mWhich) {
            try {
                // The part of the popup width not taken by the two buttons, such as padding and
                // dividers.
                int tempLength = mWidth - pop_copy.getMeasuredWidth() - pop_changeCN.getMeasuredWidth();
                mTextView.getLocationOnScreen(mTempCoors);
                LOG.i("SelectableTextHelper", "show mTempCoors ", mTempCoors[0] + " " + mTempCoors[1] + " "
                        + mTouchX + " " + mTouchY);
                int posY = 16;
                int posX = 0;
                Layout layout = mTextView.getLayout();
                int popWidth = mWidth;
                // Non-numeric selection: only Copy is shown, and the popup's left edge is at the
                // touch point.
                if(!StringUtil.isNumber(mSelectionInfo.mSelectionContent)) {
                    pop_changeCN.setVisibility(View.GONE);
                    popWidth = tempLength + pop_copy.getMeasuredWidth();
                    posX = mTempCoors[0] + mTouchX;
                } else {
                    pop_changeCN.setVisibility(View.VISIBLE);
                    popWidth = mWidth;
                    // Shifts the popup left so the touch falls within it. With screen touch x 500,
                    // convert 80px, copy 80px and tempLength 20, posX = 500 - 80 - 50 = 370.
                    posX = mTempCoors[0] + mTouchX  - pop_changeCN.getMeasuredWidth() - (tempLength + pop_copy.getMeasuredWidth()) / 2 ;
                }
                // Outside a Chinese locale, or on the convert window, only Copy is offered, and
                // the popup is centred on the touch.
                if(!Tools.isZh(mContext) || mWhich == CONVERT_WINDOW) {
                    pop_changeCN.setVisibility(View.GONE);
                    popWidth = tempLength + pop_copy.getMeasuredWidth();
                    posX = mTempCoors[0] + mTouchX  - (tempLength + pop_copy.getMeasuredWidth()) / 2 ;
                }
                // Places the popup just above the screen top of the line that holds the selection
                // start. This needs the view to have a layout.
                posY = layout.getLineTop(layout.getLineForOffset(mSelectionInfo.mStart))
                + mTempCoors[1] - mHeight;
                LOG.i("SelectableTextHelper", "show posX posY ", posX + " " + posY);
                if(posX <= 0) {
                    posX = 16;
                }
                int statusBarHeight1 = -1;
                int resourceId = mContext.getResources().getIdentifier("status_bar_height",
                        "dimen", "android");
                if(resourceId > 0) {
                    statusBarHeight1 = mContext.getResources().getDimensionPixelSize(resourceId);
                }
                LOG.i("SelectableTextHelper", "show statusBarHeight1 = ", "" + statusBarHeight1);
                // If the popup would overlap the status bar, it moves just below it. Otherwise,
                // when the touch is in the lower half of the display, posY is recalculated from
                // the view's top. It is offset by the difference between
                // TextLayoutUtil.getScreenHight and the real display height.
                if(statusBarHeight1 > 0 && posY <= statusBarHeight1) {
                    posY = statusBarHeight1 + 1;
                } else {
                    if(realY > defaultScreenHight / 2) {
                        posY = mTempCoors[1] - mHeight - defaultScreenHight + (
                                TextLayoutUtil.getScreenHight(mContext)
                        );
                    }
                }
                // Keeps a 16px margin from the right screen edge.
                if(posX + popWidth > TextLayoutUtil.getScreenWidth(mContext)) {
                    posX = TextLayoutUtil.getScreenWidth(mContext) - popWidth - 16;
                }
                if(Build.VERSION.SDK_INT >= 21) {
                    mWindow.setElevation(8f);
                }
                mWindow.showAtLocation(mTextView, Gravity.NO_GRAVITY, posX, posY);
            } catch(Exception e) {
                // Any failure here, such as a view that has not been laid out, means the popup is
                // silently not shown.
                e.printStackTrace();
            }
        }

        public void dismiss() {
            mWindow.dismiss();
        }

        public boolean isShowing() {
            return mWindow.isShowing();
        }
    }
}
