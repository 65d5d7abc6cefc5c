/*
 * The logic of the classic screens, on top of the main app's logic.Logic, which works the
 * expressions out.
 *
 * Calculator: keys append to the display's expression (CalculatorEditable rules what is typed),
 * = scrolls the expression up and shows its result, and the delete key deletes one character,
 * or, right after a result or an error, clears the display (the delete mode). The history keeps
 * each finished expression; its last entry is the expression on the display.
 *
 * AsxCalculator: CharSequenceFactory rules the input at the display's cursor and styles it, and
 * every change is also written to the history display's current line. The static flags tell the
 * display classes what is shown: isResult after =, "expression=result" being on the display;
 * isError after an expression that could not be worked out; isNew while the next change starts a
 * new history line. save() and reload() keep the display across a restart of the screen.
 */
package com.android.calculator2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.widget.EditText;

import com.android.calculator2.history.History;
import com.dalrira.android.common.utils.LOG;
import com.dalrira.android.common.utils.StringUtil;

public class Logic extends com.android.calculator2.logic.Logic {
    private static final String LOG_TAG = "Logic";

    static final int DELETE_MODE_BACKSPACE = 0;
    static final int DELETE_MODE_CLEAR = 1;

    interface Listener {
        void onDeleteModeChange();
    }

    public static boolean isError = false;
    public static boolean isResult = false;
    public static boolean isNew = true;

    private static final String PREFS_NAME = "asx_calculator";
    private static final String PREF_TEXT = "text";
    private static final String PREF_CURSOR = "cursor";
    private static final String PREF_IS_RESULT = "isResult";
    private static final String PREF_IS_ERROR = "isError";
    private static final String PREF_IS_NEW = "isNew";
    private static final String PREF_RESULT = "result";

    /** The operators that go on from a result shown by AsxCalculator instead of replacing it. */
    private static final String RESULT_OPERATORS = "+\u2212\u00D7\u00F7^!%";

    private History mHistory;
    private CalculatorDisplay mDisplay;
    private Listener mListener;
    private int mDeleteMode = DELETE_MODE_BACKSPACE;
    /** Calculator: the result or error on the display, "" while an expression is edited. */
    private String mResult = "";

    private HistoryDisplay mHistoryDisplay;
    private CharSequenceFactory mFactory;
    /** AsxCalculator: the result part of "expression=result" while isResult. */
    private String mAsxResult = "";
    /** AsxCalculator: the display's text and cursor as save() last took them. */
    private String mSavedText = "";
    private int mSavedCursor = 0;

    Logic(Context context, History history, CalculatorDisplay display) {
        this(context, history);
        mDisplay = display;
        mDisplay.setLogic(this);
    }

    Logic(Context context, History history) {
        super(context);
        mHistory = history;
    }

    void setListener(Listener listener) {
        mListener = listener;
    }

    void setDeleteMode(int mode) {
        if (mDeleteMode != mode) {
            mDeleteMode = mode;
            if (mListener != null) {
                mListener.onDeleteModeChange();
            }
        }
    }

    int getDeleteMode() {
        return mDeleteMode;
    }

    void setLineLength(int length) {
        mLineLength = length;
    }

    /**
     * Called by CalculatorEditable after every edit of Calculator's display.
     */
    void onTextChanged() {
        setDeleteMode(DELETE_MODE_BACKSPACE);
    }

    private String getText() {
        return mDisplay.getText().toString();
    }

    /**
     * Shows the history's current entry, the expression the screen was left with.
     */
    void resumeWithHistory() {
        String text = mHistory.current().getBase();
        // The delete mode kept from the last run tells whether the text is a result.
        mResult = mDeleteMode == DELETE_MODE_CLEAR ? text : "";
        mDisplay.setText(text, CalculatorDisplay.Scroll.NONE);
    }

    /**
     * Stores the display's expression as the history's current entry.
     */
    void updateHistory() {
        mHistory.current().setBase(getText());
    }

    void insert(String delta) {
        if (mFactory != null) {
            insertAsx(delta);
            return;
        }
        // A result goes on with an operator; anything else starts a new expression. An error is
        // always replaced.
        boolean shown = mResult.length() > 0 && mResult.equals(getText());
        boolean goOn = shown && !isError(mResult) && RESULT_OPERATORS.indexOf(delta.charAt(0)) != -1;
        mResult = "";
        if (shown && !goOn) {
            mDisplay.setText(delta, CalculatorDisplay.Scroll.NONE);
            setDeleteMode(DELETE_MODE_BACKSPACE);
        } else {
            mDisplay.insert(delta);
        }
    }

    void onDelete() {
        if (mFactory != null) {
            deleteAsx();
            return;
        }
        if (mDeleteMode == DELETE_MODE_CLEAR) {
            onClear();
            return;
        }
        String text = getText();
        int end = text.length();
        if (end == 0) {
            return;
        }
        int start = end - 1;
        // A function goes with its bracket: "sin(" is deleted whole.
        if (text.charAt(start) == '(') {
            while (start > 0 && Character.isLetter(text.charAt(start - 1))) {
                start--;
            }
        }
        mDisplay.getText().delete(start, end);
    }

    void onClear() {
        if (mFactory != null) {
            clearAsx();
            return;
        }
        mResult = "";
        mDisplay.setText("", CalculatorDisplay.Scroll.NONE, true);
        setDeleteMode(DELETE_MODE_BACKSPACE);
    }

    void onEnter() {
        if (mFactory != null) {
            enterAsx();
            return;
        }
        String text = getText();
        if (text.length() == 0 || mResult.equals(text)) {
            return;
        }
        String result = evaluate(text, MODE_RAD);
        LOG.i(LOG_TAG, "onEnter", text + " = " + result);
        if (!isError(result)) {
            mHistory.enter(text, MODE_RAD);
            mHistory.current().setBase(result);
            mHistory.notifyChanged();
        }
        mResult = result;
        mDisplay.setText(result, CalculatorDisplay.Scroll.UP);
        setDeleteMode(DELETE_MODE_CLEAR);
    }

    void onPlusMinus() {
        mDisplay.setCursor(mDisplay.getSelectionStart());
        if (isResult || isError) {
            startAsx(true);
        }
        int cursor = mDisplay.getCursor();
        int length = mDisplay.getStringBuilder().length();
        StringBuilder sb = mFactory.plusminus(cursor);
        mDisplay.setCursor(cursor + sb.length() - length);
        showAsx(sb.toString());
    }

    // AsxCalculator

    void setDisplay(CalculatorDisplay display, HistoryDisplay historyDisplay) {
        mDisplay = display;
        mHistoryDisplay = historyDisplay;
        mHistoryDisplay.setHistory(mHistory);
        mFactory = new CharSequenceFactory(mContext, display);
        mDisplay.setLogic(this);
    }

    /**
     * Leaves a result or an error for a new expression. After a result the next change starts
     * a new history line; withResult keeps the result's value on the display to go on from.
     */
    private void startAsx(boolean withResult) {
        String keep = isResult && withResult ? mAsxResult : "";
        if (isResult) {
            isNew = true;
        }
        isResult = false;
        isError = false;
        mAsxResult = "";
        mDisplay.clean();
        mDisplay.getEditText().setText(keep);
        mDisplay.setCursor(keep.length());
    }

    private void insertAsx(String delta) {
        // The input rules work at the caret, wherever the user put it.
        mDisplay.setCursor(mDisplay.getSelectionStart());
        if (isResult || isError) {
            startAsx(RESULT_OPERATORS.indexOf(delta.charAt(0)) != -1);
        }
        StringBuilder sb = mFactory.operationDect(delta, mDisplay.getCursor());
        showAsx(sb.toString());
    }

    /**
     * Puts the styled text on the display with the selection at the cursor, and on the history
     * display's current line.
     */
    private void showAsx(String text) {
        SpannableString sp = mFactory.Factory(text);
        EditText editor = mDisplay.getEditText();
        editor.setText(sp);
        editor.setSelection(Math.min(mDisplay.getCursor(), editor.length()));
        mHistoryDisplay.addHistory(new SpannableString(sp));
        isNew = false;
        mHistoryDisplay.refresh();
    }

    private void deleteAsx() {
        mDisplay.setCursor(mDisplay.getSelectionStart());
        if (isResult || isError) {
            clearAsx();
            return;
        }
        int cursor = mDisplay.getCursor();
        if (cursor == 0) {
            return;
        }
        StringBuilder sb = mDisplay.getStringBuilder();
        int start = cursor - 1;
        if (sb.charAt(start) == '(') {
            while (start > 0 && Character.isLetter(sb.charAt(start - 1))) {
                start--;
            }
        }
        sb.delete(start, cursor);
        mDisplay.setCursor(start);
        showAsx(sb.toString());
    }

    private void clearAsx() {
        // The line being edited is emptied; a finished one stays in the history.
        if (!isNew && !isResult) {
            mHistoryDisplay.clean();
        }
        startAsx(false);
        mHistoryDisplay.refresh();
    }

    private void enterAsx() {
        if (isResult || isError) {
            return;
        }
        String expression = mFactory.finalRedress(mDisplay.getStringBuilder());
        if (expression.length() == 0) {
            return;
        }
        String result = evaluate(expression, MODE_RAD);
        LOG.i(LOG_TAG, "enterAsx", expression + " = " + result);
        if (isError(result)) {
            isError = true;
            EditText editor = mDisplay.getEditText();
            editor.setText(result);
            mDisplay.setCursor(0);
            return;
        }
        isResult = true;
        mAsxResult = StringUtil.resultFilter(result);
        String line = expression + "=" + result;
        mDisplay.setCursor(line.length());
        showAsx(line);
    }

    /**
     * Takes the display's state and keeps it, also for a later start of the screen.
     */
    void save() {
        mSavedText = mDisplay.getText().toString();
        mSavedCursor = mDisplay.getCursor();
        SharedPreferences.Editor editor =
                mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_TEXT, mSavedText);
        editor.putInt(PREF_CURSOR, mSavedCursor);
        editor.putBoolean(PREF_IS_RESULT, isResult);
        editor.putBoolean(PREF_IS_ERROR, isError);
        editor.putBoolean(PREF_IS_NEW, isNew);
        editor.putString(PREF_RESULT, mAsxResult);
        editor.apply();
    }

    /**
     * Reads back what save() kept (nothing kept: an empty display starting a new line) and
     * shows it.
     */
    void reload() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mSavedText = prefs.getString(PREF_TEXT, "");
        mSavedCursor = prefs.getInt(PREF_CURSOR, 0);
        isResult = prefs.getBoolean(PREF_IS_RESULT, false);
        isError = prefs.getBoolean(PREF_IS_ERROR, false);
        isNew = prefs.getBoolean(PREF_IS_NEW, true);
        mAsxResult = prefs.getString(PREF_RESULT, "");
        refreshDisplay();
    }

    /**
     * Shows the kept state on the display and the history display set last.
     */
    void refreshDisplay() {
        EditText editor = mDisplay.getEditText();
        mDisplay.setCursor(Math.min(mSavedCursor, mSavedText.length()));
        if (isError) {
            editor.setText(mSavedText);
        } else {
            editor.setText(mFactory.Factory(mSavedText));
            editor.setSelection(Math.min(mDisplay.getCursor(), editor.length()));
        }
        mHistoryDisplay.refresh();
    }
}
