/*
 * Strategy that judges one value of type T; the validators package implements it per value kind.
 */
package com.drarovo.ui.widgets.fields.interfaces;

public interface IFieldValidator<T> {

  public boolean isValid(T object);
}
