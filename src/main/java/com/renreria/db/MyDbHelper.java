/*
 * Defines the SQLite schema for the scan database and hands out one shared helper. getHelper
 * creates the helper lazily under the class lock, so concurrent callers receive the same object.
 * onCreate builds both tables on a fresh install, and onUpgrade adds the picture-path table to
 * databases created at version 1.
 */
package com.renreria.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class MyDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "SimpleScan.db";
    public static final int DATABASE_VERSION = 2;
    public static MyDbHelper helper;

    public static synchronized MyDbHelper getHelper(Context context){
        if(helper==null){
            helper=new MyDbHelper(context);
        }
        return helper;
    }

    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";

    /**
     * The column names here are literals and must stay equal to the matching NameMaps constants.
     */
    private static final String SQL_CREATE_NAMEMAPS =
            "CREATE TABLE " + NameMaps.TABLE_NAME + "(" + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "realname" + TEXT_TYPE
                    + COMMA_SEP + "showname" + TEXT_TYPE + ");" ;

    /**
     * flag is declared BOOLEAN, which SQLite stores with numeric affinity.
     */
    private static final String SQL_CREATE_PICTUREPATH =
            "CREATE TABLE " + NameMaps.TABLE_NAME1 + " (" + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "processtype" + " INTEGER" + COMMA_SEP
                    + "startpath" + TEXT_TYPE + COMMA_SEP + "flag" + " BOOLEAN" + COMMA_SEP + "endpath" + TEXT_TYPE
                    + " );";

    public MyDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_NAMEMAPS);
        db.execSQL(SQL_CREATE_PICTUREPATH);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 had no PicturePath table
        switch (oldVersion) {
            case 1:
                db.execSQL(SQL_CREATE_PICTUREPATH);
                break;
            default:
                break;
        }
    }

    /**
     * Downgrades reuse the upgrade path, where only oldVersion 1 does anything. A downgrade from,
     * say, version 3 to 2 therefore leaves the schema unchanged.
     */
    @Override
    public void onDowngrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Holds the table and column names. TABLE_NAME1 names the picture-path table, and the id
     * column is the literal id rather than BaseColumns' _ID.
     */
    public static abstract class NameMaps implements BaseColumns {
        public static final String TABLE_NAME = "NameMaps";
        public static final String TABLE_NAME1 = "PicturePath";

        public static final String COLUMN_REALNAME = "realname";
        public static final String COLUMN_SHOWNAME = "showname";
        public static final String COLUMN_ID = "id";

        public static final String COLUMN_TYPE = "processtype";
        public static final String COLUMN_STARTPATH = "startpath";
        public static final String COLUMN_ENDPATH = "endpath";
        public static final String COLUMN_FLAG = "flag";

    }
}
