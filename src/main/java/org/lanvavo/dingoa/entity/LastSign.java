/*
 * Holds a group id, the signer's nickname and a uid for the latest sign-in. Values are set through
 * the constructor and can be changed through setters; no JSON parsing is done here.
 */
package org.lanvavo.dingoa.entity;

import xtom.frame.BaseManager;

public class LastSign extends BaseManager {

    private String groupid;//最近签到对应的组ID
    private String  usernickname;//签到人姓名
    private String  uid;
    public LastSign(String groupid,String usernickname,String uid){

        this.groupid=groupid;
        this.usernickname=usernickname;
        this.uid=uid;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getUsernickname() {
        return usernickname;
    }

    public void setUsernickname(String usernickname) {
        this.usernickname = usernickname;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
