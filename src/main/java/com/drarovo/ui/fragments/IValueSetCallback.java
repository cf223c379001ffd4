/*
 * Single-method callback that receives one value of type T.
 */
package com.drarovo.ui.fragments;

public interface IValueSetCallback<T> {
    void setValue(T object);
}
