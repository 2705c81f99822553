package com.dravazo.devicesinfo.rom.impl;

import com.dravazo.devicesinfo.rom.Rom;

/**
 * ChuangWei firmware: keeps the device code in the system property "ro.chuangwei.devicecode".
 */
public class ChuangWeiRom extends Rom {

	@Override
	public String getDeviceCode() throws Exception {
		return getSystemProperty("ro.chuangwei.devicecode");
	}
}
