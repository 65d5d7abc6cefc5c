/*
 * Checks a system property on a background thread and reports through the callback whether the
 * helper may start, with success unless the property reads exactly "1".
 */
package com.android.calculator2;

public class AppUtil {

	public static void checkHelperToOpen(CallBack callBack) {
		try {
			ThreadUtil.execute(new Runnable() {
				@Override
				public void run() {
					// Runs getprop without root, so a missing result or empty output also counts
					// as permission to start.
					ShellUtils.CommandResult r = ShellUtils.execCommand("getprop nox.open_helper1", false);
					//console!=1 可启动
					if (r == null || StringUtils.isEmpty(r.successMsg) || !r.successMsg.equals("1")) {
						callBack.onSuccess();
					} else {
						if (callBack != null) {
							callBack.onFail();
						}
					}
				}
			});
		} catch (Exception e) {
		}
	}

	public interface CallBack {
		void onSuccess();

		void onFail();
	}
}
