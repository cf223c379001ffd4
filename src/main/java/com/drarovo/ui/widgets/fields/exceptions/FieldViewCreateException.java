/*
 * Checked exception that reports a failure to build a field view.
 */
package com.drarovo.ui.widgets.fields.exceptions;

public class FieldViewCreateException extends Exception{

    public FieldViewCreateException(String message) {
        super(message);
    }
}
