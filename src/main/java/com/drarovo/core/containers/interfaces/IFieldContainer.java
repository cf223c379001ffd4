/*
 * The minimal contract for any container that exposes a list of fields.
 */
package com.drarovo.core.containers.interfaces;

import java.util.List;

public interface IFieldContainer<T> {

	List<T> getFields();
}
