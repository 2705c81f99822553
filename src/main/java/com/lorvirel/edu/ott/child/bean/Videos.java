/*
 * One page of videos. info holds only this page's items, while count is the total over all pages,
 * so count can exceed info.size().
 */
package com.lorvirel.edu.ott.child.bean;

import java.util.List;

/**
 * 一页视频（音频）及总数
 */
public class Videos {
	private List<Video> info;
	private int count; // 总数

	public List<Video> getInfo() {
		return info;
	}

	public void setInfo(List<Video> info) {
		this.info = info;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
