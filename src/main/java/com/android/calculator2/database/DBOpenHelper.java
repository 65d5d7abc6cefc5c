/*
 * Creates and seeds the SQLite currency database. getInstance lazily builds a single helper.
 * onCreate creates the table from the Columes names and then runs the statements in the asset
 * data/currency.sql inside one transaction, and onUpgrade drops the table and repeats onCreate.
 */
package com.android.calculator2.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrira.android.common.utils.LOG;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DBOpenHelper extends SQLiteOpenHelper{

    /**
     * Raising this number makes onUpgrade run, which discards every stored row before reseeding.
     */
    private static final int DATABASE_VERSION=1;
    private static final String DATABASE_NAME="currency.db";
    private Context mContext=null;
    private static DBOpenHelper openHelper=null;
    private static final String TAG="DBOpenHelper";

    private DBOpenHelper(Context context) {
        // 数据库的版本有上文定义
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Kept only so that executeAssetsSQL can open the asset file.
        mContext=context;
    }

    public static DBOpenHelper getInstance(Context context){
        // The first caller's context is the one kept; contexts passed on later calls are ignored.
        if(openHelper==null){
            openHelper=new DBOpenHelper(context);
        }
        return openHelper;
    }



    @Override
    public void onCreate(SQLiteDatabase db) {
        LOG.i(TAG,"onCreate","onCreate");
        db.execSQL("CREATE TABLE "
                + Columes.CurrencyColumns.TABLE_NAME + " ("
                + Columes.CurrencyColumns._ID
                + " integer primary key autoincrement,"
                + Columes.CurrencyColumns.CURRENCY_SYMPLE + " TEXT,"
                + Columes.CurrencyColumns.CURRENCY_PRICE + " TEXT,"
                + Columes.CurrencyColumns.TYPE + " TEXT,"
                + Columes.CurrencyColumns.UTCTIME + " TEXT"
                + ");");

        //初始化数据
        executeAssetsSQL(db, SQL_NAME);
    }

    /**
     * Joined with DB_PATH, this gives the asset path data/currency.sql.
     */
    private static final String SQL_NAME="currency.sql";
    private static final String DB_PATH = "data";

    /**
     * Drops the currency table and creates it again with its seed rates.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Columes.CurrencyColumns.TABLE_NAME);
        onCreate(db);
    }

    /**
     * Lines are appended with no separator until a trimmed line ends in ';'. The text so far is
     * then run with every semicolon removed, so a statement split over lines needs its own
     * spacing, and a semicolon inside a literal is lost too.
     */
    private void executeAssetsSQL(SQLiteDatabase db, String schemaName) {
        BufferedReader buffer = null;
        // 开始事务
        db.beginTransaction();
        try {
            String line;
            StringBuilder sql = new StringBuilder();

            // 从Assert中读取初始化SQL
            buffer = new BufferedReader(new InputStreamReader(mContext.getAssets().open(DB_PATH+ "/"+schemaName)));
            LOG.i(TAG, "executeAssetsSQL", "路径:" + DB_PATH+ "/" +schemaName);
            // 执行SQL
            while ((line = buffer.readLine()) != null) {
                sql.append(line);
                if (line.trim().endsWith(";")) {// 以分号结尾表示一句sql
                    db.execSQL(sql.toString().replace(";", ""));
                    sql = new StringBuilder();
                }
            }
            // The transaction is marked successful only after the whole file has been read. An
            // IOException skips this step, so endTransaction rolls back any seed rows already
            // inserted.
            db.setTransactionSuccessful();
        } catch (IOException e) {
            LOG.d(TAG, "executeAssetsSQL", "db-error," + e.toString());
        } finally {
            try {
                if(buffer != null)
                    buffer.close();
            } catch (IOException e) {
                LOG.d(TAG, "executeAssetsSQL", "db-error," + e.toString());
            }
            // This runs in finally, so the transaction is closed even when execSQL throws a
            // runtime SQL error, and the rows from that run are rolled back.
            db.endTransaction();
        }
    }

}
