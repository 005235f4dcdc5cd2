package com.renvalor.util;

import javax.servlet.http.HttpServletRequest;

public class SecurityUtil {

	/**
	 * Tight security is one server setting, the system property yc.tightSecure, off by default.
	 */
	public static boolean isTightSecure(HttpServletRequest request) {
		return Boolean.getBoolean("yc.tightSecure");
	}
}
