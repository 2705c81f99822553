/*
 * Maps a RomName to a new Rom of the matching kind on every call; getInstance shares one factory
 * through a lazily loaded holder class.
 */
package com.dravazo.devicesinfo.rom;

import com.dravazo.devicesinfo.rom.impl.ChuangWeiRom;
import com.dravazo.devicesinfo.rom.impl.TongWeiRom;

public class RomFactory {
	public static enum RomName {
		TONGWEI, CHUANGWEI
	};

	public static class FactoryHolder {
		public static RomFactory factory = new RomFactory();
	}

	public static RomFactory getInstance() {
		return FactoryHolder.factory;
	}

	public Rom getRom(RomName name) {
		Rom rom = null;
		// A null name throws NullPointerException here.
		switch (name) {
		case TONGWEI:
			rom = new TongWeiRom();
			break;

		case CHUANGWEI:
			rom = new ChuangWeiRom();
			break;
		default:
			break;
		}
		return rom;
	}
}
