/*
 * Singleton holding three lists that pages pass by reference instead of through Intent extras.
 * Each field is independent, starts null and keeps its last value until a page overwrites or
 * clears it. A reader must therefore allow for null and for a list left over from an earlier
 * hand-off.
 */
package org.lanvavo.dingoa.util;

import java.util.ArrayList;

import org.lanvavo.dingoa.entity.Approve;
import org.lanvavo.dingoa.entity.CompanyJob;
import org.lanvavo.dingoa.entity.SimpleUser;

/**
 * 在页面之间传递较大的列表（不放进 Intent）：前一页 set，后一页 get 后通常置 null。
 */
public class TempDataUtil {
    private static TempDataUtil instance;

    private ArrayList<SimpleUser> userList;
    private ArrayList<Approve> approveArrayList;
    private ArrayList<CompanyJob> companyJobs;

    public static synchronized TempDataUtil getInstance() {
        if (instance == null) {
            instance = new TempDataUtil();
        }
        return instance;
    }

    public ArrayList<SimpleUser> getUserList() {
        return userList;
    }

    public void setUserList(ArrayList<SimpleUser> userList) {
        this.userList = userList;
    }

    public ArrayList<Approve> getApproveArrayList() {
        return approveArrayList;
    }

    public void setApproveArrayList(ArrayList<Approve> approveArrayList) {
        this.approveArrayList = approveArrayList;
    }

    public ArrayList<CompanyJob> getCompanyJobs() {
        return companyJobs;
    }

    public void setCompanyJobs(ArrayList<CompanyJob> companyJobs) {
        this.companyJobs = companyJobs;
    }
}
