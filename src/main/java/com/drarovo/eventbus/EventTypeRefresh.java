/*
 * Serializable event with no fields; createEventType simply returns a new instance.
 */
package com.drarovo.eventbus;

import java.io.Serializable;

public class EventTypeRefresh implements Serializable {


    public static EventTypeRefresh createEventType() {
        return new EventTypeRefresh();
    }
}
