/*
 * Drives a unit-conversion screen: key presses edit the text of the current ConvertTextView, and
 * convert() evaluates the entered value times the target unit factor divided by the source unit
 * factor with the arity Symbols parser, on one background worker. Results are cut to at most 15
 * characters, comma-grouped and posted to mHandler as a message with what 0. setCurrentEditText,
 * setFragment and setHandler must be called before insert, onDelete or convert, since those read
 * the fields directly. destory() ends the worker and drops the context.
 */
package com.android.calculator2.logic;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.calculator2.R;
import com.android.calculator2.fragment.BaseFragment;
import com.android.calculator2.view.ConvertTextView;
import com.dalrira.android.common.utils.StringUtil;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.javia.arity.Symbols;
import org.javia.arity.SyntaxException;

public class LocalConvertLogic {

    /**
     * Shown in place of the INFINITY text when a result overflows, and kept as-is by insert once
     * displayed.
     */
    private static final String INFINITY_UNICODE = "\u221e";
    private static final String INFINITY = "Infinity";
    private ConvertTextView currentEditText;
    private BaseFragment fragment;
    /**
     * Conversions run one after another on this thread and report back through mHandler, which
     * must be set before convert() is called; so results arrive in the order of the input.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Context mContext;
    protected Symbols mSymbols = null;
    private Toast toast;
    /**
     * True after construction or setFistTimeInsert(true); the next key press then replaces the
     * field's text instead of appending to it.
     */
    private boolean isFistTimeInsert = false;
    Handler mHandler;

    public LocalConvertLogic(Context c) {
        mContext = c;
        isFistTimeInsert = true;
        try {
            // A failure here is only logged, leaving mSymbols null.
            mSymbols = new Symbols();
        } catch (Exception | Error e1) {
            e1.printStackTrace();
        }
    }

    public boolean isEmpty() {

        // Compares the raw text, so a field showing "0" is not empty.
        return getText().equals("");
    }

    private String getText() {
        return currentEditText.getText().toString();
    }

    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public void setFistTimeInsert(boolean firstTime) {
        isFistTimeInsert = firstTime;
    }

    public boolean getFistTimeInsert() {
        return isFistTimeInsert;
    }

    public void setCurrentEditText(ConvertTextView editText) {
        currentEditText = editText;
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    // - 下面用户交互 -
    public void insert(String button) {

        // Key presses are ignored while the fragment reports a pop window open.
        if (!fragment.checkPopWindowOpened()) {
            if (isFistTimeInsert) {
                currentEditText.setTextAndSize(button);
                isFistTimeInsert = false;
            } else {
                String text = currentEditText.getText().toString();
                text = StringUtil.deleteBlank(text);
                // Pressing "5" on "0" gives "5", but "." falls through to the append path so the
                // leading zero stays and "0." results.
                if (text.equals("0") && !button.equals(".")) {
                    currentEditText.setTextAndSize(button);
                } else {
                    // Once the field shows the infinity sign, digit keys leave it unchanged.
                    if (text.equals(INFINITY_UNICODE)) {
                        currentEditText.setTextAndSize(INFINITY_UNICODE);
                        return;
                    }
                    // The limit is measured on the displayed text, before blanks are removed; one
                    // Toast is reused so repeated presses update it instead of stacking new ones.
                    if (StringUtil.getStringLength(currentEditText.getText().toString()) >= 15) {
                        if (toast != null) {
                            toast.setText(mContext.getString(R.string.tip_num_length));
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            toast = Toast.makeText(mContext, mContext.getString(R.string.tip_num_length), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                        return;
                    } else {
                        // A second decimal point is ignored.
                        if (button.equals(".") && text.contains(".")) {
                            return;
                        }
                        // The text is filtered before the key is appended and regrouped by
                        // SplitWithComma afterwards.
                        text = StringUtil.resultFilter(text);
                        text += button;

                        text = StringUtil.SplitWithComma(text, mContext);
                        currentEditText.setTextAndSize(text);
                    }
                }
            }
        }
    }

    public void onClear() {
        currentEditText.setTextAndSize("0");
    }

    public void onDelete() {
        String text = currentEditText.getText().toString();
        text = StringUtil.resultFilter(text);

        // Example: "12.5" becomes "12.", then the trailing point is dropped to give "12"; a single
        // character becomes "0", and an empty text is left as it is.
        int len = StringUtil.getStringLength(text);
        if (len >= 2) {
            text = text.substring(0, len - 1);
        } else if (len == 1) {
            text = "0";
        }
        if (text.endsWith(".")) {
            text = text.substring(0, StringUtil.getStringLength(text) - 1);
        }
        text = StringUtil.SplitWithComma(text, mContext);
        currentEditText.setTextAndSize(text);
    }

    /**
     * Every message to this handler deletes one character, whatever its what value.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onDelete();
        }
    };

    public void convert(String from, String to,
                        final String fromValue, final Map<String, String> unit,
                        final int unit_id) {
        // Kept for the task, which may still run after destory() has cleared the field.
        final Context context = mContext;
        Thread mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                String result = "";
                String newfromValue = StringUtil.resultFilter(fromValue);
                String fromUnitValue = unit.get(from);
                String toUnitValue = unit.get(to);
                final String mul = context.getResources().getString(R.string.mul);
                final String div = context.getResources().getString(R.string.div);
                // The mul and div resource strings act as the operators; e.g. value 2, target
                // factor 1000 and source factor 1 evaluate to 2000.
                String expression = newfromValue + mul + toUnitValue + div
                        + fromUnitValue;
                try {
                    double value = mSymbols.eval(expression);

                    // Precisions are tried from 10 down to 7; the loop stops at the first that
                    // fits the 15 characters a value field takes.
                    for (int i = 10; i > 6; i--) {
                        result = StringUtil.tryFormattingWithPrecision(value, i);
                        // Example: if precision 10 gives 17 characters and 9 gives 15, the loop
                        // stops at 9; if none fit, the precision 7 text is kept.
                        if (StringUtil.getStringLength(result.trim()) <= 15) {
                            break;
                        }
                    }
                    if (result.contains(INFINITY)) {
                        result = result.replace(INFINITY, INFINITY_UNICODE);
                    }
                } catch (SyntaxException e1) {
                    // A failed evaluation leaves result empty, which becomes "0" below.
                    e1.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                result = StringUtil.SplitWithComma(result, context);

                if (result.equals("")) {
                    result = "0";
                }

                Bundle b = new Bundle();
                // unit_id is passed through unchanged so the message carries which field the value
                // belongs to.
                b.putInt("unit_id", unit_id);
                b.putString("value", result);
                Message msg = Message.obtain();
                msg.setData(b);
                msg.what = 0;
                // Queued behind the results sent before it, so the newest input is shown last.
                mHandler.sendMessage(msg);
            }
        });

        try {
            // Queued on the single worker and run there; the Thread object is never started
            // itself.
            executor.execute(mThread);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

    }

    /**
     * After this, convert() can no longer run, since the executor and context are gone; queued
     * conversions are dropped.
     */
    public void destory() {
        executor.shutdownNow();
        mSymbols = null;
        mContext = null;
        executor = null;

    }

}
