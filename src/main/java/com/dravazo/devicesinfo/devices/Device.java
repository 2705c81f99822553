package com.dravazo.devicesinfo.devices;

import android.os.Build;

/**
 * A device model. A subclass stands for the model its class is named after, and reads the code
 * from its maker's firmware.
 */
public abstract class Device {
	/** The device used when no listed model matches: TongWei, the maker of most listed models. */
	public static final Device PROTO = new DeviceTongWei();

	/** The model of the device the code runs on. */
	public static String getModel() {
		return Build.MODEL;
	}

	/** The code of the device the code runs on, read through the device that DeviceFactory picks. */
	public static String getDeviceCode() throws Exception {
		return DeviceFactory.getInstance().getDevice().getCode();
	}

	/** The model name this device stands for: its class name, e.g. "DM1002". */
	public String getDeviceName() {
		return getClass().getSimpleName();
	}

	/** The code that this device's firmware keeps. */
	protected abstract String getCode() throws Exception;
}
