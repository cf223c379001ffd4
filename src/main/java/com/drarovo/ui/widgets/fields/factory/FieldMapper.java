/*
 * Turns a simple field class name into a Class in the widget fields package by reflection.
 */
package com.drarovo.ui.widgets.fields.factory;

class FieldMapper {
    private static final String FIELDS_PACKAGE = "com.drarovo.ui.widgets.fields.";

    public static Class getClass(String className) throws ClassNotFoundException {
        // For example, "YesNoField" loads com.drarovo.ui.widgets.fields.YesNoField; an unknown
        // name throws ClassNotFoundException.
        return Class.forName(FIELDS_PACKAGE + className);
    }
}
