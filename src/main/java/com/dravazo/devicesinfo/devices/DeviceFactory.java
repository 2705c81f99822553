/*
 * Picks the Device whose name matches the running model, ignoring case and surrounding spaces, by
 * scanning the fixed list built in DeviceList, and returns Device.PROTO when none match.
 * getInstance hands out one shared factory, created through a holder class the first time it is
 * touched.
 */
package com.dravazo.devicesinfo.devices;

import android.util.Log;

import com.dravazo.devicesinfo.devices.impl.DM1001;
import com.dravazo.devicesinfo.devices.impl.DM1002;
import com.dravazo.devicesinfo.devices.impl.DM1003;
import com.dravazo.devicesinfo.devices.impl.DM1004;
import com.dravazo.devicesinfo.devices.impl.DM1005;
import com.dravazo.devicesinfo.devices.impl.DM2003;
import com.dravazo.devicesinfo.devices.impl.DM2004;
import com.dravazo.devicesinfo.devices.impl.DM2005;

import java.util.ArrayList;

public class DeviceFactory {
	private static final String TAG = "DeviceFactory";
	private DeviceList deviceList;

	public static class FactoryHolder {
		public static DeviceFactory factory = new DeviceFactory();
	}

	public static DeviceFactory getInstance() {
		return FactoryHolder.factory;
	}

	public DeviceFactory() {
		deviceList = new DeviceList();
	}

	public Device getDevice() {
		for (Device device : deviceList) {
			Log.d(TAG, "device.getDeviceName() = " + device.getDeviceName()
					+ "   Device.getModel()" + Device.getModel());
			// The first match in list order wins, so the order of the add calls in DeviceList
			// decides between entries with equal names.
			if (device.getDeviceName().trim()
					.equalsIgnoreCase(Device.getModel().trim())) {
				return device;
			}
		}
		return Device.PROTO;
	}

	public static class DeviceList extends ArrayList<Device> {

		private static final long serialVersionUID = -4986164987294197739L;

		/**
		 * These entries are the only results getDevice can return besides PROTO.
		 */
		public DeviceList() {
			// add 1000 series devices.
			this.add(new DM1001());
			this.add(new DM1002());
			this.add(new DM1003());
			this.add(new DM1004());
			this.add(new DM1005());
			
			//add 2000 series devices.
			this.add(new DM2003());
			this.add(new DM2004());
			this.add(new DM2005());
			
		}
	}

}
