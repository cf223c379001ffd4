package com.drarovo.activities.calendar;

import com.alamkanak.weekview.WeekViewEvent;

import java.util.Calendar;

/**
 * WeekViewEvent that also carries the CalendarObject it shows and the ids of its entity and
 * entity object.
 */
public class CalendarEvent extends WeekViewEvent {
    private Object payload;
    private String entityId;
    private String entityObjectId;

    public CalendarEvent(long id, String name, Calendar startTime, Calendar endTime) {
        super(id, name, startTime, endTime);
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setEntityObjectId(String entityObjectId) {
        this.entityObjectId = entityObjectId;
    }
}
