package com.renvalor.util;

import javax.servlet.http.HttpServletRequest;

/**
 * The apps a request can be for; this web application serves the cloud app.
 */
public enum App {
	CLOUD;

	public static App getApp(HttpServletRequest request) {
		return CLOUD;
	}
}
