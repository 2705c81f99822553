/*
 * Subclasses return a device code by passing their own property key to getSystemProperty. That
 * method finds the hidden SystemProperties class by reflection on every call.
 */
package com.dravazo.devicesinfo.rom;

/**
 * A maker's firmware, which keeps the device code in a system property.
 */
public abstract class Rom {

	public abstract String getDeviceCode() throws Exception;

	/** Reads a system property through the hidden android.os.SystemProperties.get(String). */
	protected static String getSystemProperty(String key) throws Exception {
		Class<?> properties = Class.forName("android.os.SystemProperties");
		// Class-not-found, method-not-found and invocation errors are not caught here; they are
		// thrown to the caller.
		return (String) properties.getMethod("get", String.class).invoke(null, key);
	}
}
