/*
 * Record pairing a request URL with the JSON text returned for it and an update time, all plain
 * strings with no parsing or format checks.
 */
package com.lorvirel.edu.ott.child.bean;

/**
 * 历史Json记录表
 *
 */
public class HistoryJson {
	private String requestUrl;
	private String resultJson;
	private String updateTime;
	
	public String getRequestUrl() {
		return requestUrl;
	}
	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}
	public String getResultJson() {
		return resultJson;
	}
	public void setResultJson(String resultJson) {
		this.resultJson = resultJson;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
