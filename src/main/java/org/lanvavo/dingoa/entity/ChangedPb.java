/*
 * LitePal-persisted row holding a single contactInfo string, set and read through its two
 * accessors.
 */
package org.lanvavo.dingoa.entity;

import org.litepal.crud.LitePalSupport;

public class ChangedPb extends LitePalSupport {
    private String contactInfo;

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }

    public String getContactInfo() {
        return contactInfo;
    }
}
