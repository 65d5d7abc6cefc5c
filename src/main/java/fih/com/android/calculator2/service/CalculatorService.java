/*
 * Started service that receives the widget's button clicks and keeps calculator state for each
 * widget. A click intent's URI names the widget and the pressed view. The matching WidgetLogic,
 * created on first use, handles the key, and the text it returns is pushed into that widget's
 * display. A second kind of intent, marked by the SERVICE_FROM_APP extra, loads text sent by the
 * app into a widget that already has state. onBind returns null, so the service works only through
 * start calls.
 */
package fih.com.android.calculator2.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.android.calculator2.R;

import fih.com.android.calculator2.utility.ContentValue;
import fih.com.android.calculator2.utility.LogTool;
import fih.com.android.calculator2.utility.WidgetLogic;
import fih.com.android.calculator2.utility.WidgetProviderUtility;

import java.util.HashMap;

public class CalculatorService extends Service {

	private static final String eTag = "[CalculatorService]";

	private Context mContext;

	/**
	 * One WidgetLogic per app widget id, kept only while the service lives, so after onDestroy
	 * every widget starts from an empty expression.
	 */
	private HashMap<Integer, WidgetLogic> mWidgetLogicMap;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		mWidgetLogicMap = new HashMap<Integer, WidgetLogic>();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (null == intent) {
			return;
		}
		// App-sent requests carry the widget id as the URI host and the text in a query parameter.
		// A widget with no WidgetLogic yet is left untouched and not redrawn.
		if (intent.getBooleanExtra(ContentValue.SERVICE_FROM_APP, false)) {
			Uri data = intent.getData();
			String host = data.getHost();
			int mWidgetId = Integer.valueOf(host);
			String getMsg = data
					.getQueryParameter(ContentValue.APP_DISPLAY_TEXT);
			if (mWidgetLogicMap.containsKey(mWidgetId)) {
				WidgetLogic mLogic = mWidgetLogicMap.get(mWidgetId);
				mLogic.onClear();
				// Replaying the text one character at a time through insert rebuilds the operand
				// counters and the operator stack, so later button presses edit it as if it had
				// been typed.
				for (int i = 0; i < getMsg.length(); i++) {
					mLogic.insert(getMsg.substring(i, i + 1));
				}
				updateAppWidget(mContext, mWidgetId, getMsg);
			}
		} else if (null != intent.getData()) {
			Uri data = intent.getData();
			String host = data.getHost();
			int mWidgetId = Integer.valueOf(host);
			String mWidgetString = data.getLastPathSegment();
			int id = Integer.valueOf(mWidgetString);
			String getValue = data
					.getQueryParameter(ContentValue.BUTTON_VALUE);
			if (!mWidgetLogicMap.containsKey(mWidgetId)) {
				mWidgetLogicMap.put(mWidgetId, new WidgetLogic(mContext,
						mWidgetId));
			}
			String strString = logicHandle(mWidgetLogicMap.get(mWidgetId),
					mWidgetId, id, getValue);
			updateAppWidget(mContext, mWidgetId, strString);
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void updateAppWidget(Context context, int appWidgetId,
			String textShow) {
		RemoteViews views = WidgetProviderUtility.getWidgetView(context,
				appWidgetId, false);
		views.setTextViewText(R.id.display, textShow);
		AppWidgetManager.getInstance(this).updateAppWidget(appWidgetId, views);
	}

	@SuppressWarnings("unused")
	private boolean validateCalculatorApp() {
		boolean mResult = true;
		try {
			PackageManager packageManager = getPackageManager();
			packageManager.getPackageInfo(ContentValue.CALCULATOR_APP_PACKAGE,
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			mResult = false;
			LogTool.logE(eTag, "(validateCalculatorApp):" + "Calculator app doesn't exist");
		}
		return mResult;
	}

	/**
	 * The pressed view id picks the action: delete backspaces, equal evaluates, and digits,
	 * operators and dot are inserted as their label text.
	 */
	private String logicHandle(WidgetLogic mWL, int appWidgetId, int id,
			String buttonValue) {
		String logicReturn = null;
		switch (id) {
		case R.id.clear_widget:
			// clear first, then hand the button value on to insert()
			mWL.onClear();
			logicReturn = mWL.insert(buttonValue);
			break;
		case R.id.clearData:
			logicReturn = mWL.onDelete();
			break;
		case R.id.equal:
			logicReturn = mWL.onEnter();
			break;
		default:
			logicReturn = mWL.insert(buttonValue);
			break;
		}
		return logicReturn;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mWidgetLogicMap.clear();
		mWidgetLogicMap = null;
	}

}
