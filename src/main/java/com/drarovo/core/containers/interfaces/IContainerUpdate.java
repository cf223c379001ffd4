/*
 * Describes one container update: its target keys, its payload, and its kind.
 */
package com.drarovo.core.containers.interfaces;

public interface IContainerUpdate<T> {

	public String getContainerKey();

	public String getFieldKey();

	public T getData();

	public UpdateType getUpdateType();
}
