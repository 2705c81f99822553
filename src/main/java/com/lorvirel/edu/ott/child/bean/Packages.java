/*
 * One page of packages. info holds only this page's items, while count is the total over all
 * pages, for example 12 items here of a count of 40.
 */
package com.lorvirel.edu.ott.child.bean;

import java.util.List;

/**
 * 一页课程包及总数
 */
public class Packages {
	private List<Package> info;
	private int count; // 总数

	public List<Package> getInfo() {
		return info;
	}

	public void setInfo(List<Package> info) {
		this.info = info;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
