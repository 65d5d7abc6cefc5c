package com.android.calculator2.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalrira.android.common.utils.HttpUtil;
import com.dalrira.android.common.utils.LOG;

/**
 * Serves the currency table of DBOpenHelper (seeded from assets data/currency.sql) under
 * content://com.android.calculator2.database/currency. Rows come oldest first, with the columns in
 * table order (_id, currency_symple, currency_price, type, utctime), so a reader that keeps the last
 * row per code gets the newest rate. An insert replaces the older row of the same code, so the table
 * keeps one rate per code. Every change is announced on the currency uri. The call
 * "loadPromotData" starts a download of fresh rates on a thread of its own.
 */
public class CurrencyProvider extends ContentProvider {

    private static final String TAG = "CurrencyProvider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + Columes.AUTHORITY + "/"
            + Columes.CurrencyColumns.TABLE_NAME);

    private static final int CURRENCY = 1;

    private static final int CURRENCY_ID = 2;

    /**
     * Oldest first; Columes' DEFAULT_SORT_ORDER (newest first) would make the last row per code the
     * oldest rate.
     */
    private static final String SORT_ORDER = Columes.CurrencyColumns._ID + " asc";

    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sMatcher.addURI(Columes.AUTHORITY, Columes.CurrencyColumns.TABLE_NAME, CURRENCY);
        sMatcher.addURI(Columes.AUTHORITY, Columes.CurrencyColumns.TABLE_NAME + "/#", CURRENCY_ID);
    }

    private DBOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        LOG.i(TAG, "onCreate", "onCreate");
        mOpenHelper = DBOpenHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = db.query(Columes.CurrencyColumns.TABLE_NAME, projection,
                selection(uri, selection), selectionArgs(uri, selectionArgs), null, null, TextUtils.isEmpty(sortOrder) ? SORT_ORDER : sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (sMatcher.match(uri)) {
            case CURRENCY:
                return Columes.CONTENT_TYPE;
            case CURRENCY_ID:
                return Columes.CONTENT_ITEM_TYPE;
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (sMatcher.match(uri) != CURRENCY) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String symple = values.getAsString(Columes.CurrencyColumns.CURRENCY_SYMPLE);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long id;
        db.beginTransaction();
        try {
            if (symple != null) {
                db.delete(Columes.CurrencyColumns.TABLE_NAME,
                        Columes.CurrencyColumns.CURRENCY_SYMPLE + "=?", new String[]{symple});
            }
            id = db.insert(Columes.CurrencyColumns.TABLE_NAME, null, values);
            if (id >= 0) {
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }
        if (id < 0) {
            LOG.e(TAG, "insert", "failed: " + values);
            return null;
        }
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().delete(Columes.CurrencyColumns.TABLE_NAME,
                selection(uri, selection), selectionArgs(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().update(Columes.CurrencyColumns.TABLE_NAME,
                values, selection(uri, selection), selectionArgs(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        }
        return count;
    }

    /**
     * "loadPromotData" returns at once; the download runs on its own thread and its rates arrive
     * through insert.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (Columes.PROVIDER_FUNCTION.equals(method)) {
            LOG.i(TAG, "call", method);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpUtil.downloadCurrencyData(getContext(), mOpenHelper.getWritableDatabase());
                }
            }, "currency-download").start();
            return null;
        }
        return super.call(method, arg, extras);
    }

    /**
     * The selection for uri: an item uri adds its id, as the last parameter.
     */
    private static String selection(Uri uri, String selection) {
        switch (sMatcher.match(uri)) {
            case CURRENCY:
                return selection;
            case CURRENCY_ID:
                return (TextUtils.isEmpty(selection) ? "" : "(" + selection + ") AND ")
                        + Columes.CurrencyColumns._ID + "=?";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String[] selectionArgs(Uri uri, String[] selectionArgs) {
        if (sMatcher.match(uri) != CURRENCY_ID) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 0, count);
        }
        args[count] = String.valueOf(ContentUris.parseId(uri));
        return args;
    }
}
