package com.dalrira.android.widget.drawble;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtil {
    /**
     * Duration of one frame at 60 frames per second
     */
    public static final long FRAME_DURATION = 1000 / 60;

    /**
     * Starts at 1 because 0 is not returned as a generated id.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Generate a value suitable for use in {@link View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        int result;

        // Older platforms lack View.generateViewId, so a lock-free counter is used; the CAS retry
        // keeps concurrent callers from receiving the same id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            for (;;) {
                result = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                // Keeps ids at or below 0x00FFFFFF; after that value the next id wraps back to 1.
                if (newValue > 0x00FFFFFF){
                    newValue = 1; // Roll over to 1, not 0.
                }
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        }else {
            result = View.generateViewId();
        }
        return result;
    }

    /**
     * Check whether a state value exists in given states array
     */
    static public boolean hasState(final int[] states, final int value) {
        // A null states array counts as not containing the value.
        boolean flag = false;
        if(states!=null) {
            for (final int state : states) {
                if (state == value) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }
}
