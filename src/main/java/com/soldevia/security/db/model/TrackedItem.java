package com.soldevia.security.db.model;

/**
 * A single value the SDK stores, under its type (for example the retailer key).
 */
public class TrackedItem {

    private final String name;
    private final String type;

    public TrackedItem(String name, String type) {
        this.name = name;
        this.type = type;
    }

    /** The stored value. */
    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
