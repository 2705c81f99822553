/*
 * Rom whose device code is the system property ro.chuangwei.devicecode, read through
 * getSystemProperty.
 */
package com.dravazo.devicesinfo.rom.impl;

import com.dravazo.devicesinfo.rom.Rom;

public class ChuangWeiRom extends Rom {

	@Override
	public String getDeviceCode() throws Exception {
		return getSystemProperty("ro.chuangwei.devicecode");
	}
}
