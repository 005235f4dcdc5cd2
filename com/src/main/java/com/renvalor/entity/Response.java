package com.renvalor.entity;

/**
 * The JSON answer of a servlet, written by Gson.
 */
public class Response {

	private Boolean status;
	private String message;
	private String redirectTo;

	public void setStatus(Boolean status) {
		this.status = status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setRedirectTo(String redirectTo) {
		this.redirectTo = redirectTo;
	}
}
