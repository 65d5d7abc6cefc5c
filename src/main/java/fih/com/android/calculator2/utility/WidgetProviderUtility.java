package fih.com.android.calculator2.utility;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.android.calculator2.R;

public class WidgetProviderUtility {

	private static final String eTag = "[WidgetProviderUtility]";

	/**
	 * All buttons share request code 1, yet the PendingIntents stay distinct because their data
	 * URIs differ. FLAG_UPDATE_CURRENT lets a rebuild reuse the matching intent and refresh it.
	 */
	private static PendingIntent getPendingIntent(Context context,
			int appWidgetId, int widgetId, int resValue) {
		Intent onClick = new Intent(ContentValue.APP_PACKAGE_NAME);
		onClick.setPackage(ContentValue.APP_PACKAGE_NAME);
		Uri data = Uri.parse("calculate://" + appWidgetId + "/" + widgetId)
				.buildUpon()
				.appendQueryParameter(ContentValue.BUTTON_VALUE,
						context.getResources().getString(resValue)).build();
		onClick.setData(data);
		return PendingIntent.getService(context, 1, onClick,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * CalculatorService calls this on every display update, so each refresh registers all click
	 * intents again along with the new text.
	 */
	public static RemoteViews getWidgetView(Context context, int appWidgetId, boolean isCanClick) {

		RemoteViews views = new RemoteViews(ContentValue.APP_PACKAGE_NAME,
				R.layout.calculator_widget_layout);
		PendingIntent mPIDot = getPendingIntent(context, appWidgetId,
				R.id.dot, R.string.dot);
		views.setOnClickPendingIntent(R.id.dot, mPIDot);
		PendingIntent mPI0 = getPendingIntent(context, appWidgetId,
				R.id.digit0, R.string.digit0);
		views.setOnClickPendingIntent(R.id.digit0, mPI0);
		PendingIntent mPI1 = getPendingIntent(context, appWidgetId,
				R.id.digit1, R.string.digit1);
		views.setOnClickPendingIntent(R.id.digit1, mPI1);
		PendingIntent mPI2 = getPendingIntent(context, appWidgetId,
				R.id.digit2, R.string.digit2);
		views.setOnClickPendingIntent(R.id.digit2, mPI2);
		PendingIntent mPI3 = getPendingIntent(context, appWidgetId,
				R.id.digit3, R.string.digit3);
		views.setOnClickPendingIntent(R.id.digit3, mPI3);
		PendingIntent mPI4 = getPendingIntent(context, appWidgetId,
				R.id.digit4, R.string.digit4);
		views.setOnClickPendingIntent(R.id.digit4, mPI4);
		PendingIntent mPI5 = getPendingIntent(context, appWidgetId,
				R.id.digit5, R.string.digit5);
		views.setOnClickPendingIntent(R.id.digit5, mPI5);
		PendingIntent mPI6 = getPendingIntent(context, appWidgetId,
				R.id.digit6, R.string.digit6);
		views.setOnClickPendingIntent(R.id.digit6, mPI6);
		PendingIntent mPI7 = getPendingIntent(context, appWidgetId,
				R.id.digit7, R.string.digit7);
		views.setOnClickPendingIntent(R.id.digit7, mPI7);
		PendingIntent mPI8 = getPendingIntent(context, appWidgetId,
				R.id.digit8, R.string.digit8);
		views.setOnClickPendingIntent(R.id.digit8, mPI8);
		PendingIntent mPI9 = getPendingIntent(context, appWidgetId,
				R.id.digit9, R.string.digit9);
		views.setOnClickPendingIntent(R.id.digit9, mPI9);
		PendingIntent mPIAdd = getPendingIntent(context, appWidgetId,
				R.id.plus, R.string.plus);
		views.setOnClickPendingIntent(R.id.plus, mPIAdd);
		PendingIntent mPIMinus = getPendingIntent(context, appWidgetId,
				R.id.minus, R.string.minus);
		views.setOnClickPendingIntent(R.id.minus, mPIMinus);
		PendingIntent mPIMul = getPendingIntent(context, appWidgetId,
				R.id.mul, R.string.mul);
		views.setOnClickPendingIntent(R.id.mul, mPIMul);
		PendingIntent mPIDiv = getPendingIntent(context, appWidgetId,
				R.id.div, R.string.div);
		views.setOnClickPendingIntent(R.id.div, mPIDiv);
		// CalculatorService tells the delete, clear and equal buttons apart by view id, and the
		// delete and equal actions ignore the label they carry.
		PendingIntent mPIDel = getPendingIntent(context, appWidgetId,
				R.id.clearData, R.string.clear_widget_data);
		views.setOnClickPendingIntent(R.id.clearData, mPIDel);
		PendingIntent mPICLR = getPendingIntent(context, appWidgetId,
				R.id.clear_widget, R.string.clear_all_widget_data);
		views.setOnClickPendingIntent(R.id.clear_widget, mPICLR);
		PendingIntent mPIEqual = getPendingIntent(context, appWidgetId,
				R.id.equal, R.string.equal);
		views.setOnClickPendingIntent(R.id.equal, mPIEqual);

		return views;
	}

}
