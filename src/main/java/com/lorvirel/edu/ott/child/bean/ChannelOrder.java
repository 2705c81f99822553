/*
 * One price option for a category; the order-list JSON is parsed into these public fields by name.
 */
package com.lorvirel.edu.ott.child.bean;

/**
 * 分类订购价格项
 */
public class ChannelOrder {
	public String title;
	public String price;
	public String favorable; // 优惠说明
	public String classKeyId; // 分类关键词
	public String paymode; // 支付方式
}
