/*
 * Serializable list whose entries are property lists.
 */
package com.drarovo.data.model;

import java.io.Serializable;
import java.util.ArrayList;

public class EmailData extends ArrayList<PropertyList> implements Serializable {
    private static final long serialVersionUID = 1L;

}
