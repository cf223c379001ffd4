package com.drarovo.core.common;

/**
 * Told when the value held by a container changes.
 */
public interface IValueChangedListener<T> {

    void onValueChanged(T value);
}
