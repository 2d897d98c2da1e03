package com.soldevia.security.db.model;

/**
 * One step of an exchange with the SCMS server as the audit log keeps it: what happened, the two
 * device identifiers sent and the server it was sent to.
 */
public class AuditLogEntry {

    private final String message;
    private final String firstId;
    private final String secondId;
    private final String serverUrl;

    public AuditLogEntry(String message, String firstId, String secondId, String serverUrl) {
        this.message = message;
        this.firstId = firstId;
        this.secondId = secondId;
        this.serverUrl = serverUrl;
    }

    public String getMessage() {
        return message;
    }

    public String getFirstId() {
        return firstId;
    }

    public String getSecondId() {
        return secondId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    @Override
    public String toString() {
        return message + " [" + firstId + ", " + secondId + "] " + serverUrl;
    }
}
