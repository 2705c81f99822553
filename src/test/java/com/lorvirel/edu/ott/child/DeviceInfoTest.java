/*
 * Tests that the device-info program picks a device from Build.MODEL and toasts the code read from
 * that device's firmware system property. A model matching neither known name gets the TW-7 one.
 */
package com.lorvirel.edu.ott.child;

import android.content.Intent;

import com.dravazo.devicesinfo.MainActivity;
import com.dravazo.devicesinfo.devices.DeviceFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

/** The device-info program shows the code that the device's firmware keeps. */
public class DeviceInfoTest extends Host {

	@Before
	public void firmware() {
		// The two properties hold different values, so each toast shows which property was read.
		ShadowSystemProperties.override("ro.tongwei.devicecode", "TW-7");
		ShadowSystemProperties.override("ro.chuangwei.devicecode", "CW-8");
	}

	private String shownFor(String model) throws Exception {
		ShadowBuild.setModel(model);
		launch(new Intent(context, MainActivity.class));
		return lastToast();
	}

	@Test
	public void showsTheCodeOfEachMakersFirmware() throws Exception {
		assertEquals("deviceCode: TW-7", shownFor("DM1001"));
		assertEquals("deviceCode: CW-8", shownFor("DM1002"));
		assertEquals("deviceCode: TW-7", shownFor("SomeBox 3"));
	}

	@Test
	public void modelMatchIgnoresCaseAndSpaces() {
		ShadowBuild.setModel(" dm1002 ");
		// The padded, lower-case model still resolves to the DM1002 device.
		assertEquals("DM1002", DeviceFactory.getInstance().getDevice().getDeviceName());
	}
}
