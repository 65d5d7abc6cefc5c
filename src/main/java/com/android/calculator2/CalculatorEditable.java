/*
 * The Editable of Calculator's display. Typed operators become the display's signs (- to −, * to
 * ×, / to ÷), an operator typed after another one takes its place (a − may follow × or ÷, for a
 * negative number), and a number gets one decimal point at most. Every edit tells Logic, which
 * puts the delete key back to deleting one character.
 */
package com.android.calculator2;

import android.text.Editable;
import android.text.SpannableStringBuilder;

class CalculatorEditable extends SpannableStringBuilder {
    private static final char MINUS = '\u2212';
    private static final char TIMES = '\u00D7';
    private static final char DIVIDE = '\u00F7';
    private static final String OPERATORS = "+" + MINUS + TIMES + DIVIDE;

    private boolean isInsideReplace = false;
    private Logic mLogic;

    private CalculatorEditable(CharSequence source, Logic logic) {
        super(source);
        mLogic = logic;
    }

    @Override
    public SpannableStringBuilder replace(int start, int end, CharSequence tb, int tbstart, int tbend) {
        // The edits below call replace again; those go straight through.
        if (isInsideReplace) {
            return super.replace(start, end, tb, tbstart, tbend);
        }
        isInsideReplace = true;
        try {
            String delta = tb.subSequence(tbstart, tbend).toString();
            return internalReplace(start, end, delta);
        } finally {
            isInsideReplace = false;
            mLogic.onTextChanged();
        }
    }

    private SpannableStringBuilder internalReplace(int start, int end, String delta) {
        // Only a single typed character is ruled; deletions and longer texts go in as they are.
        if (delta.length() != 1) {
            return super.replace(start, end, delta);
        }
        char text = delta.charAt(0);
        if (text == '-') {
            text = MINUS;
        } else if (text == '*') {
            text = TIMES;
        } else if (text == '/') {
            text = DIVIDE;
        }

        if (text == '.') {
            // Look back to the start of this number: a second point is dropped.
            for (int p = start - 1; p >= 0; p--) {
                char c = charAt(p);
                if (c == '.') {
                    return super.replace(start, end, "");
                }
                if (!Character.isDigit(c)) {
                    break;
                }
            }
        }

        if (OPERATORS.indexOf(text) != -1 && start > 0) {
            char prev = charAt(start - 1);
            boolean negative = text == MINUS && (prev == TIMES || prev == DIVIDE);
            if (OPERATORS.indexOf(prev) != -1 && !negative) {
                // The new operator replaces the one before it.
                start--;
            }
        }
        return super.replace(start, end, String.valueOf(text));
    }

    public static class Factory extends Editable.Factory {
        private Logic mLogic;

        public Factory(Logic logic) {
            mLogic = logic;
        }

        @Override
        public Editable newEditable(CharSequence source) {
            return new CalculatorEditable(source, mLogic);
        }
    }
}
