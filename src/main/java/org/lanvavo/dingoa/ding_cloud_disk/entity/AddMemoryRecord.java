package org.lanvavo.dingoa.ding_cloud_disk.entity;

/**
 * Gson model of one capacity expansion of a disk (dingpan/orderList, request 525): when it was
 * bought, how many G, its period and the days left (expiration: empty while running, "0" once
 * expired).
 */
public class AddMemoryRecord {

    /**
     * createTime is kept as the text received; read it through getCreateTimeLong.
     */
    private String createTime; // 购买时间(毫秒)
    private int capacity; // 扩容大小(G)
    private String startDate;
    private String endDate;
    private String expiration; // 剩余天数

    /**
     * The purchase time as a number; 0 when it is missing or not a number.
     */
    public long getCreateTimeLong() {
        try {
            // parseLong(null) also throws NumberFormatException, so a missing time gives 0 as
            // well.
            return Long.parseLong(createTime);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getCapacity() {
        return capacity;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getExpiration() {
        return expiration;
    }
}
