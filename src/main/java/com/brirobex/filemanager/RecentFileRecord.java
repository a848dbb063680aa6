/*
 * Pairs a recent file name with its timestamp; no setters exist, and the no-argument constructor
 * leaves name null and timestamp zero.
 */
package com.brirobex.filemanager;

/**
 * 最近文件记录业务对象
 */
public class RecentFileRecord {

    private String name;
    private long timestamp;

    public RecentFileRecord() {
    }

    public RecentFileRecord(String name, long timestamp) {
        this.name = name;
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }


    public long getTimestamp() {
        return timestamp;
    }


}
