/*
 * Performs the local storage operations by sending every insert, query, update and delete through
 * the ContentResolver of the stored Context, to the content URIs declared in the database package.
 * Package objects are flattened into ContentValues by putFavoriteInfo and putAppHistoryInfo, and
 * rebuilt from cursor rows by the getPkgFrom helpers or by matching inline loops. Favorites are
 * keyed by pid, history rows by pid plus sign, and cached JSON by request URL. Each method that
 * queries closes its cursor before every normal return.
 */
package com.lorvirel.edu.ott.child.dbmanage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lorvirel.edu.ott.child.bean.HistoryJson;
import com.lorvirel.edu.ott.child.bean.Package;
import com.lorvirel.edu.ott.child.database.FavoriteBase;
import com.lorvirel.edu.ott.child.database.HistoryBase;
import com.lorvirel.edu.ott.child.database.HistoryJsonBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库操作工具类
 *
 */
public class DbManageImpl implements DbManage{
	private static final String TAG = DbManageImpl.class.getSimpleName();
	/**
	 * Shared instance, created on the first call to getInstance; the public constructor still
	 * allows separate instances to be made.
	 */
	private static DbManageImpl mInstance = null;
	private Context mContext;
	
	
	public DbManageImpl(Context context) {
		this.mContext = context;
	}

	/**
	 * The first call creates the instance, and each later call swaps in the context it is given.
	 * The most recent caller's context is then used by every holder of the shared instance.
	 */
	public static DbManageImpl getInstance(Context context){
		if(null == mInstance){
			mInstance = new DbManageImpl(context);
		}else{
			mInstance.mContext = context;
		}
		return mInstance;
	}
	
	/**
	 * 保存收藏信息
	 * @param info
	 */
	public void saveFavoriteInfo(Package info) {
		// Inserts without any check, so saving the same pid twice leaves two favorite rows;
		// getFavoriteInfo asks for ascending _id and reads only the first of them.
		ContentValues values = putFavoriteInfo(info);
		mContext.getContentResolver().insert(FavoriteBase.CONTENT_URI, values);
		Log.i("AppInfoManageImpl", "AppInfo save ......................");
	}

	/**
	 * Writes only these seven columns. On insert, every other favorites column stays NULL; on
	 * update, the other columns keep their stored values.
	 */
	private ContentValues putFavoriteInfo(Package info) {
		ContentValues values = new ContentValues();
		values.put(FavoriteBase.PKG_PID, info.getPid());
		values.put(FavoriteBase.PKG_PNAME, info.getPname());
		values.put(FavoriteBase.PKG_ICON, info.getIcon());
		values.put(FavoriteBase.PKG_PRICE, info.getPrice());
		values.put(FavoriteBase.PKG_SUMMARY, info.getSummary());
		values.put(FavoriteBase.PKG_MEDIAPROPERTY, info.getMediaProperty());
		values.put(FavoriteBase.PKG_POSTER, info.getPoster());
		return values;
	}
	/**
	 * 获取所有收藏信息
	 */
	public List<Package> getAllFavoriteInfos() {
		List<Package> result = new ArrayList<Package>();
		Package pkg = null;
		Cursor cursor = null;
		// A null projection returns every column, so each getColumnIndex lookup below finds its
		// name. The cursor may be null, and in that case an empty list is returned.
		cursor = mContext.getContentResolver().query(
				FavoriteBase.CONTENT_URI, null, null, null,
				FavoriteBase.DEFAULT_SORT_ORDER);
		if (cursor != null) {
			// moveToFirst returns false for an empty result, which skips the do-while, so no
			// Package is built from a row that does not exist.
			if (cursor.moveToFirst()) {
				do {
					pkg = new Package();
					pkg.setPid(cursor
							.getString(cursor
									.getColumnIndex(FavoriteBase.PKG_PID)));
					pkg.setPname(cursor
							.getString(cursor
									.getColumnIndex(FavoriteBase.PKG_PNAME)));
					pkg.setIcon(cursor.getString(cursor
							.getColumnIndex(FavoriteBase.PKG_ICON)));
					pkg.setPrice(cursor.getString(cursor
							.getColumnIndex(FavoriteBase.PKG_PRICE)));
					pkg.setSummary(cursor.getString(cursor
							.getColumnIndex(FavoriteBase.PKG_SUMMARY)));
					pkg.setMediaProperty(cursor.getString(cursor
							.getColumnIndex(FavoriteBase.PKG_MEDIAPROPERTY)));
					pkg.setPoster(cursor.getString(cursor
							.getColumnIndex(FavoriteBase.PKG_POSTER)));
					result.add(pkg);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * 获取收藏信息
	 */
	public Package getFavoriteInfo(String pid) {
		Package pkg = null;
		Cursor cursor = null;
		// pid is bound through the ? placeholder, so its text is compared as a value instead of
		// being parsed as SQL.
		String where = FavoriteBase.PKG_PID + "=?";
		cursor = mContext.getContentResolver().query(FavoriteBase.CONTENT_URI,
				null, where, new String[] { pid }, FavoriteBase.DEFAULT_SORT_ORDER);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Only the first row is read; any further rows with the same pid are ignored.
				pkg = getPkgFromFavorite(cursor);
				cursor.close();
				return pkg;
			}
			cursor.close();
		}
		return null;
	}

	private Package getPkgFromFavorite(Cursor cursor) {
		Package pkg = new Package();
		pkg.setPid(cursor
						.getString(cursor
								.getColumnIndex(FavoriteBase.PKG_PID)));
		pkg.setPname(cursor
				.getString(cursor
						.getColumnIndex(FavoriteBase.PKG_PNAME)));
		pkg.setIcon(cursor.getString(cursor
				.getColumnIndex(FavoriteBase.PKG_ICON)));
		pkg.setPrice(cursor.getString(cursor
				.getColumnIndex(FavoriteBase.PKG_PRICE)));
		pkg.setSummary(cursor.getString(cursor
				.getColumnIndex(FavoriteBase.PKG_SUMMARY)));
		pkg.setMediaProperty(cursor.getString(cursor
				.getColumnIndex(FavoriteBase.PKG_MEDIAPROPERTY)));
		pkg.setPoster(cursor.getString(cursor
				.getColumnIndex(FavoriteBase.PKG_POSTER)));
		return pkg;
	}
	
	/**
	 * 更新收藏信息
	 * @param info
	 */
	public void updateFavoriteInfo(Package info) {
		ContentValues values = putFavoriteInfo(info);
		// Every row with this pid is overwritten with the same seven values; a pid with no row
		// changes nothing and inserts nothing.
		String where = FavoriteBase.PKG_PID + "=?";
		mContext.getContentResolver().update(FavoriteBase.CONTENT_URI, values, where,
				new String[] { info.getPid() });
		Log.i("AppInfoManageImpl", "AppFavoriteBase update ......................");
	}
	
	/**
	 * 删除收藏信息
	 * @param pid
	 */
	public void removeFavoriteInfo(String pid) {
		String where = FavoriteBase.PKG_PID + "=?";
		mContext.getContentResolver().delete(FavoriteBase.CONTENT_URI, where, new String[] { pid });
	}
	
	/**
	 * 删除所有收藏信息
	 */
	public void removeAllFavoriteInfos() {
		// A null selection and null arguments delete every favorites row.
		mContext.getContentResolver().delete(FavoriteBase.CONTENT_URI, null, null);
	}
	
	/**
	 * 观看历史记录插入{@link HistoryJson}
	 * @param historyJson
	 * @return
	 */
	public Uri insertHistoryJson(HistoryJson historyJson){
		Uri uri = null;
		ContentValues initialValues = new ContentValues();
		initialValues.put(HistoryJsonBase.REQUEST_URL, historyJson.getRequestUrl());
		initialValues.put(HistoryJsonBase.RESULT_JSON, historyJson.getResultJson());
		initialValues.put(HistoryJsonBase.UPDATE_TIME, historyJson.getUpdateTime());
		// Inserts without checking for an existing row with the same request URL;
		// updateHistoryJson is the method that rewrites rows in place.
		uri = mContext.getContentResolver().insert(HistoryJsonBase.CONTENT_URI, initialValues);
		return uri;
	}
	/**
	 * 以key为查询条件更新{@link HistoryJson}
	 * @param historyJson
	 * @return
	 */
	public int updateHistoryJson(HistoryJson historyJson){
		int num;
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(HistoryJsonBase.REQUEST_URL, historyJson.getRequestUrl());
		initialValues.put(HistoryJsonBase.RESULT_JSON, historyJson.getResultJson());
		initialValues.put(HistoryJsonBase.UPDATE_TIME, historyJson.getUpdateTime());
		
		// Rewrites all three columns of every row whose request_url equals the given one, and
		// returns how many rows matched. A result of 0 means nothing was cached for that URL, and
		// in that case no row is added.
		num = mContext.getContentResolver().update(HistoryJsonBase.CONTENT_URI, initialValues, HistoryJsonBase.REQUEST_URL + "= ?", new String[]{historyJson.getRequestUrl()});
		return num;
	}
	
	
	/**
	 * 以key为查询条件获取HistoryJson
	 * @param requestUrl
	 * @return
	 */
	public HistoryJson getHistoryJsonByRequestUrl(String requestUrl){
		HistoryJson historyJson = null;
		Cursor cursor = null;
		
		String[] selectionArgs = { requestUrl };
		
		String selection = HistoryJsonBase.REQUEST_URL + "= ?";

		cursor = mContext.getContentResolver().query(HistoryJsonBase.CONTENT_URI,
				new String[] { HistoryJsonBase.REQUEST_URL,HistoryJsonBase.RESULT_JSON,HistoryJsonBase.UPDATE_TIME }, selection, selectionArgs, null);
		
		// The && short-circuits, so moveToFirst runs only on a non-null cursor. When several rows
		// share the URL, only the first one returned is read; when there is no row, the method
		// returns null.
		if (cursor != null && cursor.moveToFirst()) {
			historyJson = new HistoryJson();
			// Throws IllegalArgumentException if the column is missing; the projection above
			// always asks for it.
			historyJson.setRequestUrl(cursor.getString(cursor
					.getColumnIndexOrThrow(HistoryJsonBase.REQUEST_URL)));
			historyJson.setResultJson(cursor.getString(cursor
					.getColumnIndex(HistoryJsonBase.RESULT_JSON)));
			historyJson.setUpdateTime(cursor.getString(cursor
					.getColumnIndex(HistoryJsonBase.UPDATE_TIME)));
		}
		if (cursor != null) {
			cursor.close();
		}
		return historyJson;
	}
	
	/**
	 * 以requestUrl为查询条件获取HistoryJsonStr
	 * @param requestUrl
	 * @return
	 */
	public String getHistoryJsonStrByRequestUrl(String requestUrl){
		String historyJson = null;
		Cursor cursor = null;
		
		String[] selectionArgs = { requestUrl };
		
		String selection = HistoryJsonBase.REQUEST_URL + "= ?";

		cursor = mContext.getContentResolver().query(HistoryJsonBase.CONTENT_URI,
				new String[] { HistoryJsonBase.REQUEST_URL,HistoryJsonBase.RESULT_JSON,HistoryJsonBase.UPDATE_TIME }, selection, selectionArgs, null);
		
		if (cursor != null && cursor.moveToFirst()) {
			// Only result_json is read, even though three columns are projected.
			historyJson = cursor.getString(cursor.getColumnIndex(HistoryJsonBase.RESULT_JSON));
		}
		if (cursor != null) {
			cursor.close();
		}
		// Turns three cases into null: no matching row, an empty stored string, and a stored
		// response that contains the error marker text checked here. For example, a row whose
		// result_json is empty gives null, just like a URL that was never cached.
		if(TextUtils.isEmpty(historyJson) || historyJson.contains("访问出错")){
			historyJson = null;
		}
		return historyJson;
	}
	
	/**
	 * 根据requestUrl删除HistoryJson数据
	 * @param requestUrl
	 * @return
	 */
	public int deleteByRequestUrl(String requestUrl) {
		// Returns the number of rows removed, which is 0 when no row has that request URL.
		int count = mContext.getContentResolver().delete(HistoryJsonBase.CONTENT_URI,
				HistoryJsonBase.REQUEST_URL + "=?", new String[] { requestUrl });
		return count;
	}
	
	/**
	 * 保存历史观看记录信息
	 * @param info
	 */
	public void saveHistoryInfo(Package info) {
		// Looks for an existing row with the same pid and sign to choose between update and
		// insert; the sort order plays no part, since only whether a row exists is tested.
		Cursor cursor = mContext
				.getContentResolver()
				.query(HistoryBase.CONTENT_URI,
						null,
						HistoryBase.PKG_PID + "=? and " + HistoryBase.PKG_SIGN
								+ "=?",
						new String[] {
								info.getPid() ,
								info.getSign()
								}, HistoryBase.SORT_ORDER_ASC);
		// A match leads to an update that also resets looktime to the current time. Watching a
		// lesson again therefore moves it to the top of getAllHistoryInfos instead of adding a
		// row.
		if (cursor != null && cursor.moveToFirst()) {
			cursor.close();
			updateHistoryInfo(info);
		} else {
			if (cursor != null) {
				cursor.close();
			}
			// No match, or a null cursor, leads to the insert of a new row.
			ContentValues values = putAppHistoryInfo(info);
			mContext.getContentResolver()
					.insert(HistoryBase.CONTENT_URI, values);
			Log.i(TAG, "saveHistoryInfo ......................");
		}
	}
	private ContentValues putAppHistoryInfo(Package info) {
		ContentValues values = new ContentValues();
		values.put(HistoryBase.PKG_PID, info.getPid());
		values.put(HistoryBase.PKG_PNAME,info.getPname());
		values.put(HistoryBase.PKG_ICON,info.getIcon());
		values.put(HistoryBase.PKG_PRICE,info.getPrice());
		values.put(HistoryBase.PKG_SUMMARY,info.getSummary());
		values.put(HistoryBase.PKG_MEDIAPROPERTY,info.getMediaProperty());
		values.put(HistoryBase.PKG_POSTER,info.getPoster());
		// Stamped with the current time on every insert and update, so any looktime the caller's
		// Package holds is never written. Two 13-digit strings compare as text in the same order
		// as their numbers, and the descending listing depends on that.
		values.put(HistoryBase.PKG_LOOKTTIME, System.currentTimeMillis()+"");
		values.put(HistoryBase.PKG_SIGN,info.getSign());
		return values;
	}
	/**
	 * 获取所有历史观看记录信息
	 * @param user
	 */
	public List<Package> getAllHistoryInfos(String user) {
		List<Package> result = new ArrayList<Package>();
		Package pkg = null;
		Cursor cursor = null;
		// Filters by sign only, so only rows saved with this user's sign are listed, and orders
		// them newest first by the looktime text.
		cursor = mContext
				.getContentResolver()
				.query(HistoryBase.CONTENT_URI, null, HistoryBase.PKG_SIGN
						+ "=?", new String[] { user },
						HistoryBase.PKG_LOOKTTIME + " DESC");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					pkg = new Package();
					pkg.setPid(cursor.getString(cursor
							.getColumnIndex(HistoryBase.PKG_PID)));
					pkg.setPname(cursor.getString(cursor
							.getColumnIndex(HistoryBase.PKG_PNAME)));
					pkg.setIcon(cursor.getString(cursor
							.getColumnIndex(HistoryBase.PKG_ICON)));
					pkg.setPrice(cursor.getString(cursor
							.getColumnIndex(HistoryBase.PKG_PRICE)));
					pkg.setSummary(cursor.getString(cursor
							.getColumnIndex(HistoryBase.PKG_SUMMARY)));
					pkg.setMediaProperty(cursor.getString(cursor
							.getColumnIndex(HistoryBase.PKG_MEDIAPROPERTY)));
					pkg.setPoster(cursor.getString(cursor
							.getColumnIndex(HistoryBase.PKG_POSTER)));
					pkg.setSign(cursor.getString(cursor
							.getColumnIndex(HistoryBase.PKG_SIGN)));
					pkg.setLooktime(cursor.getString(cursor
							.getColumnIndex(HistoryBase.PKG_LOOKTTIME)));
					result.add(pkg);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return result;
	}
	/**
	 * 获取历史观看记录信息
	 */
	public Package getHistoryInfo(String pid) {
		Package pkg = null;
		Cursor cursor = null;
		// Matches pid without sign, so when several users have a row for the same pid, this reads
		// the first row of an ascending _id query.
		cursor = mContext.getContentResolver().query(HistoryBase.CONTENT_URI,
				null, HistoryBase.PKG_PID + "=?", new String[] { pid }, HistoryBase.SORT_ORDER_ASC);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				pkg = getPkgFromHistory(cursor);
				cursor.close();
				return pkg;
			}
			cursor.close();
		}
		return null;
	}
	private Package getPkgFromHistory(Cursor cursor) {
		Package pkg = new Package();
		pkg.setPid(cursor
				.getString(cursor.getColumnIndex(HistoryBase.PKG_PID)));
		pkg.setPname(cursor.getString(cursor
				.getColumnIndex(HistoryBase.PKG_PNAME)));
		pkg.setIcon(cursor.getString(cursor
				.getColumnIndex(HistoryBase.PKG_ICON)));
		pkg.setPrice(cursor.getString(cursor
				.getColumnIndex(HistoryBase.PKG_PRICE)));
		pkg.setSummary(cursor.getString(cursor
				.getColumnIndex(HistoryBase.PKG_SUMMARY)));
		pkg.setMediaProperty(cursor.getString(cursor
				.getColumnIndex(HistoryBase.PKG_MEDIAPROPERTY)));
		pkg.setPoster(cursor.getString(cursor
				.getColumnIndex(HistoryBase.PKG_POSTER)));
		pkg.setSign(cursor.getString(cursor
				.getColumnIndex(HistoryBase.PKG_SIGN)));
		pkg.setLooktime(cursor.getString(cursor
				.getColumnIndex(HistoryBase.PKG_LOOKTTIME)));
		return pkg;
	}


	
	/**
	 * 更新历史观看记录信息
	 * @param info
	 */
	public void updateHistoryInfo(Package info) {
		// Matches pid and sign together, the same pair that saveHistoryInfo tests. Rewrites the
		// nine columns from putAppHistoryInfo, including a fresh looktime.
		ContentValues values = putAppHistoryInfo(info);
		mContext.getContentResolver().update(HistoryBase.CONTENT_URI, values,
				HistoryBase.PKG_PID + "=? and " + HistoryBase.PKG_SIGN + "=?",
				new String[] { info.getPid(), info.getSign() });
		Log.i("DbManageImpl", "updateHistoryInfo ......................");
	}
	
	/**
	 * 删除历史观看记录信息
	 * @param pid
	 */
	public void removeHistoryInfo(String pid) {
		// Deletes by pid alone, which removes that lesson's rows for every sign value.
		mContext.getContentResolver().delete(HistoryBase.CONTENT_URI,
				HistoryBase.PKG_PID + "=?", new String[] { pid });
	}
	
	/**
	 * 删除所有历史观看记录信息
	 */
	public void removeAllHistoryInfos() {
		// Clears the whole history table for all users.
		mContext.getContentResolver().delete(HistoryBase.CONTENT_URI, null, null);
	}

	
}
