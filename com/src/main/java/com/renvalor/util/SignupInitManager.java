package com.renvalor.util;

import com.renvalor.entity.User;

import javax.servlet.http.HttpServletRequest;

public class SignupInitManager {

	/** Session attribute that holds the signed-in user. */
	public static final String USER = "user";

	/** Starts the signed-in session. */
	public static void loginInit(User user, HttpServletRequest request) {
		request.getSession().setAttribute(USER, user);
	}
}
