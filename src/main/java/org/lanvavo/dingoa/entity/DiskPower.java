package org.lanvavo.dingoa.entity;

/**
 * Gson model of the user's power over a cloud disk and its space (request 490): the power, the
 * capacity and the used bytes, and the days left (expiration) until endDate.
 */
public class DiskPower {

    private String power; // 权限
    /**
     * Missing fields leave 0, so a share of used over capacity needs a zero check on capacity.
     */
    private long capacity; // 总容量
    private long used; // 已用
    /**
     * Days left as text, counted up to endDate.
     */
    private String expiration; // 剩余天数
    private String endDate;

    public String getPower() {
        return power;
    }

    public long getCapacity() {
        return capacity;
    }

    public long getUsed() {
        return used;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getEndDate() {
        return endDate;
    }

    @Override
    public String toString() {
        return "DiskPower [power=" + power + ", capacity=" + capacity + ", used=" + used + "]";
    }
}
