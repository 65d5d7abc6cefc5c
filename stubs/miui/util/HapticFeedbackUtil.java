/*
 * Stand-in for miui.util.HapticFeedbackUtil, a platform class of another phone system that this
 * build cannot have. It vibrates briefly through the Vibrator service when the system's haptic
 * feedback setting is on, or always when the caller asks so.
 */
package miui.util;

import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HapticFeedbackUtil {
    private static final long FEEDBACK_MS = 20;

    private Context mContext;
    private Vibrator mVibrator;
    /** Set when the vibrations are to run off the calling thread. */
    private ExecutorService mExecutor;

    public HapticFeedbackUtil(Context context, boolean onlyAsync) {
        mContext = context;
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (onlyAsync) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Returns whether it vibrated (or queued the vibration).
     */
    public boolean performHapticFeedback(String effect, boolean always) {
        if (mVibrator == null) {
            return false;
        }
        boolean enabled = Settings.System.getInt(mContext.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
        if (!always && !enabled) {
            return false;
        }
        final Vibrator vibrator = mVibrator;
        if (mExecutor != null) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    vibrator.vibrate(FEEDBACK_MS);
                }
            });
        } else {
            vibrator.vibrate(FEEDBACK_MS);
        }
        return true;
    }

    /**
     * Stops any vibration and lets go of the service; later calls do nothing.
     */
    public void release() {
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
        if (mExecutor != null) {
            mExecutor.shutdown();
            mExecutor = null;
        }
    }
}
