/*
 * Carries an id and an activity label. activity defaults to an empty string, while id stays null
 * unless it is given.
 */
package org.lanvavo.dingoa.ding_cloud_disk.entity;

public class EventBusBean {

    public String id;
    public String activity = "";

    public EventBusBean() {
    }

    public EventBusBean(String id) {
        this.id = id;
    }

    public EventBusBean(String id, String activity) {
        this.id = id;
        this.activity = activity;
    }

}
