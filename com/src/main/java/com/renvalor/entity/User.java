/*
 * Holds one users row as UserDAO builds it, with no setters, so it stays as it was made; it is
 * also the object that SignupInitManager.loginInit keeps in the session.
 */
package com.renvalor.entity;

public class User {

	private int userId;
	private String email;
	private String name;
	private String password;
	private boolean verified;

	public User(int userId, String email, String name, String password, boolean verified) {
		this.userId = userId;
		this.email = email;
		this.name = name;
		this.password = password;
		this.verified = verified;
	}

	public int getUserId() {
		return userId;
	}

	public String getEmail() {
		return email;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public boolean isVerified() {
		return verified;
	}
}
