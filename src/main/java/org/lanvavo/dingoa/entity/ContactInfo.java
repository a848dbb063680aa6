/*
 * Plain contact holder whose constructor sets name, phone, py and sel; uid stays null until
 * assigned directly, and getCharindex returns py as is.
 */
package org.lanvavo.dingoa.entity;

public class ContactInfo {
    public String name;
    public String phone;
    public String py;
    public String uid;
    public boolean sel;

    public ContactInfo(String name, String phone, String py, boolean sel) {
        this.name = name;
        this.phone = phone;
        this.py = py;
        this.sel = sel;
    }
    public String getCharindex(){
        return py;
    }
}
