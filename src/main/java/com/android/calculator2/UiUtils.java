/*
 * Loads a bundled font asset once and hands back the cached Typeface afterwards.
 */
package com.android.calculator2;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class UiUtils {
    private static HashMap<String, Typeface> sTypefaces = new HashMap();

    public static Typeface getMiuiTypeface(Context context) {
        return getTypeface(context, "fonts/MIUI_normal1.ttf");
    }

    /**
     * Synchronized so concurrent first calls for one asset path create and store a single
     * Typeface.
     */
    private static synchronized Typeface getTypeface(Context context, String name) {
        if (!sTypefaces.containsKey(name)) {
            sTypefaces.put(name, Typeface.createFromAsset(context.getAssets(), name));
        }
        return sTypefaces.get(name);
    }
}
