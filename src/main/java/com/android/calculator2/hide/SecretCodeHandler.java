/*
 * Recognises input shaped like !!<integer>! and acts on it. isSecretCode checks the shape.
 * triggerSecretCode, which expects input that passed that check, opens the phone's TTY settings
 * for code 889 and broadcasts any other code as a SECRET_CODE intent.
 */
package com.android.calculator2.hide;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SecretCodeHandler {
	private static final String TAG = SecretCodeHandler.class.getSimpleName();

	private static final String SECRET_CODE_PREFIX = "!!";
	private static final String SECRET_CODE_SUFFIX = "!";
	private static final String SECRET_CODE_URI_SCHEME = "android_secret_code://cdma";
	// Launch TTY
	private static final String SECRET_CODE_TTY = "889";

	public static boolean isSecretCode(String input) {
		boolean isSecretCode = false;
		HideUtils.log(TAG, input);
		int inputLen = input.length();
		int prefixLen = SECRET_CODE_PREFIX.length();
		int suffixLen = SECRET_CODE_SUFFIX.length();
		// The length test requires at least one character between prefix and suffix, so "!!!"
		// fails. parseInt then rejects non-integers such as "!!12a!" and values beyond int range.
		if (inputLen > prefixLen + suffixLen
				&& input.startsWith(SECRET_CODE_PREFIX)
				&& input.endsWith(SECRET_CODE_SUFFIX)) {
			String code = input.substring(prefixLen, inputLen - suffixLen);
			HideUtils.log(TAG, code);
			try {
				Integer.parseInt(code);
				isSecretCode = true;
			} catch (Exception e) {
				HideUtils.log(TAG, "Input is not integer.");
			}
		}
		return isSecretCode;
	}

	public static void triggerSecretCode(Context context, String input) {
		if (context != null) {
			/*
			 * remove prefix and suffix
			 */
			int prefixLen = SECRET_CODE_PREFIX.length();
			int suffixLen = SECRET_CODE_SUFFIX.length();
			// Input must already have passed isSecretCode; a string shorter than three characters
			// would make substring throw.
			String code = input.substring(prefixLen, input.length() - suffixLen);
			if (code.equals(SECRET_CODE_TTY)) {
				boolean isAirplaneModeOn = Settings.System.getInt(context.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 0) == 1;
				// TTY settings open only when airplane mode is off; otherwise the code is ignored
				// without feedback.
				if (!isAirplaneModeOn) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setClassName("com.android.phone",
						"com.android.phone.CallFeaturesSetting");
					intent.putExtra("shortcut", "TTY");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					try {
						context.startActivity(intent);
					} catch (Exception e) {
						HideUtils.log(TAG, "Activity not found.");
					}
				}
			} else {
				Intent intent = new Intent(
					"android.provider.Telephony.SECRET_CODE",
					Uri.parse(SECRET_CODE_URI_SCHEME + code));
				context.sendBroadcast(intent);
			}
		}
	}

}
