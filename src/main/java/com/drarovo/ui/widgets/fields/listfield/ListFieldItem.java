/*
 * An item that supplies the name it is shown under in a list field.
 */
package com.drarovo.ui.widgets.fields.listfield;

public interface ListFieldItem {
  String getName();
}
