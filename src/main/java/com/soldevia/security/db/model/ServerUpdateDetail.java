/*
 * Mutable holder for one server update, filled and read through plain setters and getters that
 * apply no checks.
 */
package com.soldevia.security.db.model;

/**
 * A server update waiting to be applied: its type (label), data (description), order (rank),
 * status (priority) and when it arrived.
 */
public class ServerUpdateDetail {

    /**
     * Each field starts at its Java default, 0 or null, until its setter runs.
     */
    private long id;
    private String label;
    private String description;
    /**
     * rank and priority are separate ints with no range enforced here.
     */
    private int rank;
    private int priority;
    private long startTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
