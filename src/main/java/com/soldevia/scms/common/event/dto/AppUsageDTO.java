/*
 * Plain mutable holder that pairs an app's last-played timestamp with an ExecutionErrorInfo. It
 * has only getters and setters. Until a setter runs, the timestamp reads as 0 and the error reads
 * as null.
 */
package com.soldevia.scms.common.event.dto;

import com.soldevia.scms.common.protocol.response.ExecutionErrorInfo;

/**
 * DTO holding an app's last played timestamp and its execution error.
 */
public class AppUsageDTO {

    private long lastPlayedTimestamp;
    private ExecutionErrorInfo executionErrorDTO;

    public ExecutionErrorInfo getExecutionErrorDTO() {
        return executionErrorDTO;
    }

    public long getLastPlayedTimestamp() {
        return lastPlayedTimestamp;
    }

    public void setExecutionErrorDTO(ExecutionErrorInfo executionErrorDTO) {
        this.executionErrorDTO = executionErrorDTO;
    }

    public void setLastPlayedTimestamp(long lastPlayedTimestamp) {
        this.lastPlayedTimestamp = lastPlayedTimestamp;
    }
}
