/*
 * Defines the SQLite schema for stored push entries. There is one table, with a daily hour and
 * minute plus a title and content per row, and no key or ordering column. The database file takes
 * the table's name, and the table is created on first open.
 */
package com.fenvitra.manghuangji.push;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PushNotificationOpenHelper extends SQLiteOpenHelper
{
    private static final int DATABASE_VERSION = 1;

    public static final String PUSH_NOTIFICATION_TABLE_NAME = "pushNotification";

    public static final String COLUMN_NAME_HOUR = "hour";
    public static final String COLUMN_NAME_MINUTE = "minute";
    public static final String COLUMN_NAME_TITLE = "title";
    public static final String COLUMN_NAME_CONTENT = "content";
    
    /**
     * Columns have no constraints, so duplicate rows and null values are allowed.
     */
    private static final String PUSH_NOTIFICATION_TABLE_CREATE = "CREATE TABLE " + PUSH_NOTIFICATION_TABLE_NAME + "("
            + COLUMN_NAME_HOUR + " INTEGER, "
            + COLUMN_NAME_MINUTE + " INTEGER, "
            + COLUMN_NAME_TITLE + " TEXT, "
            + COLUMN_NAME_CONTENT + " TEXT);";

    public PushNotificationOpenHelper(Context context)
    {
        super(context, PUSH_NOTIFICATION_TABLE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(PUSH_NOTIFICATION_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

}
