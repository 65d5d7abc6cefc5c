/*
 * Compile-time feature switches held as constants; the private constructor blocks instantiation.
 */
package com.android.calculator2;

public class FeatureOption {

    private FeatureOption() {}

    static final boolean THEMEMOD = false;
    
    public static final boolean LENOVO_CACULATOR_HISTORY_SUPPORT = true;
    
}
