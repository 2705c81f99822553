/*
 * A device model that inherits all behaviour from DeviceChuangWei unchanged.
 */
package com.dravazo.devicesinfo.devices.impl;

import com.dravazo.devicesinfo.devices.DeviceChuangWei;

public class DM1002 extends DeviceChuangWei {

}
