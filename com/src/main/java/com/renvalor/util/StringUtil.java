package com.renvalor.util;

public class StringUtil {

	/** True when the text is neither null nor blank. */
	public static boolean isValid(String text) {
		return text != null && !text.trim().isEmpty();
	}
}
