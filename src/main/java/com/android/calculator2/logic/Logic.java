package com.android.calculator2.logic;

import android.content.Context;

import com.android.calculator2.R;
import com.dalrira.android.common.utils.LOG;
import com.dalrira.android.common.utils.StringUtil;

import org.javia.arity.Symbols;
import org.javia.arity.SyntaxException;

/**
 * Works out the calculator's expressions as they are shown (× ÷ − π, grouping commas) with the
 * arity Symbols, in radians or in degrees, and formats the result for the display.
 */
public class Logic {
    private static final String LOG_TAG = "Logic";

    /** The angle modes an expression is evaluated in. */
    public static final int MODE_RAD = 0;
    public static final int MODE_DEG = 1;

    /** The trigonometric functions whose argument degree mode converts. */
    private static final String[] ANGLE_FUNCTIONS = {"sin", "cos", "tan"};

    /**
     * In degree mode a result of an angle function this close to zero is taken as zero, so that
     * sin(180) or cos(90) show 0 rather than the rounding left over from π.
     */
    private static final double DEGREE_ZERO = 1e-15;

    protected Context mContext;
    protected Symbols mSymbols;
    protected String mErrorString;
    /** The most characters a result is formatted to. */
    protected int mLineLength = 12;

    public Logic(Context context) {
        mContext = context;
        mSymbols = new Symbols();
        mErrorString = context.getResources().getString(R.string.error);
    }

    /**
     * The width of a formula counted in characters: narrow ones (point, comma, brackets, !) count
     * as half a character.
     */
    public double countFormulaLength(String formula) {
        double length = 0;
        if (formula == null) {
            return length;
        }
        for (int i = 0; i < formula.length(); i++) {
            char c = formula.charAt(i);
            if (c == '.' || c == ',' || c == '(' || c == ')' || c == '!') {
                length += 0.5;
            } else if (c != '\n' && c != ' ') {
                length += 1;
            }
        }
        return length;
    }

    /**
     * Returns the result of base, formatted with grouping commas, "" for an empty base and the
     * error text for an expression that can't be worked out (a stray ')', a malformed expression,
     * a division by zero). mode is MODE_RAD or MODE_DEG.
     */
    public String evaluate(String base, int mode) {
        if (base == null) {
            return "";
        }
        String expr = StringUtil.resultFilter(base);
        if (expr.length() == 0) {
            return "";
        }
        if (!StringUtil.isRightString(expr)) {
            LOG.i(LOG_TAG, "evaluate", "unbalanced " + expr);
            return mErrorString;
        }
        try {
            // Brackets left open are closed first.
            expr = closeBrackets(expr);
            boolean converted = false;
            if (mode == MODE_DEG) {
                for (String function : ANGLE_FUNCTIONS) {
                    String before = expr;
                    expr = StringUtil.findSubStrings(mContext, expr, function);
                    converted |= !expr.equals(before);
                }
            }
            double value = mSymbols.eval(expr);
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                LOG.i(LOG_TAG, "evaluate", "no number for " + expr);
                return mErrorString;
            }
            if (converted && Math.abs(value) < DEGREE_ZERO) {
                value = 0;
            }
            return formatResult(value);
        } catch (SyntaxException e) {
            LOG.i(LOG_TAG, "evaluate", e.getMessage());
        } catch (RuntimeException e) {
            LOG.e(LOG_TAG, "evaluate", "" + e);
        }
        return mErrorString;
    }

    /**
     * True when text is the error evaluate gives.
     */
    public boolean isError(String text) {
        return mErrorString.equals(text);
    }

    /**
     * The value with as much precision as fits mLineLength characters, its minus sign as shown
     * on the keys, and grouping commas.
     */
    protected String formatResult(double value) {
        if (value == 0) {
            // Keeps -0 from showing a sign.
            value = 0;
        }
        String result = "";
        for (int precision = mLineLength; precision > 6; precision--) {
            result = StringUtil.tryFormattingWithPrecision(value, precision).trim();
            if (result.length() <= mLineLength) {
                break;
            }
        }
        result = result.replace("-", mContext.getResources().getString(R.string.minus));
        return StringUtil.SplitWithComma(result, mContext);
    }

    private static String closeBrackets(String expr) {
        int open = 0;
        for (int i = 0; i < expr.length(); i++) {
            char c = expr.charAt(i);
            if (c == '(') {
                open++;
            } else if (c == ')') {
                open--;
            }
        }
        StringBuilder sb = new StringBuilder(expr);
        for (; open > 0; open--) {
            sb.append(')');
        }
        return sb.toString();
    }
}
