package org.lanvavo.dingoa.stuffLocation.entity;

/**
 * Gson model of a staff-location group (location.service.example group/addGroup): its id and
 * name.
 */
public class LocationGrouplistinfo {

    /**
     * Gson fills these by field name. A key missing from the response leaves the field null.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
