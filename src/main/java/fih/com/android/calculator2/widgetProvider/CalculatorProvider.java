/*
 * The home-screen widget: puts the calculator's views, every key wired to CalculatorService,
 * on each widget the host adds or updates.
 */
package fih.com.android.calculator2.widgetProvider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import fih.com.android.calculator2.utility.LogTool;
import fih.com.android.calculator2.utility.WidgetProviderUtility;

public class CalculatorProvider extends AppWidgetProvider {

	private static final String eTag = "[CalculatorProvider]";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			LogTool.logI(eTag, "(onUpdate):" + appWidgetId);
			RemoteViews views = WidgetProviderUtility.getWidgetView(context,
					appWidgetId, true);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

}
