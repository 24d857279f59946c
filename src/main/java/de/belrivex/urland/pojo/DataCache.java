/*
 * A string id paired with a nullable Long stamp. No logic is attached to either value.
 */
package de.belrivex.urland.pojo;

public class DataCache {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getStamped() {
        return stamped;
    }

    public void setStamped(Long stamped) {
        this.stamped = stamped;
    }

    private Long stamped;
}
