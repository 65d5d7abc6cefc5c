/*
 * Shared string constants: package and component names, plus the extra and query-parameter keys
 * used by the widget click URIs and the service. All are public static fields that are not final.
 */
package fih.com.android.calculator2.utility;

public class ContentValue {

	public static String APP_PACKAGE_NAME = "com.android.calculator2";
	public static String WIDGET_PROVIDER_NAME = "fih.com.android.calculator2.widgetProvider.CalculatorProvider";
	public static boolean IS_NEED_UPDAET_ALL = true;
	public static String CALCULATOR_APP_PACKAGE = "com.android.calculator2";
	public static String CALCULATOR_APP_ACTIVITY = "com.android.calculator2.Calculator";
	public static String BUTTON_VALUE = "button_value";
	public static String SERVICE_FROM_APP = "service_from_app";
	public static String APP_DISPLAY_TEXT = "app_display_show";
	public static String WIDGET_PI_APP = "widget_pi_app";
	
}
