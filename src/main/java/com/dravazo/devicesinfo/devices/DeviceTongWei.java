package com.dravazo.devicesinfo.devices;

import com.dravazo.devicesinfo.rom.RomFactory;
import com.dravazo.devicesinfo.rom.RomFactory.RomName;

/**
 * A TongWei device: its code comes from the TongWei ROM.
 */
public class DeviceTongWei extends Device {

	@Override
	protected String getCode() throws Exception {
		return RomFactory.getInstance().getRom(RomName.TONGWEI).getDeviceCode();
	}
}
