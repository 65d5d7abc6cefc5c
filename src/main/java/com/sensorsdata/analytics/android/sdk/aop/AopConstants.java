/*
 * Collects the $-prefixed property keys for screen and element details and the $AppClick event
 * name, visible only inside this package.
 */
package com.sensorsdata.analytics.android.sdk.aop;

class AopConstants {

    static final String SCREEN_NAME = "$screen_name";
    static final String TITLE = "$title";
    static final String ELEMENT_ID = "$element_id";
    static final String ELEMENT_CONTENT = "$element_content";
    static final String ELEMENT_TYPE = "$element_type";
    static final String ELEMENT_POSITION = "$element_position";

    static final String APP_CLICK_EVENT_NAME = "$AppClick";
}
