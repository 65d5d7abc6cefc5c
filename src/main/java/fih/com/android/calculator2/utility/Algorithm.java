/*
 * Appends a typed digit or dot to the current number text while it is under 15 characters, and
 * vibrates on overflow. Operator input returns the number unchanged. The dot check looks back
 * through the display text, so a number never gets a second dot.
 */
package fih.com.android.calculator2.utility;

import com.android.calculator2.Calculator;

public class Algorithm {

	String answer = "";

	public String GetInput(String delta, String NowNumber, String TextViewNumber) {

		if ((NowNumber != null && NowNumber.length() < 15)
				&& (isOperator(delta) == false)) {

			if (delta.equals(".") && (NowNumber.length() >= 1)) {
				// Trimming to the display text keeps CheckDot's backward scan inside the bounds of
				// TextViewNumber.
				if (NowNumber.length() > TextViewNumber.length()) {

					NowNumber = TextViewNumber;

				}
				if (CheckDot(NowNumber, TextViewNumber) && (delta.equals("."))) {

				} else {

					NowNumber = NowNumber + delta;

				}
			}

			else if (isNumber(delta)) {

				NowNumber = NowNumber + delta;

			}

			else {

				if (delta.equals(".") && (delta.equals(".")))
					NowNumber = NowNumber + "0.";
			}

		} else if (isOperator(delta) == false) {

			Calculator.vibrate();

		}

		answer = NowNumber;
		return answer;
	}

	/**
	 * Scans the last nowNumber.length() characters of TextViewNumber; for example, "12" against
	 * "3+1.2" checks "2" and then ".", and returns true.
	 */
	private boolean CheckDot(String nowNumber, String TextViewNumber) {
		boolean hasDot = false;
		for (int i = 1; i <= nowNumber.length(); i++) {

			String check = TextViewNumber.substring(
					TextViewNumber.length() - i, TextViewNumber.length()
							- (i - 1));

			if (check.equals(".")) {

				hasDot = true;
				break;

			}

		}

		return hasDot;

	}

	private boolean isOperator(String c) {
		return (c.length() == 1 && isOperator(c.charAt(0)));
	}

	private boolean isOperator(char c) {
		return "+\u2212\u00D7\u00F7/*".indexOf(c) != -1;
	}

	private boolean isNumber(String c) {
		return "0123456789".indexOf(c) != -1;
	}

}
