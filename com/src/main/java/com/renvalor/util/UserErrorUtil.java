/*
 * Stores a message on the request only, so it lasts for this request and is gone after a redirect.
 */
package com.renvalor.util;

import javax.servlet.http.HttpServletRequest;

public class UserErrorUtil {

	/** Request attribute that error.jsp shows. */
	public static final String ERROR_MSG = "errorMsg";

	public static void setErrorMsgInRequest(String message, HttpServletRequest request) {
		request.setAttribute(ERROR_MSG, message);
	}
}
