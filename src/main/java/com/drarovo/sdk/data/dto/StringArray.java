package com.drarovo.sdk.data.dto;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Type representing a array of Strings.
 */
public class StringArray extends ArrayList<String> {
    public StringArray() {
    }

    /**
     * Copies the elements of the given collection; a null collection throws NullPointerException.
     */
    public StringArray(Collection<? extends String> collection) {
        super(collection);
    }
}
