/*
 * Course-package record from the list and detail responses, with plain getters and setters for its
 * fields. It is Serializable, so it can travel in intents. app and merchandise are null unless the
 * package is of that kind.
 */
package com.lorvirel.edu.ott.child.bean;

import java.io.Serializable;

/**
 * 课程包（内容包），服务器列表与详情接口返回的单项
 */
public class Package implements Serializable {
	private static final long serialVersionUID = 4213306641522338431L;
	private String pid;
	private String pname;
	private String icon;
	private String price; // 价格，数字文本
	private String summary;
	/**
	 * The listed values are the same strings as ConstantUtil's MEDIA_PROPERTY_ constants.
	 */
	private String mediaProperty; // 媒体类型 movie/audio/picture/app/merchandise
	private String poster;
	private String type; // recommend/enshrine
	private String sign; // 年龄或用户标识
	/**
	 * Has a setter but no getter, so it can be filled but not read back through the class's
	 * accessors.
	 */
	private String looktime; // 观看时间
	private String paymode; // 支付方式
	/**
	 * Serializing a Package with app set also needs Application to be Serializable, as Merchandise
	 * is.
	 */
	private Application app; // 应用，非应用时为null
	private Merchandise merchandise; // 商品，非商品时为null

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getMediaProperty() {
		return mediaProperty;
	}

	public void setMediaProperty(String mediaProperty) {
		this.mediaProperty = mediaProperty;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setLooktime(String looktime) {
		this.looktime = looktime;
	}

	public String getPaymode() {
		return paymode;
	}

	public void setPaymode(String paymode) {
		this.paymode = paymode;
	}

	public Application getApp() {
		return app;
	}

	public void setApp(Application app) {
		this.app = app;
	}

	public Merchandise getMerchandise() {
		return merchandise;
	}

	public void setMerchandise(Merchandise merchandise) {
		this.merchandise = merchandise;
	}
}
