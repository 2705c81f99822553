/*
 * Device whose code is the CHUANGWEI Rom's device code, fetched from RomFactory on every call; any
 * exception passes to the caller.
 */
package com.dravazo.devicesinfo.devices;

import com.dravazo.devicesinfo.rom.RomFactory;
import com.dravazo.devicesinfo.rom.RomFactory.RomName;

public class DeviceChuangWei extends Device {

	@Override
	protected String getCode() throws Exception {
		return RomFactory.getInstance().getRom(RomName.CHUANGWEI).getDeviceCode();
	}
}
