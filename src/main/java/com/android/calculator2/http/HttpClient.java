package com.android.calculator2.http;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.calculator2.R;
import com.android.calculator2.fragment.CurrencyData;
import com.dalrira.android.common.utils.LOG;
import com.dalrira.android.common.utils.StringUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches the latest exchange rates from the rates server, one request per code list of
 * CurrencyData.currency, all against CNY (the one code those lists leave out, whose rate is 1).
 * Each answer goes to StringUtil.paseJson, which stores it through the currency provider. A request
 * that fails is logged and stores nothing, so the rates already stored stay.
 */
public class HttpClient {

    private static final String TAG = "HttpClient";

    /**
     * The rates server's address is the string rates_server_url; this system property, when set,
     * takes its place (e.g. -Dcalculator.rates.url=http://127.0.0.1:8765/rates).
     */
    public static final String RATES_URL_PROPERTY = "calculator.rates.url";

    private static final String BASE_CURRENCY = "CNY";

    private static final int TIMEOUT = 10 * 1000;

    private static HttpClient httpClient = null;

    private Context mContext = null;

    private HttpClient() {
    }

    /**
     * The database is the provider's own; the rates reach it through the provider, so that its
     * change notice reaches the screen, and it is not written here.
     */
    public static synchronized HttpClient getInstance(Context context, SQLiteDatabase sqlitedb) {
        if (httpClient == null) {
            httpClient = new HttpClient();
        }
        httpClient.mContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        return httpClient;
    }

    /**
     * Blocks until every list is fetched: call it off the main thread.
     */
    public void httpGet() {
        Context context = mContext;
        String address = getRatesUrl(context);
        CurrencyData data = new CurrencyData();
        for (String codes : data.currency) {
            String body;
            try {
                body = get(address + "?from=" + BASE_CURRENCY + "&to="
                        + URLEncoder.encode(codes, "UTF-8"));
            } catch (IOException e) {
                LOG.e(TAG, "httpGet", address + " : " + e.toString());
                continue;
            }
            if (!StringUtil.paseJson(context, body)) {
                LOG.e(TAG, "httpGet", "unreadable answer from " + address);
            }
        }
    }

    private static String getRatesUrl(Context context) {
        String address = System.getProperty(RATES_URL_PROPERTY);
        if (address == null || address.trim().length() == 0) {
            address = context.getString(R.string.rates_server_url);
        }
        return address.trim();
    }

    private static String get(String address) throws IOException {
        LOG.i(TAG, "get", address);
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            return StringUtil.convertStreamToString(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }
}
