/*
 * Starts a currency data download by getting an HttpClient for the given context and database and
 * calling its httpGet.
 */
package com.dalrira.android.common.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.calculator2.http.HttpClient;

public class HttpUtil {

    public static void downloadCurrencyData(Context mConetxt, SQLiteDatabase mSqlitedb) {
        HttpClient httpClient = HttpClient.getInstance(mConetxt, mSqlitedb);
        httpClient.httpGet();
    }
}
