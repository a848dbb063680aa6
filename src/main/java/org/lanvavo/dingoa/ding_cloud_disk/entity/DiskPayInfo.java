package org.lanvavo.dingoa.ding_cloud_disk.entity;

/**
 * Gson model of the expansion state of a disk: status 1 while a paid expansion runs and its end
 * is near, 2 once it has lapsed, and its period.
 */
public class DiskPayInfo {

    /**
     * A missing status leaves the int default 0, which matches neither state.
     */
    private int status; // 1 即将到期 2 已过期
    private String startDate;
    private String endDate;

    public int getStatus() {
        return status;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    @Override
    public String toString() {
        return "DiskPayInfo [status=" + status + ", startDate=" + startDate + ", endDate=" + endDate + "]";
    }
}
