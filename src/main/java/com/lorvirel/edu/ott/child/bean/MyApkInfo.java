/*
 * Latest-version record from the server. It is a plain bean of version number, name, change notes
 * and download address, filled through its setters.
 */
package com.lorvirel.edu.ott.child.bean;

/**
 * 服务器上的最新版本信息
 */
public class MyApkInfo {
	/**
	 * An int, so it compares directly with GlobalMethod.getVersionCode, which returns -1 when the
	 * app's own package info cannot be read.
	 */
	private int versionCode;
	private String versionName;
	private String updteContent; // 更新内容
	private String cdnaddress; // apk下载地址

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUpdteContent() {
		return updteContent;
	}

	public void setUpdteContent(String updteContent) {
		this.updteContent = updteContent;
	}

	public String getCdnaddress() {
		return cdnaddress;
	}

	public void setCdnaddress(String cdnaddress) {
		this.cdnaddress = cdnaddress;
	}
}
