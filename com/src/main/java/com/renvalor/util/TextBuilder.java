package com.renvalor.util;

import java.util.Map;

public class TextBuilder {

	/** Replaces each @{key} of the template with the map's value for that key. */
	public static String buildText(String template, Map<String, Object> values) {
		String text = template;
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			text = text.replace("@{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
		}
		return text;
	}
}
