/*
 * The application: keeps its own instance so that code without a Context at hand (the
 * home-screen widget's logic) can give a short vibration when a key is refused.
 */
package com.android.calculator2;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;

public class CalculatorApplication extends Application {

	private static final long VIBRATE_TIME = 30;

	private static CalculatorApplication sInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	public static CalculatorApplication getInstance() {
		return sInstance;
	}

	public void vibrate() {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(VIBRATE_TIME);
	}

}
