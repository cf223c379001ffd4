/*
 * Wraps a list of CalendarObject entries that stays null until set and is stored and returned by
 * reference.
 */
package com.drarovo.sdk.data.dto;

import java.util.ArrayList;

public class CalendarObjects {
    private ArrayList<CalendarObject> objects;

    public ArrayList<CalendarObject> getObjects() {
        return objects;
    }

    public void setObjects(ArrayList<CalendarObject> objects) {
        this.objects = objects;
    }
}
