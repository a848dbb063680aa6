package org.lanvavo.dingoa.entity;

import xtom.frame.BaseManager;

/**
 * 本机设备: the device record of a DevicePb.
 */
public class DeviceMy extends BaseManager {
}
