/*
 * Holds one widget's calculator state and turns button labels into the expression text to display.
 * insert edits the expression, onDelete backspaces, onEnter evaluates with the arity Symbols
 * parser, and onClear resets; each returns the new display text. The current operand's text and
 * length live in firNum and num. Each earlier operand's length sits on a stack, pushed when an
 * operator follows it and popped when that operator is deleted or replaced, so backspacing can
 * restore the count. After a result is shown, an operator continues from it and other input starts
 * afresh.
 */
package fih.com.android.calculator2.utility;

import android.content.Context;
import android.util.Log;

import com.android.calculator2.CalculatorApplication;
import com.android.calculator2.R;

import java.util.LinkedList;
import java.util.Locale;

import org.javia.arity.Symbols;
import org.javia.arity.SyntaxException;

public class WidgetLogic {

	private static final String INFINITY_UNICODE = "\u221E";
	private static final String INFINITY = "Infinity";
	private static final String NAN = "NaN";
	public final static String MARKER_EVALUATE_ON_RESUME = "?";
	final static char MINUS = '\u2212'; // minus sign

	/**
	 * Stack of earlier operand lengths, newest first. When it is non-empty, an operator has been
	 * typed, which onEnter requires before it evaluates.
	 */
	private LinkedList<Integer> linkedList = new LinkedList<Integer>();
	String firNum = "";
	/**
	 * Character count of the current operand, with a leading "0." counting as two; new digits are
	 * taken only while it is under 15.
	 */
	int num = 0;

	private String mDisplayString = "";
	private String mResult = "";

	private boolean mIsError = false; // true if current result is error
	private boolean mIsResult = false;
	/**
	 * Used both as the formatted field width and as the first precision tried when formatting a
	 * result.
	 */
	private int mLineLength = 12;

	private Symbols mSymbols = new Symbols();
	private final String mErrorString;

	private int mCalWidgetId;

	public WidgetLogic(Context context, int calWidgetId) {
		mErrorString = context.getResources().getString(R.string.error);
		mCalWidgetId = calWidgetId;
	}

	public String insert(String delta) {

		// An operator right after a result carries the result forward and pushes its length as the
		// first operand; for example, result "42" then "+" gives "42+" with stack [2]. An error
		// result is cleared instead, and only −, / or * may lead the new expression.
		if (mIsResult && isOperator(delta)) {

			if (mResult.equals(mErrorString)) {
				mIsResult = false;
				mDisplayString = onClear();
				if ("\u2212/*".indexOf(delta) != -1) {
					mDisplayString = delta;
				}
			} else {
				mIsResult = false;

				linkedList.clear();
				linkedList.push(mDisplayString.length());
				mDisplayString += delta;
				firNum = "";
				num = 0;
			}

		}

		// Any other input after a result or an error starts a fresh expression.
		if (mResult.equals(mErrorString)
				|| (mIsResult && (!isOperator(delta)))
				|| mDisplayString.contains(mErrorString)) {
			mDisplayString = onClear();
		}

		if ((mDisplayString.length() == 0)) {

			if (isNumber(delta)) {
				num = 1;
				firNum = delta;
				mDisplayString = delta;
			} else if (isOperator(delta)) {

				// Only −, / or * may begin an expression; other operators just vibrate.
				if ("\u2212/*".indexOf(delta) != -1) {

					mDisplayString = delta;
					num = 0;
					firNum = "";

				} else {
					try {
						CalculatorApplication.getInstance().vibrate();
					} catch (Exception e) {
						Log.e("Calculator", "Device no vibrate");
					}
				}

			} else if (delta.equals(".")) {

				num = 2;
				firNum = "0.";
				mDisplayString = "0.";
				
			}

		}

		else if (((mDisplayString.length() >= 1))
				&& (isOperator(delta) == true)) {

			// A lone leading operator is replaced by −, / or *, or dropped for any other operator.
			if ((isOperator(mDisplayString.substring(
					mDisplayString.length() - 1, mDisplayString.length())) && (mDisplayString
					.length() == 1))) {
				if (("\u2212/*".indexOf(delta) == -1)) {
					mDisplayString = (mDisplayString.substring(0,
							mDisplayString.length() - 1));
				} else if (("\u2212/*".indexOf(delta)) != -1) {
					mDisplayString = (mDisplayString.substring(0,
							mDisplayString.length() - 1) + delta);
				}
			} else if ((isOperator(mDisplayString.substring(
					mDisplayString.length() - 1, mDisplayString.length())) && (mDisplayString
					.length() > 1))) {

				// After × or ÷, typing −, / or * appends a second operator, as in "5×−". A zero
				// length is pushed so the pair can later be undone by one pop.
				if ((("\u2212/*".indexOf(delta)) != -1)
						&& (("\u2212/*").indexOf(mDisplayString.substring(
								mDisplayString.length() - 1,
								mDisplayString.length())) == -1)
						&& (!mDisplayString.substring(
								mDisplayString.length() - 1,
								mDisplayString.length()).equals("+"))) {

					mDisplayString += delta;

					linkedList.addFirst(num);
					num = 0;
					firNum = "";
				} else if ((("\u2212/*".indexOf(delta)) != -1)
						&& (("\u2212/*").indexOf(mDisplayString.substring(
								mDisplayString.length() - 1,
								mDisplayString.length())) != -1)
						|| mDisplayString.substring(
								mDisplayString.length() - 1,
								mDisplayString.length()).equals("+")) {

					// Otherwise the last operator is swapped for the new one; for example, "12+"
					// then "−" gives "12−".
					mDisplayString = (mDisplayString.substring(0,
							mDisplayString.length() - 1) + delta);

				} else if (isOperator(mDisplayString.substring(
						mDisplayString.length() - 2,
						mDisplayString.length() - 1))) {
					// With two operators at the end, as in "5×−" then "+", both are replaced by
					// the new one to give "5+", and the zero pushed for the pair is popped.
					mDisplayString = mDisplayString.substring(0,
							mDisplayString.length() - 2)
							+ delta;

					num = linkedList.poll();

					firNum = "";

				}

				else {
					mDisplayString = (mDisplayString.substring(0,
							mDisplayString.length() - 1) + delta);
				}
			} else {

				// An operator after a digit closes the operand; for example, "12" then "+" leaves
				// "12+" with stack [2] and num 0.
				linkedList.addFirst(num);
				num = 0;
				firNum = "";
				mDisplayString += delta;

			}

		}

		else if ((firNum.length() >= 1) && (delta.equals("."))) {

			// A dot is added only when firNum holds no dot yet, so "3.5" then "." is ignored.
			boolean gotDot = false;
			for (int i = 1; i <= firNum.length(); i++) {

				String check = firNum.substring(firNum.length() - i,
						firNum.length() - (i - 1));

				if (check.equals(".")) {

					gotDot = true;

				}

			}
			if (gotDot == false) {
				firNum = firNum + delta;
				num = num + 1;
				mDisplayString += delta;
			}

		}

		else if ((num < 15) && !delta.equals(".")) {

			// Digits, and any other text that is not a dot, extend the operand while it has fewer
			// than 15 characters.
			num = num + 1;

			firNum += delta;
			mDisplayString += delta;

		}

		else if ((num == 0) && (delta.equals("."))) {

			// A dot right after an operator starts the operand as "0."; for example, "3+" then "."
			// gives "3+0.".
			num = num + 2;
			firNum += "0.";
			mDisplayString += "0.";

		}

		else {
			// Reached, among other cases, by a 16th character in an operand; the press only
			// vibrates.
			try {
				CalculatorApplication.getInstance().vibrate();
			} catch (Exception e) {
				Log.e("Calculator", "Device no vibrate");
			}
		}

		return mDisplayString;

	}

	public String onDelete() {

		if (mDisplayString.equals(mErrorString)) {
			return onClear();
		} else if (mDisplayString.length() == 1) {
			num = 0;
			firNum = "";
			mDisplayString = "";
		} else if ((mDisplayString.length() >= 1) && (num > 0)) {

			// Inside an operand, one character is dropped from both the display and firNum.
			num--;
			firNum = firNum.substring(0, firNum.length() - 1);
			mDisplayString = mDisplayString.substring(0,
					mDisplayString.length() - 1);

		} else if ((mDisplayString.length() >= 1) && (num == 0)) {

			// Deleting an operator pops the previous operand's length and rebuilds firNum from the
			// display; for example, "12+" gives num 2, firNum "12" and display "12".
			if (isOperator(mDisplayString.substring(
					mDisplayString.length() - 1, mDisplayString.length()))) {

				num = linkedList.poll();

				firNum = mDisplayString.substring(
						mDisplayString.length() - num - 1,
						mDisplayString.length() - 1);
				mDisplayString = mDisplayString.substring(0,
						mDisplayString.length() - 1);
			} else if (mIsResult == true) {
				// A shown result has num zero and ends in no operator, so it is cleared outright.
				return onClear();
			}
		}

		return mDisplayString;
	}

	public String onEnter() {
		// Pressing equal on a shown result vibrates and clears to an empty display.
		if (mIsResult) {
			linkedList.clear();
			num = 0;
			firNum = "";
			mDisplayString = "";
			try {
				CalculatorApplication.getInstance().vibrate();
			} catch (Exception e) {
				Log.e("Calculator", "Device no vibrate");
			}
			return onClear();
		} else {
			// Evaluation needs at least one operator on the stack; a bare number only vibrates.
			if (linkedList.size() > 0) {
				mIsResult = true;

				try {
					mResult = evaluate(mDisplayString);
					linkedList.clear();
					num = 0;
					firNum = "";

					// Formatting pads to width 12, so NaN comes back as spaces followed by "NaN".
					// It is caught here by containment and becomes the error text.
					if ((mResult.contains("INFINITY"))
							|| (mResult.contains(NAN))) {
						mResult = mErrorString;
					}

				} catch (SyntaxException e) {
					mIsError = true;
					mResult = mErrorString;
				}
				mDisplayString = mResult;

			} else {
				try {
					CalculatorApplication.getInstance().vibrate();
				} catch (Exception e) {
					Log.e("Calculator", "Device no vibrate");
				}

			}

		}
		return mDisplayString;
	}

	/**
	 * Returns the now-empty result text, which callers use as the new display.
	 */
	public String onClear() {

		num = 0;
		firNum = "";
		linkedList.clear();
		mIsError = false;
		mIsResult = false;
		mResult = "";
		mDisplayString = "";

		return mResult;
	}

	/**
	 * Trailing operators are stripped first, so "12+" evaluates as 12. Precision then steps down
	 * from 12 to 7 until the formatted text fits in 12 characters; if none fits, the precision-7
	 * text is kept. A result containing Infinity becomes the error text, and '-' becomes the
	 * display minus sign.
	 */
	private String evaluate(String in) throws SyntaxException {
		String result;
		if (in.trim().equals("")) {
			return ""; // Empty expression evaluates to empty string
		}
		int len = in.length();
		while (len > 0 && isOperator(in.charAt(len - 1))) {
			in = in.substring(0, len - 1);
			len--;
		}
		double value = mSymbols.eval(in);
		result = "";
		int maxPrec = mLineLength;
		for (int prec = maxPrec; prec > 6; prec--) {
			result = tryFormattingWithPrecision(value, prec);
			if (result.length() <= maxPrec) {
				break;
			}
		}
		if (result.contains(INFINITY)) {
			result = mErrorString;
		} else {
			result = result.replace('-', MINUS);
			result = result.replace(INFINITY, INFINITY_UNICODE);
		}
		return result;
	}

	/**
	 * Formats with %g, then drops trailing zeros after the point, a bare point, and the exponent's
	 * plus sign and leading zeros. For example, 42 at precision 12 gives "42.0000000000" and then
	 * "42", and 1e20 gives "1e20". For 1/3, precisions 12 and 11 give 14 and 13 characters, so
	 * evaluate settles on precision 10, "0.3333333333".
	 */
	private String tryFormattingWithPrecision(double value, int prec) {
		String result;
		result = String.format(Locale.US, "%" + mLineLength + '.' + prec + 'g',
				value);
		if (result.equals(NAN)) {
			mIsError = true;
			result = mErrorString;
		} else {
			String mantissa;
			String exponent;
			int ex = result.indexOf('e');
			if (ex != -1) {
				mantissa = result.substring(0, ex);
				exponent = result.substring(ex + 1);
				if (exponent.startsWith("+")) {
					exponent = exponent.substring(1);
				}
				exponent = String.valueOf(Integer.parseInt(exponent));
			} else {
				mantissa = result;
				exponent = null;
			}
			int point = mantissa.indexOf('.');
			if (point == -1) {
				point = mantissa.indexOf(',');
			}
			if (point != -1) {
				while (mantissa.length() > 0 && mantissa.endsWith("0")) {
					mantissa = mantissa.substring(0, mantissa.length() - 1);
				}
				if (mantissa.length() == point + 1) {
					mantissa = mantissa
							.substring(0, mantissa.length() - 1);
				}
			}
			if (exponent != null) {
				result = mantissa + 'e' + exponent;
			} else {
				result = mantissa;
			}
		}
		return result;
	}
	
	/**
	 * Operators are +, the minus sign U+2212, ×, ÷, / and *.
	 */
	static boolean isOperator(String c) {
		return (c.length() == 1 && isOperator(c.charAt(0)));
	}

	static boolean isOperator(char c) {
		return "+\u2212\u00D7\u00F7/*".indexOf(c) != -1;
	}

	static boolean isNumber(String c) {
		return "0123456789".indexOf(c) != -1;
	}

	public String getmDisplayString() {
		return mDisplayString;
	}

	public int getmCalWidgetId() {
		return mCalWidgetId;
	}

}
