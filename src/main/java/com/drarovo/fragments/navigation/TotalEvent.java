/*
 * Event object that carries one mutable total string, read and replaced through getMessage and
 * setMessage.
 */
package com.drarovo.fragments.navigation;

public class TotalEvent {

	private String totalMessage;

	public TotalEvent(String totalMessage){
		this.totalMessage = totalMessage;
	}

	public String getMessage() {
		return totalMessage;
	}

	public void setMessage(String totalMessage) {
		this.totalMessage = totalMessage;
	}
}
