/*
 * Runs a tip-splitting screen where three inputs (bill, tip percent and number of people)
 * recompute the tip, the total and the per-person share each time their text changes, falling back
 * to a field's hint when it is empty. onCreate records the display size in static fields, picks
 * one of four layouts by screen height and language, then calls loadWidget to bind views and
 * attach the watchers, the percent filter and the button listeners. The step buttons and reset
 * write into the inputs with setText, which fires the same watchers, so the outputs follow without
 * extra calls. On three display widths, touches outside fixed pixel rectangles hide the soft
 * keyboard, and the Up action returns to the calculator.
 */
package com.android.calculator2.tips;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.calculator2.Calculator;
import com.android.calculator2.R;

import java.text.DecimalFormat;
import java.util.Locale;

public class Tips extends Activity {
	private EditText billAmount;
	private EditText tipPercent;
	private EditText numberOfPerpon;

	private TextView tipAmount;
	private TextView totalAmount;
	private TextView result;

	private Button addPercent;
	private Button minusPercent;

	private Button addPerson;
	private Button minusPerson;

	private Button reset;

	/**
	 * Formats every output with exactly two decimals, so 7.5 is shown as 7.50.
	 */
	private DecimalFormat dec = new DecimalFormat("0.00");
	/**
	 * Display size in pixels, filled in onCreate before the layout is chosen and read by
	 * dispatchTouchEvent; being static, it is shared by all instances.
	 */
	public static int mWidthPixels = 0;
	public static int mHeightPixels = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWidthPixels = dm.widthPixels;
		mHeightPixels = dm.heightPixels;
		super.onCreate(savedInstanceState);

		String getLanguage = Locale.getDefault().getLanguage();
		Log.e("Tips", " Tips...........getLanguage()= " + getLanguage
				+ ", mHeightPixels = " + mHeightPixels);

		// Picks one of four layouts: a display height of exactly 1184 pixels gets its own pair,
		// and the Spanish or French language gets the other-language layout of either pair.
		if (mHeightPixels == 1184) {
			if (getLanguage.equals("es") || getLanguage.equals("fr")) {
				setContentView(R.layout.activity_tips_other_language_1184);
			} else {
				setContentView(R.layout.activity_tips_1184);
			}
		} else {
			if (getLanguage.equals("es") || getLanguage.equals("fr")) {
				setContentView(R.layout.activity_tips_other_language);
			} else {
				setContentView(R.layout.activity_tips);
			}
		}
		// Must come after setContentView, because loadWidget looks up its views in the layout just
		// set.
		loadWidget();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		Log.e("Tips", " Tips...........dispatchTouchEvent()");

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int x = (int) event.getX();
			int y = (int) event.getY();

			Log.e("Tips", " Tips...........dispatchTouchEvent()x= " + x);
			Log.e("Tips", " Tips...........dispatchTouchEvent()y= " + y);

			// Only these three display widths are handled: a touch-down inside the vertical band
			// but outside every listed pixel rectangle hides the soft keyboard, and any other
			// width leaves the keyboard as it is.
			if (mWidthPixels == 480) {
				if (y > 125 && y < 605) {
					if ((x > 238 && x < 470 && y > 245 && y < 311)
							|| (x > 272 && x < 432 && y > 145 && y < 204)) {
						// do nothing
					} else {
						// getCurrentFocus() returns null when no view has focus, so this call can
						// throw; the exception is swallowed and the touch is still dispatched.
						try {
							InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(), 0);
						} catch (Exception e) {
						}
					}
				}
			} else if (mWidthPixels == 1440) {
				if (y > 330 && y < 1786) {
					if ((x > 825 && x < 1287 && y > 405 && y < 555)
							|| (x > 742 && x < 1394 && y > 704 && y < 879)) {
						// do nothing
					} else {
						try {
							InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(), 0);
						} catch (Exception e) {
						}
					}
				}
			} else if (mWidthPixels == 720) {
				if (y > 147 && y < 834) {
					if ((x > 432 && x < 643 && y > 197 && y < 258)
							|| (x > 378 && x < 696 && y > 736 && y < 820)
							|| (x > 378 && x < 696 && y > 313 && y < 396)) {
						// do nothing
					} else {
						try {
							InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(), 0);
						} catch (Exception e) {
						}
					}
				}
			}
			break;
		}
		// The event is always passed on, so hiding the keyboard never keeps the touch from
		// reaching the views.
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		/* Show the up affordance in the ActionBar for navigation */
		getActionBar().setDisplayHomeAsUpEnabled(true);
		/* Hide the application icon in the ActionBar */
		getActionBar().setDisplayShowHomeEnabled(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home: {
			/* hide the soft keyboard */
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						0);
			} catch (Exception e) {
			}

			/* Return to the calculator, clearing activities above it */
			Intent intent = new Intent(this, Calculator.class);
			intent.setAction(Intent.ACTION_VIEW);
			// With CLEAR_TOP, if a Calculator activity is already in this task, the activities
			// above it, this one included, are finished.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("KEY_HOME", true);
			startActivity(intent);
			break;
		}
		// Clears the same six fields as the reset button; the outputs go last because clearing
		// each input fires its watcher, which rewrites the outputs from the hints.
		case R.id.layout_reset:
			billAmount.setText("");
			numberOfPerpon.setText("");
			tipPercent.setText("");
			tipAmount.setText("");
			totalAmount.setText("");
			result.setText("");
			break;
		default:
			// Items not handled here go to the framework, and its answer is returned.
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void loadWidget() {
		billAmount = (EditText) findViewById(R.id.bill_amount);
		tipPercent = (EditText) findViewById(R.id.ed_percent);
		numberOfPerpon = (EditText) findViewById(R.id.person);

		tipAmount = (TextView) findViewById(R.id.tip_amount);
		totalAmount = (TextView) findViewById(R.id.total_amount);
		result = (TextView) findViewById(R.id.result);

		addPercent = (Button) findViewById(R.id.add_percent);
		minusPercent = (Button) findViewById(R.id.minus_percent);

		addPerson = (Button) findViewById(R.id.add_person);
		minusPerson = (Button) findViewById(R.id.minus_person);

		reset = (Button) findViewById(R.id.reset);

		// All three inputs recalculate after each change, including text written by the step
		// buttons and by reset.
		billAmount.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				calculateAmountResult();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		tipPercent.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				calculateAmountResult();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		// Refuses any edit that would leave the percent field above 30: returning an empty string
		// drops the new text, and returning null keeps the edit as typed. For example, with 3 in
		// the field, typing 5 gives 35 and is refused, while with 2 in the field it gives 25 and
		// is kept.
		InputFilter percentFilter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				String all = null;
				int Cursorpsition = tipPercent.getSelectionStart();
				Log.v("Tips", "Acme *** cursorpsition = " + Cursorpsition);
				// The text as it will read: the new part takes the place of the replaced range.
				all = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
						+ dest.subSequence(dend, dest.length());
				if (!all.equals("")) {
					try {
						// Text that is not a number, such as a lone dot, makes parseDouble throw;
						// the exception is logged and the edit is kept.
						if (Double.parseDouble(all.toString()) > 30)
							return "";
					} catch (Exception e) {
						Log.v("Tips", "percentFilter Exception");
					}
				}
				return null;
			}
		};

		// setFilters replaces any filters the layout gave this field.
		tipPercent.setFilters(new InputFilter[] { percentFilter });

		numberOfPerpon.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				calculateAmountResult();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		addPercent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				double percent = 0;
				// While the button writes the field, percentFilter is swapped for a two-character
				// length filter, then put back so that typed input is again checked against the
				// limit of 30.
				tipPercent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						2) });
				// An empty field or a lone dot falls back to the hint, so the first press starts
				// from the hint's value.
				if (tipPercent.getText() != null
						&& !tipPercent.getText().toString().equals("")
						&& !tipPercent.getText().toString().equals(".")) {
					percent = Double.parseDouble(tipPercent.getText()
							.toString());
				} else {
					percent = Double.parseDouble(tipPercent.getHint()
							.toString());
				}
				// Steps up by 5 and clamps to 5..30, so 28 becomes 33 and then 30.
				percent = percent + 5;
				if (percent > 30)
					percent = 30;
				if (percent < 5)
					percent = 5;

				// For values in 5..30, String.valueOf gives a form like "20.0", which is cut at
				// the dot so the field shows the whole number "20".
				String showString = String.valueOf(percent);
				int endSubstring = showString.length();
				if (showString.indexOf(".") != -1)
					endSubstring = showString.indexOf(".");
				else
					endSubstring = showString.length() - 1;

				showString = showString.substring(0, endSubstring);
				tipPercent.setText(showString);
				tipPercent.setFilters(new InputFilter[] { percentFilter });
			}
		});

		minusPercent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				double percent = 0;

				tipPercent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						2) });
				if (tipPercent.getText() != null
						&& !tipPercent.getText().toString().equals("")
						&& !tipPercent.getText().toString().equals(".")) {
					percent = Double.parseDouble(tipPercent.getText()
							.toString());
				} else {
					percent = Double.parseDouble(tipPercent.getHint()
							.toString());
				}
				// Steps down by 5 with the same clamp, so 7 becomes 2 and is then raised to 5.
				percent = percent - 5;
				if (percent < 5)
					percent = 5;
				if (percent > 30)
					percent = 30;

				String showString = String.valueOf(percent);
				int endSubstring = showString.length();
				if (showString.indexOf(".") != -1)
					endSubstring = showString.indexOf(".");
				else
					endSubstring = showString.length() - 1;

				showString = showString.substring(0, endSubstring);

				tipPercent.setText(showString);

				tipPercent.setFilters(new InputFilter[] { percentFilter });
			}
		});

		addPerson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int person = 0;
				// An empty field starts from its hint, parsed as a whole number; the count then
				// grows by one with no upper limit.
				if (numberOfPerpon.getText() != null
						&& !numberOfPerpon.getText().toString().equals(""))
					person = Integer.parseInt(numberOfPerpon.getText()
							.toString());
				else
					person = Integer.parseInt(numberOfPerpon.getHint()
							.toString());

				person = person + 1;
				if (person < 1)
					person = 1;
				numberOfPerpon.setText(String.valueOf(person));
			}
		});

		minusPerson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int person = 0;
				if (numberOfPerpon.getText() != null
						&& !numberOfPerpon.getText().toString().equals(""))
					person = Integer.parseInt(numberOfPerpon.getText()
							.toString());
				else
					person = Integer.parseInt(numberOfPerpon.getHint()
							.toString());

				// The count never drops below 1, so pressing minus at 1 leaves 1.
				person = person - 1;
				if (person < 1)
					person = 1;
				numberOfPerpon.setText(String.valueOf(person));
			}
		});

		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inputs are cleared before outputs for the same reason as in the reset menu item.
				billAmount.setText("");
				numberOfPerpon.setText("");
				tipPercent.setText("");
				tipAmount.setText("");
				totalAmount.setText("");
				result.setText("");
			}
		});
	}

	/**
	 * Computes tip = bill × percent / 100, total = bill × (1 + percent / 100) and share = total /
	 * people; for example, a bill of 50 at 15 percent for 2 people gives 7.50, 57.50 and 28.75.
	 */
	private void calculateAmountResult() {
		// Every value is parsed before any output is written, so a field or hint that fails to
		// parse, such as a lone dot, ends the method with the previous results still shown.
		try {
			double bill = 0;
			double percent = 0;
			double person = 0;
			if (billAmount.getText() != null
					&& !billAmount.getText().toString().equals(""))
				bill = Double.parseDouble(billAmount.getText().toString());
			else
				bill = Double.parseDouble(billAmount.getHint().toString());

			if (tipPercent.getText() != null
					&& !tipPercent.getText().toString().equals(""))
				percent = Double
						.parseDouble(tipPercent.getText().toString());
			else
				percent = Double.parseDouble(tipPercent.getHint().toString());

			if (numberOfPerpon.getText() != null
					&& !numberOfPerpon.getText().toString().equals(""))
				person = Double.parseDouble(numberOfPerpon.getText().toString());
			else
				person = Double.parseDouble(numberOfPerpon.getHint().toString());
			// Zero people counts as one so the share is never divided by zero; a bill of 50 at 15
			// percent then shows a share of 57.50.
			if (person == 0) {
				person = 1;
			}
			tipAmount.setText(String.valueOf(dec.format(bill * percent / 100)));
			totalAmount.setText(String.valueOf(dec
					.format((1 + (percent / 100)) * bill)));
			result.setText(String.valueOf(dec.format((1 + (percent / 100))
					* bill / person)));

		} catch (Exception e) {
			Log.v("Tips", "illegal calculateAmountResult");
		}
	}
}
