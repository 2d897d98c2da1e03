package com.soldevia.scms.common.event.dto;

/**
 * The events sent to the SCMS server in one update, as JSON keyed by event type.
 */
public class EventUpdateDTO {

    private String eventData;

    public String getEventData() {
        return eventData;
    }

    public void setEventData(String eventData) {
        this.eventData = eventData;
    }
}
