/*
 * Product record, all strings with plain accessors, that can be held inside a Package.
 */
package com.lorvirel.edu.ott.child.bean;

import java.io.Serializable;

/**
 * 商品
 */
public class Merchandise implements Serializable {
	/**
	 * Package is Serializable and can hold a Merchandise, so this class must stay Serializable for
	 * such a Package to serialize.
	 */
	private static final long serialVersionUID = -2903862375380146871L;
	private String url; // 详情页地址
	private String spike; // "1"为秒杀商品
	private String picture;
	private String name;
	private String price; // 价格，数字文本

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSpike() {
		return spike;
	}

	public void setSpike(String spike) {
		this.spike = spike;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
