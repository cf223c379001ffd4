/*
 * Serializable carrier for an event: an int type code plus an optional path, name, description and
 * entity reference. All fields are public and each constructor fills a different subset, so unset
 * fields stay null.
 */
package com.drarovo.eventbus;

import java.io.Serializable;

public class EventType implements Serializable {


    public static final int DOCUMENT_UPLOAD_EVENT = 1;
    public static final int REFRESH_ACTIONS_MENU_EVENT = 2;
    public static final int OPEN_SSO_ACTIONS_MENU_EVENT = 17;

    /**
     * Holds one of the codes above, such as 17 for the SSO actions menu. The no-argument
     * constructor leaves it 0, which matches none of them.
     */
    public int type;
    public String path;
    public String name;
    public String description;
    public String entityType;
    public Integer entityId;



    public EventType() {
    }

    public EventType(int type) {
        this.type = type;
    }

    public EventType(int type, String path) {
        this.type = type;
        this.path = path;
    }

    public EventType(int type, String name, String path, String description) {
        this.type = type;
        this.name = name;
        this.path = path;
        this.description = description;
    }

    public EventType(int type, String name, String path, String description, String entityType, Integer entityId) {
        this.type = type;
        this.name = name;
        this.path = path;
        this.description = description;
        this.entityType = entityType;
        this.entityId = entityId;
    }
}
