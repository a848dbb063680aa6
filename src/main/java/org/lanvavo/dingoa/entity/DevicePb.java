/*
 * Groups a DeviceMy object with a list of PbUser entries. No constructor sets them, so both stay
 * null until their setters are called.
 */
package org.lanvavo.dingoa.entity;

import java.util.ArrayList;

import xtom.frame.BaseManager;

public class DevicePb extends BaseManager{

    private DeviceMy device_my;

    public void setPbUsers(ArrayList<PbUser> pbUsers) {
        this.pbUsers = pbUsers;
    }
    public ArrayList<PbUser> getPbUsers()
    {
        return pbUsers;
    }
    private ArrayList<PbUser> pbUsers;


    public void setDevice_my(DeviceMy device_my) {
        this.device_my = device_my;
    }
    public DeviceMy getDevice_my()
    {
        return device_my;
    }

}
