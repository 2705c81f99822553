/*
 * Describes the cache table that maps a request URL to its stored JSON response and update time,
 * with the content URI and MIME types used to reach it through a ContentResolver.
 */
package com.lorvirel.edu.ott.child.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class HistoryJsonBase implements BaseColumns {
	public static final String AUTHORITY = "com.lorvirel.provider.lexue";
	public static final String REQUEST_URL = "request_url";
	public static final String RESULT_JSON = "result_json";
	public static final String UPDATE_TIME = "update_time";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/history_jsons");
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.huan.lexue";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.huan.lexue";
	public static final String DEFAULT_SORT_ORDER = "_id ASC";

}
