/*
 * Reads Android system properties by reflection on the hidden android.os.SystemProperties class
 * and turns some of their values into device flags. The class is loaded once in a static
 * initializer. String reads share one helper that resolves the get method on first use and caches
 * it, while integer reads resolve getInt on every call. Lookups catch exceptions and fall back to
 * an empty string or the caller's default.
 */
package com.dalrira.android.common.utils;

import android.util.Log;

import java.lang.reflect.Method;

public class QkConifg {
    private final static String TAG = "QkConifg";
    static Class sSystemProperties = null;
    static Method sSystemProperties_getStringValue = null;
    /**
     * Caches the default-mode value after the first getSystemMode call, whereas isTiyanMode reads
     * the property again on every call.
     */
    private static String mSystemMode_qiku = null;

    static {
        sSystemProperties = Load_class("android.os.SystemProperties");
    }

    /**
     * False when the mode is "0" or "-1" (the latter through isTiyanMode), and true for any other
     * value, including an empty string from a failed read.
     */
    public static boolean hasShowReliefDailog() {
        if (("0").equals(getSystemMode()) || isTiyanMode()) {
            return false;
        } else {
            return true;
        }
    }

    private static String getSystemMode() {
        if (mSystemMode_qiku == null) {
            mSystemMode_qiku = SystemProperties_getSystemPropertiesStringValue(new Object[]{"persist.qiku.defaultmode"});
        }
        return mSystemMode_qiku;
    }

    public static boolean isTiyanMode() {
        boolean iS_tiyanMode = false;
        String strMode = "0";
        String mode_qiku = SystemProperties_getSystemPropertiesStringValue(new Object[]{"persist.qiku.defaultmode"});
        if (mode_qiku.equals(strMode) || mode_qiku.equals("-1")) {
            iS_tiyanMode = true;
        }
        return iS_tiyanMode;
    }

    public static boolean showExpressDialog() {
        boolean result = false;
        // True only when the property is exactly 1; a missing or unreadable property gives the
        // default 0.
        int enable = getIntSystemProperty("persist.qiku.express.dialog", 0);
        if (enable == 1) {
            result = true;
        }
        return result;
    }

    public static String SystemProperties_getSystemPropertiesStringValue(Object[] args) {
        String str = "";
        try {
            // The method is resolved once, from the runtime classes of the first call's arguments,
            // and then reused, so each caller must pass exactly one String key to match
            // get(String). A null element makes getClass throw, which is caught and gives an empty
            // string.
            if (sSystemProperties != null && sSystemProperties_getStringValue == null) {
                Class<?>[] mClassType = null;
                if (args != null) {
                    final int count = args.length;
                    mClassType = new Class[count];
                    for (int i = 0; i < count; i++) {
                        mClassType[i] = args[i].getClass();
                    }
                }
                sSystemProperties_getStringValue = sSystemProperties.getMethod("get", mClassType);

            }
            if (sSystemProperties_getStringValue != null) {
                str = (String) sSystemProperties_getStringValue.invoke(null, args);
            }
        } catch (Exception e) {
            Log.e(TAG, "SystemProperties_getSystemPropertiesStringValue Error:" + e.getMessage());
        }
        return str;
    }

    /**
     * Returns null when the class is absent, in which case every string lookup returns an empty
     * string.
     */
    private static Class Load_class(String Path) {
        Class c = null;
        try {
            c = Class.forName(Path);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return c;
    }

    public static int getIntSystemProperty(String key, int def) {
        int result = def;
        try {
            Class<?> mClassType = Class.forName("android.os.SystemProperties");
            mClassType.getDeclaredMethod("get", String.class);
            Method mGetIntMethod = mClassType.getDeclaredMethod("getInt", String.class, int.class);
            // getInt is static, so the receiver passed here is ignored; any exception leaves the
            // caller's default as the result.
            result = (Integer) mGetIntMethod.invoke(mClassType, key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String getVersionBulid() {
        String str;
        str = SystemProperties_getSystemPropertiesStringValue(new Object[]{"ro.qiku.product.type"});
        return str;
    }

    public static boolean isLEorSEVersion() {
        String uiVersion = getVersionBulid();
        // Any value containing "LE" or "SE" is true by the second clause, which also covers the
        // first two checks of the first clause. For example, "360UI:V1.0" is true and "FE" is
        // false.
        return (uiVersion != null && (uiVersion.contains("LE_360UI:")||uiVersion.contains("SE_360UI")||uiVersion.contains("360UI:V1.0")))||(uiVersion != null && (uiVersion.contains("LE")||uiVersion.contains("SE")));
    }

    public static String getProductModel() {
        String str = SystemProperties_getSystemPropertiesStringValue(new Object[]{"ro.product.model"});
        return str;
    }

    public static String getSystemChannel() {
        return SystemProperties_getSystemPropertiesStringValue(new Object[]{"ro.vendor.channel.number"});
    }

    /**
     * True only when the integer property equals 1.
     */
    public static boolean getBroadCatory(String propertyString) {
        int mBroadCatory = getIntSystemProperty(propertyString,0);
        return mBroadCatory == 1;
    }

    public static boolean isSupportFE() {
        String type = SystemProperties_getSystemPropertiesStringValue(new Object[]{"ro.qiku.product.type"});
        // Compares exact values: only "LE" or "SE" give false, so "LE_X" or an empty string give
        // true.
        return !type.equals("LE") && !type.equals("SE");
    }

    public static boolean isTabletProduct(){
       	String chars = SystemProperties_getSystemPropertiesStringValue(new Object[]{"ro.qiku.device.type"});
       	Log.i(TAG, "chars = " + chars);
       	// Only the exact value "1" counts as a tablet.
       	if("1".equals(chars)){
           return true;
       	}
    	return false;
    }
}
