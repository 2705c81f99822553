/*
 * A device model that inherits all behaviour from DeviceTongWei unchanged.
 */
package com.dravazo.devicesinfo.devices.impl;

import com.dravazo.devicesinfo.devices.DeviceTongWei;

public class DM1005 extends DeviceTongWei{

}
