/*
 * Static theme lookups that ignore the context and always return fixed values: 0 and null.
 */
package android.view;

import android.content.Context;

public class ThemeConfig {
    private ThemeConfig() {
    }

    public static int getCurrentSystemColorSet(Context context) {
        return 0;
    }

    public static Object getPreferenceSummary(Context context) {
        return null;
    }
}
