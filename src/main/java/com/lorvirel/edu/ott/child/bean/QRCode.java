/*
 * Result of placing a QR-code payment order: the image address to show, the code's status, an
 * order status code and the order number, all strings with plain accessors.
 */
package com.lorvirel.edu.ott.child.bean;

/**
 * 二维码支付下单结果
 */
public class QRCode {
	private String qrcode; // 二维码图片地址
	private String status; // 二维码状态
	private String code; // 订单状态码
	private String orderNum;

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}
}
