/*
 * Event object that carries one mutable header string, read and replaced through getMessage and
 * setMessage.
 */
package com.drarovo.fragments.navigation;

public class HeaderEvent {

	private String headerMessage;

	public HeaderEvent(String headerMessage){
		this.headerMessage = headerMessage;
	}

	public String getMessage() {
		return headerMessage;
	}

	public void setMessage(String headerMessage) {
		this.headerMessage = headerMessage;
	}
}
