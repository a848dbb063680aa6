/*
 * A plain mutable holder for a user id, a sign name and a group count, with getters and setters
 * and no parsing.
 */
package org.lanvavo.dingoa.entity;

public class SignGroup {
    /**
     * The fields have package access, so classes in this package can use them without the
     * accessors. The no-arg constructor leaves groupnum at 0 and the strings null.
     */
    String user_id;
    String signname;
    int groupnum;

    public SignGroup() {
    }

    public SignGroup(String user_id, String signname, int groupnum) {
        this.user_id = user_id;
        this.signname = signname;
        this.groupnum = groupnum;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getSignname() {
        return signname;
    }

    public void setSignname(String signname) {
        this.signname = signname;
    }

    public int getGroupnum() {
        return groupnum;
    }

    public void setGroupnum(int groupnum) {
        this.groupnum = groupnum;
    }
}
