/*
 * Plain mutable holder for one stored record: an id, a name, a count, a label, a status, and a
 * start and end time. Each value is read and written through its own getter and setter, with no
 * checks and no conversion.
 */
package com.soldevia.security.db.model;

/**
 * A stored security event: its type name, priority, JSON data, upload status and times.
 */
public class TaskRecord {

    /**
     * Stays zero until setId is called, because nothing in this class assigns it.
     */
    private long id;
    private String name;
    private int count;
    private String label;
    private int status;
    /**
     * Both times are kept as plain longs, so this class fixes neither their unit nor any order
     * between start and end.
     */
    private long startTime;
    private long endTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
