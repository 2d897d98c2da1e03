package com.soldevia.scms.common.event.enums;

/**
 * The security events the SDK records and sends to the SCMS server, each with the priority it is
 * stored with.
 */
public enum EventType {
    AppUsage(1);

    private final int priority;

    EventType(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}
