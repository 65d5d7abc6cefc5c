package com.dalrira.android.common.utils;

import android.content.Context;

import java.util.Locale;

public class Tools {

    /**
     * True when the app's current language is Chinese.
     */
    public static boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && "zh".equals(locale.getLanguage());
    }
}
