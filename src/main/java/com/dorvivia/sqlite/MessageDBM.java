/*
 * Maps chat messages between MessageModel objects and rows of one user's SQLite table, through
 * OpenDatabaseHelper for connections and DatabaseHelper for the SQL calls. getCV turns a model
 * into column values for inserts and updates, and getModel turns a cursor row back into a model,
 * undoing the 0/1 encodings of the two boolean columns. The public QueryC overloads take a
 * database the caller has already opened and return its cursor. The synchronized Query methods
 * open the database, read that cursor, and close the database again.
 */
package com.dorvivia.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvivia.model.MessageModel;
import com.dorvivia.util.DatabaseHelper;
import com.dorvivia.util.OpenDatabaseHelper;
import com.dorvivia.util.OpenDatabaseHelper.OpenType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Data access for the "messagelog" table, kept in a separate database file for each user. Every
 * public non-cursor method opens its own connection and closes it before returning, one thread at a
 * time (the socket's reader thread stores received messages while the screens read).
 */
public class MessageDBM {

	private static final String TAG = "MessageDBM";
	private static final int DATABASE_VERSION = 1;
	private OpenDatabaseHelper mOpenDatabaseHelper;
	/**
	 * Only a default; both constructors replace it with the user id followed by ".db", so user 42
	 * reads and writes "42.db".
	 */
	private String mDBName = "guru.db";
	private final String mTableName = "messagelog";
	private final String mSqlKey = "id integer PRIMARY KEY AUTOINCREMENT,"
			+ "userId integer,friId integer,content nvarchar(200),sendtime nvarchar(50),selfInfo integer,"
			+ "bitMapPath nvarchar(200),minBitMapPath nvarchar(200),voicePath nvarchar(200),"
			+ "latitude double,longitude double,addressRame nvarchar(200),isConnectSuccee integer,time datetime";

	/**
	 * Uses DATABASE_VERSION, which is 1. The other constructor lets a caller pass a higher version
	 * for OpenDatabaseHelper.
	 */
	public MessageDBM(Context context, int userId) {
		this(context, userId, DATABASE_VERSION);
	}

	public MessageDBM(Context context, int userId, int databaseVersion) {
		super();
		mDBName = userId + ".db";
		mOpenDatabaseHelper = new OpenDatabaseHelper(context, mDBName,
				databaseVersion, mTableName, mSqlKey);
	}

	private ContentValues getCV(MessageModel model) {
		ContentValues cv = new ContentValues();
		// With no id the key is left out, so an insert lets AUTOINCREMENT assign one. With an id,
		// an update writes that same id back onto the row.
		if(model.getId()!=null){
			cv.put("id", model.getId());
		}
		cv.put("userId", model.getUserId());
		cv.put("friId", model.getFriId());
		cv.put("content", model.getContent());
		cv.put("sendtime", model.getSendTime());
		if(model.isSelfInfo()){
			cv.put("selfInfo", 1);
		}else{
			cv.put("selfInfo", 0);
		}
		cv.put("bitMapPath", model.getPath());
		cv.put("minBitMapPath", model.getMinPath());
		cv.put("voicePath", model.getVoicePath());
		cv.put("latitude", model.getLatitude());
		cv.put("longitude", model.getLongitude());
		cv.put("addressRame", model.getAddressRame());
		// stored inverted: 0 means the connection succeeded
		if(model.isConnectSuccee()){
			cv.put("isConnectSuccee", 0);
		}else{
			cv.put("isConnectSuccee", 1);
		}
		// The time column is reset to the current date text on every insert and every update, and
		// the "time desc" queries sort on this column, so the text is written in an order that sorts
		// as the time does.
		cv.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
		return cv;
	}

	private MessageModel getModel(Cursor cs) {
		MessageModel model = new MessageModel();
		model.setId(cs.getInt(cs.getColumnIndex("id")));
		model.setUserId(cs.getInt(cs.getColumnIndex("userId")));
		model.setFriId(cs.getInt(cs.getColumnIndex("friId")));
		model.setContent(cs.getString(cs.getColumnIndex("content")));
		model.setSendTime(cs.getString(cs.getColumnIndex("sendtime")));
		int selfInfo = cs.getInt(cs.getColumnIndex("selfInfo"));
		// Only the stored value 1 reads as a message sent by this user; 0 or any other value reads
		// as false.
		if(selfInfo==1){
			model.setSelfInfo(true);
		}else{
			model.setSelfInfo(false);
		}
		model.setPath(cs.getString(cs.getColumnIndex("bitMapPath")));
		model.setMinPath(cs.getString(cs.getColumnIndex("minBitMapPath")));
		model.setVoicePath(cs.getString(cs.getColumnIndex("voicePath")));
		model.setLatitude(cs.getDouble(cs.getColumnIndex("latitude")));
		model.setLongitude(cs.getDouble(cs.getColumnIndex("longitude")));
		model.setAddressRame(cs.getString(cs.getColumnIndex("addressRame")));
		int connectSuccee = cs.getInt(cs.getColumnIndex("isConnectSuccee"));
		// Reverses getCV's inverted storage, so stored 0 gives true and stored 1 gives false.
		if(connectSuccee==0){
			model.setConnectSuccee(true);
		}else{
			model.setConnectSuccee(false);
		}
		return model;
	}

	/**
	 * The returned int is whatever DatabaseHelper.Insert reports for this insert.
	 */
	public synchronized int Insert(MessageModel model) {
		SQLiteDatabase db = mOpenDatabaseHelper
				.GetDatabase(OpenType.WRITE);
		int result = DatabaseHelper.Insert(db, mTableName, getCV(model));
		db.close();
		return result;
	}

	/**
	 * The id is bound as text through the "?" placeholder rather than joined into the SQL, so id 7
	 * binds the argument "7".
	 */
	public synchronized boolean Delete(int id) {
		SQLiteDatabase db = mOpenDatabaseHelper
				.GetDatabase(OpenType.WRITE);
		boolean result = DatabaseHelper.Delete(db, mTableName, "id=?",
				new String[] { id + "" });
		db.close();
		return result;
	}
	
	/**
	 * The caller writes the clause with "?" placeholders, and whereArgs fill them in order.
	 */
	public synchronized boolean Delete(String whereClause, String[] whereArgs) {
		SQLiteDatabase db = mOpenDatabaseHelper
				.GetDatabase(OpenType.WRITE);
		boolean result = DatabaseHelper.Delete(db, mTableName, whereClause, whereArgs);
		db.close();
		return result;
	}
	
	/**
	 * Null clause and args are passed through, and SQLiteDatabase treats a null where clause on
	 * delete as matching all rows.
	 */
	public synchronized boolean Delete() {
		SQLiteDatabase db = mOpenDatabaseHelper
				.GetDatabase(OpenType.WRITE);
		boolean result = DatabaseHelper.Delete(db, mTableName, null, null);
		db.close();
		return result;
	}

	/**
	 * Every column is rewritten from the model, and the row is chosen by its id. Because getCV
	 * refreshes time, an updated message moves to the front of the "time desc" lists.
	 */
	public synchronized void Update(MessageModel model) {
		SQLiteDatabase db = mOpenDatabaseHelper
				.GetDatabase(OpenType.WRITE);
		System.out.println("id=" + model.getId());
		DatabaseHelper.Update(db, mTableName, getCV(model), "id=?",
				new String[] { model.getId() + "" });
		db.close();
	}

	/**
	 * Each cursor overload reads from the db the caller passed in, so the caller must keep it open
	 * while the cursor is used and close it afterwards.
	 */
	public Cursor QueryC(SQLiteDatabase db, int id) {
		return DatabaseHelper
				.Query(db, mTableName, new String[] { "id",
						"userId", "friId", "content","sendtime","selfInfo",
						"bitMapPath","minBitMapPath","voicePath","latitude",
						"longitude","addressRame","isConnectSuccee","time" }, "id=?",
						new String[] { id + "" }, null, null, null);
	}
	
	/**
	 * Appending "" turns a null path into the text "null", which is then compared as a literal
	 * value.
	 */
	public Cursor QueryC(SQLiteDatabase db, String voicepath) {
		return DatabaseHelper
				.Query(db, mTableName, new String[] { "id",
						"userId", "friId", "content","sendtime","selfInfo",
						"bitMapPath","minBitMapPath","voicePath","latitude",
						"longitude","addressRame","isConnectSuccee","time" }, "voicePath=?",
						new String[] { voicepath + "" }, null, null, null);
	}

	/**
	 * Returns null when no row has this id. Since id is the primary key, at most one row matches,
	 * and the break stops after the first.
	 */
	public synchronized MessageModel Query(int id) {
		SQLiteDatabase db = mOpenDatabaseHelper
				.GetDatabase(OpenType.READ);
		MessageModel model = null;
		Cursor cs = QueryC(db, id);
		while (cs.moveToNext()) {
			model = getModel(cs);
			break;
		}
		db.close();
		return model;
	}
	
	public Cursor QueryC(SQLiteDatabase db,String whereClause, String[] whereArgs,
			 int startResult, int maxResult) {
		
		// Builds SQLite's "offset,count" limit, so startResult 20 and maxResult 10 skip the 20
		// newest matching rows and return up to the next 10.
		String limit = (startResult + "," + maxResult);
		return DatabaseHelper
				.Query(db, mTableName, new String[] { "id",
						"userId", "friId", "content","sendtime","selfInfo",
						"bitMapPath","minBitMapPath","voicePath","latitude",
						"longitude","addressRame","isConnectSuccee","time" }, whereClause,
						whereArgs, null,null,"time desc",limit);
	}
	
	/**
	 * Gives one page of matches, newest first, for screens that load history a page at a time;
	 * returns an empty list when nothing matches.
	 */
	public synchronized List<MessageModel> Query(String whereClause, String[] whereArgs,
			 int startResult, int maxResult) {
		SQLiteDatabase db = mOpenDatabaseHelper
				.GetDatabase(OpenType.READ);
		List<MessageModel> modelList = new ArrayList<MessageModel>();
		Cursor cursor = QueryC(db, whereClause, whereArgs, startResult, maxResult);
		while (cursor.moveToNext()) {
			MessageModel model = getModel(cursor);
			modelList.add(model);
		}
		db.close();
		return modelList;
	}
	
	/**
	 * The same query as the paged overload, ordered by time but with no limit.
	 */
	public Cursor QueryC(SQLiteDatabase db,String whereClause, String[] whereArgs) {
		return DatabaseHelper
				.Query(db, mTableName, new String[] { "id",
						"userId", "friId", "content","sendtime","selfInfo",
						"bitMapPath","minBitMapPath","voicePath","latitude",
						"longitude","addressRame","isConnectSuccee","time" }, whereClause,
						whereArgs, null,null,"time desc");
	}

	
	/**
	 * Returns only how many rows match, read from getCount before the database is closed; no
	 * models are built.
	 */
	public synchronized int Query(String whereClause, String[] whereArgs) {
		SQLiteDatabase db = mOpenDatabaseHelper
				.GetDatabase(OpenType.READ); 
		Cursor cursorAll = QueryC(db, whereClause, whereArgs);
		System.out.println(""+cursorAll.getCount());
		int size=cursorAll.getCount();
		db.close();
		return size;
	}

	/**
	 * No selection or order by is given, so rows come back in whatever order SQLite scans them.
	 */
	public Cursor QueryC(SQLiteDatabase db) {
		return DatabaseHelper
				.Query(db, mTableName, new String[] { "id",
						"userId", "friId", "content","sendtime","selfInfo",
						"bitMapPath","minBitMapPath","voicePath","latitude",
						"longitude","addressRame","isConnectSuccee","time" }, null,
						null, null, null,null);
	}
	

	/**
	 * Loads every stored message for this user into memory, and returns an empty list for an empty
	 * table.
	 */
	public synchronized List<MessageModel> Query() {
		SQLiteDatabase db = mOpenDatabaseHelper
				.GetDatabase(OpenType.READ);
		List<MessageModel> modelList = new ArrayList<MessageModel>();
		Cursor cs = QueryC(db);
		while (cs.moveToNext()) {
			MessageModel model = getModel(cs);
			modelList.add(model);
		}
		db.close();
		return modelList;
	}
}
