/*
 * Holds one Package plus a list of further Packages, with two text fields, enshrine and deal,
 * whose values this class doesn't interpret.
 */
package com.lorvirel.edu.ott.child.bean;

import java.util.List;

public class GuessPackages {
	private Package packageInfo;// 猜你喜欢推荐的应用
	private List<Package> boundPackageInfo;// 绑定应用列表
	private String enshrine;
	private String deal;

	public String getEnshrine() {
		return enshrine;
	}

	public void setEnshrine(String enshrine) {
		this.enshrine = enshrine;
	}

	public String getDeal() {
		return deal;
	}

	public void setDeal(String deal) {
		this.deal = deal;
	}

	/**
	 * Returns the stored list itself, so callers' changes show up here; it is null until set.
	 */
	public List<Package> getBoundPackageInfo() {
		return boundPackageInfo;
	}

	public void setBoundPackageInfo(List<Package> boundPackageInfo) {
		this.boundPackageInfo = boundPackageInfo;
	}

	public Package getPackageInfo() {
		return packageInfo;
	}

	public void setPackageInfo(Package packageInfo) {
		this.packageInfo = packageInfo;
	}
}
