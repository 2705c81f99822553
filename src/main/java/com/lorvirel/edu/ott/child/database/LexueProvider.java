/*
 * table maps each known URI path to a table name from DatabaseHelper. query, insert, update and
 * delete then pass the caller's arguments straight to SQLite on that table. The helper is created
 * in onCreate, and every operation opens its database through it.
 */
package com.lorvirel.edu.ott.child.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * 观看记录、收藏和接口缓存三张表的ContentProvider：content://com.lorvirel.provider.lexue/{history,favorite,history_jsons}
 */
public class LexueProvider extends ContentProvider {
	private static final int HISTORY = 1;
	private static final int FAVORITE = 2;
	private static final int HISTORY_JSON = 3;
	/**
	 * With NO_MATCH, an unlisted URI matches -1, which table turns into an exception.
	 */
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(HistoryBase.AUTHORITY, "history", HISTORY);
		MATCHER.addURI(FavoriteBase.AUTHORITY, "favorite", FAVORITE);
		// For the cache table, the URI path is the table-name constant itself.
		MATCHER.addURI(HistoryJsonBase.AUTHORITY, DatabaseHelper.HISTORY_JSON_TABLE_NAME, HISTORY_JSON);
	}
	private DatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	private String table(Uri uri) {
		switch (MATCHER.match(uri)) {
		case HISTORY:
			return dbHelper.getHistoryTableName();
		case FAVORITE:
			return dbHelper.getFavoriteTableName();
		case HISTORY_JSON:
			return dbHelper.getHistoryJsonTableName();
		default:
			// Any URI outside the three paths fails here, before a database is opened.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		// No MIME types are declared, so every URI gives null.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Group-by and having are always null, so callers control only projection, selection and
		// sort order.
		return dbHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null,
				sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = dbHelper.getWritableDatabase().insert(table(uri), null, values);
		// SQLite's insert returns -1 on failure, which becomes a null Uri. Otherwise the new row
		// id is appended, for example history with id 7 gives the URI ending in /history/7.
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Returns SQLite's count of updated rows.
		return dbHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Returns SQLite's count of deleted rows.
		return dbHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
	}
}
