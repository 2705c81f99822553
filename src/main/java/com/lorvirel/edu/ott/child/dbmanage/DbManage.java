/*
 * Declares the local storage operations: caching JSON responses by request URL, and saving,
 * reading and removing favorite and watch-history entries, each of which is carried as a Package.
 */
package com.lorvirel.edu.ott.child.dbmanage;

import android.net.Uri;

import com.lorvirel.edu.ott.child.bean.HistoryJson;
import com.lorvirel.edu.ott.child.bean.Package;

import java.util.List;

/**
 * 本地数据库操作接口
 *
 */
public interface DbManage {
	/**
	 * 观看历史记录插入{@link HistoryJson}
	 * @param historyJson
	 * @return
	 */
	public Uri insertHistoryJson(HistoryJson historyJson);
	/**
	 * 以key为查询条件更新{@link HistoryJson}
	 * @param historyJson
	 * @return
	 */
	public int updateHistoryJson(HistoryJson historyJson);
	
	/**
	 * 以key为查询条件获取HistoryJson
	 * @param requestUrl
	 * @return
	 */
	public HistoryJson getHistoryJsonByRequestUrl(String requestUrl);
	/**
	 * 以requestUrl为查询条件获取HistoryJsonStr
	 * @param requestUrl
	 * @return
	 */
	public String getHistoryJsonStrByRequestUrl(String requestUrl);

	/**
	 * 根据RequestUrl删除HistoryJson数据
	 * @param requestUrl
	 * @return
	 */
	public int deleteByRequestUrl(String requestUrl);
	
	
	/**
	 * 保存课时收藏信息
	 * @param info
	 */
	public void saveFavoriteInfo(Package info);
	/**
	 * In DbManageImpl, favorite entries are matched by pid alone, so update, get and remove all
	 * act on every row with the given pid.
	 */
	public void updateFavoriteInfo(Package info);
	public List<Package> getAllFavoriteInfos();
	public Package getFavoriteInfo(String pid);
	public void removeFavoriteInfo(String pid);
	public void removeAllFavoriteInfos();
	
	public void saveHistoryInfo(Package info);
	public void updateHistoryInfo(Package info);
	/**
	 * The user argument selects history rows by their sign value; the other history lookups take
	 * only a pid.
	 */
	public List<Package> getAllHistoryInfos(String user);
	public Package getHistoryInfo(String pid);
	public void removeHistoryInfo(String pid);
	public void removeAllHistoryInfos();

}
