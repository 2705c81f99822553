/*
 * Defines the SQLite schema behind the three local tables: a cache of JSON responses keyed by
 * request URL, a favorites table and a watch-history table. Android's SQLiteOpenHelper calls
 * onCreate when the database file is first created. It calls onUpgrade when DATABASE_VERSION is
 * higher than the version stored in the file. onCreate runs the three CREATE TABLE statements that
 * the getCreate methods build. Column names come from the constants in HistoryJsonBase,
 * FavoriteBase and HistoryBase, so those classes and this schema must change together.
 */
package com.lorvirel.edu.ott.child.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "DatabaseHelper";
    private static final String DATABASE_NAME = "huan_edu_tcl.db";
    /**
     * SQLiteOpenHelper stores this number in the database file; raising it makes the next open
     * call onUpgrade, which throws away the rows of every table.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String HISTORY_TABLE_NAME = "history";
    private static final String FAVORITE_TABLE_NAME = "favorite";
    /**
     * This name is public, unlike the other two table names, so other classes can read it without
     * an instance. Each of the three table names matches the last path segment of the matching
     * CONTENT_URI constant.
     */
    public static final String HISTORY_JSON_TABLE_NAME = "history_jsons";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME , null, DATABASE_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// The order of these statements does not matter, because the tables declare no foreign
    	// keys. Each one is a plain CREATE TABLE, so it fails if the table already exists; this is
    	// why onUpgrade drops the tables first.
    	db.execSQL(getCreateHistoryJsonTableString());
    	db.execSQL(getCreateFavoriteTableString());
    	db.execSQL(getCreateHistoryTableString());
    }
    
    private String getCreateHistoryJsonTableString() {
    	// Produces CREATE TABLE history_jsons (_id INTEGER PRIMARY KEY,request_url
    	// TEXT,result_json TEXT,update_time TEXT); and because _id is INTEGER PRIMARY KEY, SQLite
    	// assigns the row ids itself.
    	StringBuffer sql = new StringBuffer("CREATE TABLE ");
		sql.append(HISTORY_JSON_TABLE_NAME)
				.append(" (")
				.append(HistoryJsonBase._ID)
				.append(" INTEGER PRIMARY KEY,")
				.append(HistoryJsonBase.REQUEST_URL).append(" TEXT,")
				.append(HistoryJsonBase.RESULT_JSON).append(" TEXT,")
				.append(HistoryJsonBase.UPDATE_TIME).append(" TEXT")
				.append(");");
		Log.i(TAG, "getCreateHistoryJsonTableString:" + sql.toString());
		return sql.toString();
    }
    
    private String getCreateHistoryTableString() {
    	StringBuffer sql = new StringBuffer("CREATE TABLE ");
		// Every data column here is TEXT, including looktime and sign, so times stored as digit
		// strings compare as text, not as numbers.
		sql.append(HISTORY_TABLE_NAME)
				.append(" (")
				.append(HistoryBase._ID).append(" INTEGER PRIMARY KEY,")
				.append(HistoryBase.PKG_ID).append(" TEXT,")
				.append(HistoryBase.PKG_CLASSKEYID).append(" TEXT,")
				.append(HistoryBase.PKG_CLASSID).append(" TEXT,")
				.append(HistoryBase.PKG_CLASSNAME).append(" TEXT,")
				.append(HistoryBase.PKG_PID).append(" TEXT,")
				.append(HistoryBase.PKG_PNAME).append(" TEXT,")
				.append(HistoryBase.PKG_ICON).append(" TEXT,")
				.append(HistoryBase.PKG_PRICE).append(" TEXT,")
				.append(HistoryBase.PKG_SUMMARY).append(" TEXT,")
				.append(HistoryBase.PKG_MEDIAPROPERTY).append(" TEXT,")
				.append(HistoryBase.PKG_POSTER).append(" TEXT,")
				.append(HistoryBase.PKG_APPID).append(" TEXT,")
				.append(HistoryBase.PKG_TITLE).append(" TEXT,")
				.append(HistoryBase.PKG_APKPKGNAME).append(" TEXT,")
				.append(HistoryBase.PKG_APPURL).append(" TEXT,")
				.append(HistoryBase.PKG_LOOKTTIME).append(" TEXT,")
				.append(HistoryBase.PKG_SIGN).append(" TEXT,")
				.append(HistoryBase.PKG_STR_EXT1).append(" TEXT,")
				.append(HistoryBase.PKG_STR_EXT2).append(" TEXT,")
				.append(HistoryBase.PKG_STR_EXT3).append(" TEXT,")
				.append(HistoryBase.PKG_STR_EXT4).append(" TEXT,")
				.append(HistoryBase.PKG_STR_EXT5).append(" TEXT,")
				.append(HistoryBase.PKG_STR_EXT6).append(" TEXT,")
				.append(HistoryBase.PKG_STR_EXT7).append(" TEXT,")
				.append(HistoryBase.PKG_STR_EXT8).append(" TEXT")
				.append(");");
		Log.i(TAG, "getCreateHistoryTableString:" + sql.toString());
		return sql.toString();
    }
    
    /**
     * Same layout as the history table, except that collecttime replaces looktime and sign, and a
     * final created column is INTEGER instead of TEXT; this method is public, unlike its two
     * siblings.
     */
    public String getCreateFavoriteTableString() {
    	StringBuffer sql = new StringBuffer("CREATE TABLE ");
		sql.append(FAVORITE_TABLE_NAME)
				.append(" (")
				.append(FavoriteBase._ID).append(" INTEGER PRIMARY KEY,")
				.append(FavoriteBase.PKG_ID).append(" TEXT,")
				.append(FavoriteBase.PKG_CLASSKEYID).append(" TEXT,")
				.append(FavoriteBase.PKG_CLASSID).append(" TEXT,")
				.append(FavoriteBase.PKG_CLASSNAME).append(" TEXT,")
				.append(FavoriteBase.PKG_PID).append(" TEXT,")
				.append(FavoriteBase.PKG_PNAME).append(" TEXT,")
				.append(FavoriteBase.PKG_ICON).append(" TEXT,")
				.append(FavoriteBase.PKG_PRICE).append(" TEXT,")
				.append(FavoriteBase.PKG_SUMMARY).append(" TEXT,")
				.append(FavoriteBase.PKG_MEDIAPROPERTY).append(" TEXT,")
				.append(FavoriteBase.PKG_POSTER).append(" TEXT,")
				.append(FavoriteBase.PKG_APPID).append(" TEXT,")
				.append(FavoriteBase.PKG_TITLE).append(" TEXT,")
				.append(FavoriteBase.PKG_APKPKGNAME).append(" TEXT,")
				.append(FavoriteBase.PKG_APPURL).append(" TEXT,")
				.append(FavoriteBase.PKG_COLLECTTIME).append(" TEXT,")
				.append(FavoriteBase.PKG_STR_EXT1).append(" TEXT,")
				.append(FavoriteBase.PKG_STR_EXT2).append(" TEXT,")
				.append(FavoriteBase.PKG_STR_EXT3).append(" TEXT,")
				.append(FavoriteBase.PKG_STR_EXT4).append(" TEXT,")
				.append(FavoriteBase.PKG_STR_EXT5).append(" TEXT,")
				.append(FavoriteBase.PKG_STR_EXT6).append(" TEXT,")
				.append(FavoriteBase.PKG_STR_EXT7).append(" TEXT,")
				.append(FavoriteBase.PKG_STR_EXT8).append(" TEXT,")
				.append(FavoriteBase.PKG_CREATEDATE).append(" INTEGER")
				.append(");");
		Log.i(TAG, "getCreateFavoriteTableString:" + sql.toString());
		return sql.toString();
	}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Drops all three tables with IF EXISTS, so a table that is already gone does not make the
    	// drop fail, then rebuilds them empty through onCreate. No rows survive a version change,
    	// whatever oldVersion and newVersion are.
    	db.execSQL("DROP TABLE IF EXISTS " + HISTORY_JSON_TABLE_NAME);
    	db.execSQL("DROP TABLE IF EXISTS " + FAVORITE_TABLE_NAME);
    	db.execSQL("DROP TABLE IF EXISTS " + HISTORY_TABLE_NAME);
        onCreate(db);
    }
    
    public String getHistoryJsonTableName(){
    	return HISTORY_JSON_TABLE_NAME;
    }
    
    public String getFavoriteTableName(){
    	return FAVORITE_TABLE_NAME;
    }
    
    public String getHistoryTableName(){
    	return HISTORY_TABLE_NAME;
    }
    
}
