package com.lorvirel.edu.ott.child.bean;

/**
 * 结账状态信息
 */
public class QRCodeStatus {
	/**
	 * Public fields with no accessors. Each is null until assigned, and its values are free text.
	 */
	public String orderNum;// 订单号
	public String orderStatus;// 订单状态
	public String payStatus;// 交易状态
	public String qrcodeStatus;// 二维码状态
}
