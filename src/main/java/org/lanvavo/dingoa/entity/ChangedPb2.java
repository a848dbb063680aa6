/*
 * LitePal-persisted row with the same single contactInfo string as ChangedPb, declared as a
 * separate model class.
 */
package org.lanvavo.dingoa.entity;

import org.litepal.crud.LitePalSupport;

public class ChangedPb2 extends LitePalSupport {
    private String contactInfo;

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }

    public String getContactInfo() {
        return contactInfo;
    }
}
