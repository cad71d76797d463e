package com.dorvivia.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库操作帮助类
 * 
 */
public class DatabaseHelper {
	/**
	 * 执行SQL
	 * 
	 * @param StrSQL
	 */
	public static void ExecSQL(SQLiteDatabase db, String StrSQL) {
		// A null database or a null or empty statement is silently ignored.
		if (db != null && StrSQL != null && !"".equals(StrSQL)) {
			db.execSQL(StrSQL);
		}
	}

	/**
	 * 插入数据
	 * 
	 * @param tn
	 * @param cv
	 * @return 返回插入语句的_id
	 */
	public static int Insert(SQLiteDatabase db, String tn, ContentValues cv) {
		// insert returns a long row id, or -1 on error. The -1 survives the cast, but ids above
		// Integer.MAX_VALUE do not fit in an int.
		return (int) db.insert(tn, null, cv);
	}

	/**
	 * 删除数据
	 * 
	 * @param db
	 * @param tn
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public static boolean Delete(SQLiteDatabase db, String tn, String whereClause, String[] whereArgs) {
		int iRows = db.delete(tn, whereClause, whereArgs);
		// True only when at least one row was removed; no matching rows gives false.
		return iRows > 0;
	}

	/**
	 * 更新数据库
	 * 
	 * @param db
	 * @param tn
	 * @param cv
	 * @param strWhere
	 * @param strArgs
	 */
	public static void Update(SQLiteDatabase db, String tn, ContentValues cv, String strWhere, String[] strArgs) {
		// The row count is only printed to standard output. Callers cannot see whether anything
		// was updated.
		int r = db.update(tn, cv, strWhere, strArgs);
		if (r > 0) {
			System.out.println("更新成功");
		} else {
			System.out.println("更新失败");
		}
	}

	/**
	 * 数据库查询
	 * 
	 * @param db
	 * @param table
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @return
	 */
	public static Cursor Query(SQLiteDatabase db, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	/**
	 * 数据库查询
	 * 
	 * @param db
	 * @param table
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @param limit
	 * @return
	 */
	public static Cursor Query(SQLiteDatabase db, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		// limit uses SQLite LIMIT syntax, for example "20", or "5,20" to skip 5 rows and return
		// 20.
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}
}
