package org.lanvavo.dingoa.entity;

import xtom.frame.BaseManager;

/**
 * 通讯录用户: a user of a DevicePb's list.
 */
public class PbUser extends BaseManager {
}
