/*
 * Checks sign-in input, writing the first failing reason onto a Response, and adds the remember-me
 * cookie to a response.
 */
package com.renvalor.util;

import com.renvalor.entity.Response;

import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

public class SignupUtil {

	public static final String GENERIC_ERROR = "Sorry! Something went wrong, please try again";
	public static final String REMEMBER_ME_COOKIE = "rememberMe";

	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	/**
	 * False, with the reason and status false on res, for an empty or malformed email or an
	 * empty password.
	 */
	public static boolean isSignInInputValid(String email, String password, App app, Response res) {
		String reason = null;
		if (!StringUtil.isValid(email)) {
			reason = "Please enter your email";
		} else if (!EMAIL.matcher(email.trim()).matches()) {
			reason = "Please enter a valid email";
		} else if (!StringUtil.isValid(password)) {
			reason = "Please enter your password";
		}
		// Only the first failed check is reported, in the order missing email, bad shape, missing
		// password.
		if (reason == null) {
			return true;
		}
		res.setMessage(reason);
		res.setStatus(Boolean.FALSE);
		return false;
	}

	/** Adds the remember-me cookie. */
	public static void addCookie(HttpServletResponse response, String value, int maxAgeSeconds) {
		Cookie cookie = new Cookie(REMEMBER_ME_COOKIE, value);
		// Max age is in seconds: zero makes the browser delete the cookie, and a negative value
		// keeps it only until the browser closes.
		cookie.setMaxAge(maxAgeSeconds);
		response.addCookie(cookie);
	}
}
