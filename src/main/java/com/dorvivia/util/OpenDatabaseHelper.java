/*
 * SQLiteOpenHelper that keeps a single table: the first constructor builds a create statement from
 * a table name and column text, onCreate runs it, and onUpgrade drops and recreates the table,
 * deleting its rows. GetDatabase opens the database read-only or writable.
 */
package com.dorvivia.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OpenDatabaseHelper extends SQLiteOpenHelper {

    private String mTableName;
    private String mSQLStr;

    public OpenDatabaseHelper(final Context context, final String name, final int version,
                              final String tablename, final String sqlkey) {
        super(context, name, null, version);
        this.mTableName = tablename;
        // For tablename "users" and sqlkey "id integer primary key, name text", this gives create
        // table if not exists users(id integer primary key, name text).
        mSQLStr = "create table if not exists " + this.mTableName + "(" + sqlkey + ")";
    }

    public OpenDatabaseHelper(final Context context, final String name,
                              final SQLiteDatabase.CursorFactory factory, final int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // The constructor with a cursor factory names no table, so its database starts empty.
        if (mSQLStr != null)
            db.execSQL(mSQLStr);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Raising the version therefore discards every row stored under the old schema.
        db.execSQL("drop table if exists " + this.mTableName);
        onCreate(db);
    }

    /**
     * 可被子类重写的方法，数据库打开的时候调用
     */
    @Override
    public void onOpen(final SQLiteDatabase db) {
        super.onOpen(db);
    }

    // 打开数据库类型，只读或读写
    public enum OpenType {WRITE, READ}

    /**
     * 获取数据库对象
     *
     * @param iType 数据库对象打开类型：只读或读写
     * @return 数据库对象
     */
    public SQLiteDatabase GetDatabase(final OpenType iType) {
        SQLiteDatabase db;
        // A null iType makes this switch throw NullPointerException.
        switch (iType) {
            case WRITE:
                db = getWritableDatabase();
                break;
            case READ:
                db = getReadableDatabase();
                break;
            default:
                db = getReadableDatabase();
                break;
        }
        return db;
    }
}
