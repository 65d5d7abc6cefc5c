/*
 * String names for the currency content provider and its SQLite table. DBOpenHelper builds its
 * table from the CurrencyColumns names.
 */
package com.android.calculator2.database;

import android.provider.BaseColumns;

public class Columes {
    public static final String PROVIDER_FUNCTION="loadPromotData";
    public static final String PROVIDER_UPDATE="update";
  /**
   * AUTHORITY is declared below but is a compile-time constant, so it is inlined here and the
   * result is "com.android.calculator2.database/currency".
   */
  public static final String CONTENT_TYPE=Columes.AUTHORITY+"/" +CurrencyColumns.TABLE_NAME;

  public static final String CONTENT_ITEM_TYPE=Columes.AUTHORITY+".item/" +CurrencyColumns.TABLE_NAME;

  public static final String AUTHORITY="com.android.calculator2.database";


 public static final class CurrencyColumns implements BaseColumns{

    public static final String TABLE_NAME = "currency";
    public static final String CURRENCY_SYMPLE="currency_symple";
    public static final String CURRENCY_PRICE="currency_price";
    public static final String TYPE = "type";
    public static final String UTCTIME = "utctime";
    public static final String LOCATION_DATA = "location_data";
    /**
     * Sorts rows by id, highest first.
     */
    public static final String DEFAULT_SORT_ORDER = _ID + " desc";
    }

}
