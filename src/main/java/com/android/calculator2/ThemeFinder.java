/*
 * Looks up a named color resource in one theme package, falls back to a second package, and passes
 * the result through the app's theme_colors array before returning it.
 */
package com.android.calculator2;

import android.content.res.Resources;

/**
 * For Sony Ericsson devices: finds the accent color of the custom theme
 * that is applied.
 */
public class ThemeFinder {
    private static final String THEME_COLOR = "semc_theme_accent_color";
    private static final String COLOR_TYPE = "color";
    private static final String ED401_THEME_PKG = "com.sonyericsson.uxpres";
    private static final String ED3_THEME_PKG = "com.sonyericsson.uxp";

    public static final int MONTH_VIEW_SELECTED = 0;
    public static final int MONTH_VIEW_TODAY = 1;
    public static final int WEEK_VIEW_CURRENT_POINT = 2;

    /**
     * Returns the theme color of the user's screen for ED401 and ED3
     * @param res Activity resources
     * @return color Theme color
     */
    public static int getColor(Resources res) {
        // getIdentifier returns 0 when the resource is absent, which triggers the fallback lookup.
        int themeId = res.getIdentifier(THEME_COLOR, COLOR_TYPE, ED401_THEME_PKG);
        if (themeId == 0) {
            themeId = res.getIdentifier(THEME_COLOR, COLOR_TYPE, ED3_THEME_PKG);
        }
        // If neither package has the resource, color stays 0.
        int color = themeId != 0 ? res.getColor(themeId) : 0;

        int[] themeColors = res.getIntArray(R.array.theme_colors);
        // theme_colors needs at least two entries; a match on the second returns the first.
        if (color == themeColors[1]) {
            color = themeColors[0];
        }
        return color;
    }

}
