package com.dravazo.devicesinfo.rom.impl;

import com.dravazo.devicesinfo.rom.Rom;

/**
 * TongWei firmware: keeps the device code in the system property "ro.tongwei.devicecode".
 */
public class TongWeiRom extends Rom {

	@Override
	public String getDeviceCode() throws Exception {
		return getSystemProperty("ro.tongwei.devicecode");
	}
}
