/*
 * Finds the current device's code: getDeviceCode asks DeviceFactory for the matching Device, and
 * that subclass's getCode reads the value from its maker's Rom. getModel only returns the build
 * model string.
 */
package com.dravazo.devicesinfo.devices;

import android.os.Build;

/**
 * A device model. A subclass is named after its model and reads the code from its maker's firmware.
 */
public abstract class Device {
	/** Used when no listed model matches: TongWei, the maker of most listed models. */
	public static final Device PROTO = new DeviceTongWei();

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getDeviceCode() throws Exception {
		return DeviceFactory.getInstance().getDevice().getCode();
	}

	/** The class name, e.g. "DM1002". */
	public String getDeviceName() {
		return getClass().getSimpleName();
	}

	/**
	 * Subclasses return their Rom's code, and exceptions from the property lookup reach the caller
	 * unchanged.
	 */
	protected abstract String getCode() throws Exception;
}
