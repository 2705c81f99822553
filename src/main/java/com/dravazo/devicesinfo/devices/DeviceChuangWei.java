package com.dravazo.devicesinfo.devices;

import com.dravazo.devicesinfo.rom.RomFactory;
import com.dravazo.devicesinfo.rom.RomFactory.RomName;

/**
 * A ChuangWei device: its code comes from the ChuangWei ROM.
 */
public class DeviceChuangWei extends Device {

	@Override
	protected String getCode() throws Exception {
		return RomFactory.getInstance().getRom(RomName.CHUANGWEI).getDeviceCode();
	}
}
