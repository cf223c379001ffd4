package com.drarovo.data.model;

import java.io.Serializable;

/**
 * One "name : value" line of an email report; only checked lines are sent.
 */
public class Property implements Serializable {

    public String property;

    public String value;

    public boolean isChecked;

    public Property(String property, String value) {
        this.property = property;
        this.value = value;
    }
}
