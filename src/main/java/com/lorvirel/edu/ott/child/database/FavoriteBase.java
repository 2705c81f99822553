/*
 * Holds the column names of the favorites table, together with the content URI and MIME types a
 * ContentResolver uses to reach it. DatabaseHelper and DbManageImpl both read these constants, so
 * renaming one changes the schema and every query at once.
 */
package com.lorvirel.edu.ott.child.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class FavoriteBase implements BaseColumns {
	/**
	 * Same authority string as in HistoryBase and HistoryJsonBase, so all three tables sit under
	 * one content provider authority.
	 */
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
	public static final String PKG_MEDIAPROPERTY = "mediaProperty";// 播放时长 mediaProperty
	public static final String PKG_POSTER = "poster";// 海报
	public static final String PKG_APPID = "appid";// 应用 Id
	public static final String PKG_TITLE = "title";// 应用 名称
	public static final String PKG_APKPKGNAME = "apkpkgname";// 应用包名
	public static final String PKG_APPURL = "appurl";// 应用 地址
	public static final String PKG_COLLECTTIME = "collecttime";// 收藏时间
	/**
	 * The only favorites column created as INTEGER; all the others are TEXT.
	 */
	public static final String PKG_CREATEDATE = "created";// 创建时间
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

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorite");
	/**
	 * Follows the Android convention that the dir type describes a set of rows and the item type
	 * describes a single row.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.favorite";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.favorite";
	/**
	 * _id is INTEGER PRIMARY KEY, so ascending _id lists rows in the order in which SQLite
	 * assigned their ids.
	 */
	public static final String DEFAULT_SORT_ORDER = "_id ASC";

}
