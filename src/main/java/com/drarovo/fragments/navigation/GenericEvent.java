/*
 * Event object that carries one mutable string, read and replaced through getMessage and
 * setMessage.
 */
package com.drarovo.fragments.navigation;

public class GenericEvent {

	private String genericMessage;

	public GenericEvent(String message){
		this.genericMessage = message;
	}

	public String getMessage() {
		return genericMessage;
	}

	public void setMessage(String message) {
		this.genericMessage = message;
	}
}
