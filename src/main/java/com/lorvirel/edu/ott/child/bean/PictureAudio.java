/*
 * Groups one audio package with a list of picture packages and a favourite flag kept as text;
 * values are stored and returned as given, so the list is shared with callers.
 */
package com.lorvirel.edu.ott.child.bean;

import java.util.List;

/*
 * 语音包实体类  
 */
public class PictureAudio {
	private Package packageInfo; // 语音包
	private List<Package> pictureInfo; // 图片资源
	private String enshrine; // 是否收藏
	
	public List<Package> getPictureInfo() {
		return pictureInfo;
	}
	public void setPictureInfo(List<Package> pictureInfo) {
		this.pictureInfo = pictureInfo;
	}
	public Package getPackageInfo() {
		return packageInfo;
	}
	public void setPackageInfo(Package packageInfo) {
		this.packageInfo = packageInfo;
	}
	public String getEnshrine() {
		return enshrine;
	}
	public void setEnshrine(String enshrine) {
		this.enshrine = enshrine;
	}
}
