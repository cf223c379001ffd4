/*
 * Serializable wrapper around a single response cookie string.
 */
package com.drarovo.data.model;

import java.io.Serializable;

public class SsoResponse implements Serializable {
	private String responseCookie;

	public SsoResponse() {

	}

	public String getResponseCookie() {
		return responseCookie;
	}

	public void setResponseCookie(String responseCookie) {
		this.responseCookie = responseCookie;
	}

	/**
	 * Wraps the cookie in single quotes, so a null cookie prints as 'null'.
	 */
	@Override
	public String toString() {
		return "SsoResponse{" +
				"responseCookie='" + responseCookie + '\'' +
				'}';
	}
}
