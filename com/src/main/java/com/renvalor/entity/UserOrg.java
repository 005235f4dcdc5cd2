package com.renvalor.entity;

/**
 * A user's membership of a team (org).
 */
public class UserOrg {

	private int userId;
	private String email;

	public UserOrg(int userId, String email) {
		this.userId = userId;
		this.email = email;
	}

	public int getUserId() {
		return userId;
	}

	/** The member's email, from the user table. */
	public String getEmail() {
		return email;
	}
}
