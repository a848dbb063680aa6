// Stands in for the RongCloud IM SDK (not served): a discussion (ad-hoc group) with its id and
// name, as kept in the SDK's discussion cache.
package io.rong.imlib.model;

public class Discussion {
    private String id;
    private String name;

    public Discussion(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
