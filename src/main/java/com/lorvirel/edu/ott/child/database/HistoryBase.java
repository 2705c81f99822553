/*
 * Names the columns of the watch-history table and gives its content URI, MIME types and two _id
 * sort orders. DbManageImpl saves and updates a row by the pair of pid and sign. Saving the same
 * lesson with a second sign value therefore adds a separate row instead of overwriting the first
 * one.
 */
package com.lorvirel.edu.ott.child.database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 观看记录表
 *
 */
public class HistoryBase implements BaseColumns  {
	public static final String AUTHORITY = "com.lorvirel.provider.lexue";
	public static final String PKG_ID = "id";// 课程课时id
	public static final String PKG_CLASSKEYID = "classkeyid";// 课程关键词
	public static final String PKG_CLASSID = "classid";// 课程Id
	public static final String PKG_CLASSNAME = "classname";// 课程名称
	public static final String PKG_PID = "pid";// 课时Id
	public static final String PKG_PNAME = "pname";// 课时名称
	public static final String PKG_ICON = "icon";// 课时图标
	public static final String PKG_PRICE = "price";// 课时价格
	public static final String PKG_SUMMARY = "summary";// 课时简介
	public static final String PKG_MEDIAPROPERTY = "mediaProperty";// 播放时长
																	// mediaProperty
	public static final String PKG_POSTER = "poster";// 海报
	public static final String PKG_APPID = "appid";// 应用 Id
	public static final String PKG_TITLE = "title";// 应用 名称
	public static final String PKG_APKPKGNAME = "apkpkgname";// 应用包名
	public static final String PKG_APPURL = "appurl";// 应用 地址
	/**
	 * DbManageImpl fills this column with System.currentTimeMillis() written as a decimal string,
	 * and lists history sorted on it in descending order.
	 */
	public static final String PKG_LOOKTTIME = "looktime";// 观看 时间
	/**
	 * Saves and updates match this column together with pid; the listing matches it alone, so each
	 * sign value gets only its own rows.
	 */
	public static final String PKG_SIGN = "sign";// 用户唯一值
	public static final String PKG_STR_EXT1 = "strext1";
	public static final String PKG_STR_EXT2 = "strext2";
	public static final String PKG_STR_EXT3 = "strext3";
	public static final String PKG_STR_EXT4 = "strext4";
	public static final String PKG_STR_EXT5 = "strext5";
	public static final String PKG_STR_EXT6 = "strext6";
	public static final String PKG_STR_EXT7 = "strext7";
	public static final String PKG_STR_EXT8 = "strext8";
	public static final String PKG_INT_EXT1 = "intext1";
	public static final String PKG_INT_EXT2 = "intext2";

	/**
	 * Shares its authority with the other two tables; only the final path segment differs.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/history");
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.history";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.history";
	
	/**
	 * 按_id降序排列
	 */
	public static final String SORT_ORDER_DESC = BaseColumns._ID + " DESC";
	/**
	 * 按_id升序排列
	 */
	public static final String SORT_ORDER_ASC = BaseColumns._ID + " ASC";


}
