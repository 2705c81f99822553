/*
 * Stores the plug-in type; the setter accepts any int without a range check.
 */
package com.solmero.app.payment.builder;

/**
 * The caller's settings for the plug-in.
 */
public class PaymentBuilder {
	// 0: phone ui, 1 and 2: tv ui
	private int pluginType = 0;

	public int getPluginType() {
		return pluginType;
	}

	public void setPluginType(int type) {
		this.pluginType = type;
	}
}
