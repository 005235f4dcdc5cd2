package io.cyrizo.entity;

import java.util.List;

/**
 * One distinct error and how often it occurs.
 */
public class ErrorAnalytics {

	private final String message;
	/** Its lines, or null when the error has none. */
	private final List<String> stacktrace;
	private int count;

	public ErrorAnalytics(String message, List<String> stacktrace) {
		this.message = message;
		this.stacktrace = stacktrace;
	}

	public String getMessage() {
		return message;
	}

	public List<String> getStacktrace() {
		return stacktrace;
	}

	public int getCount() {
		return count;
	}

	public void increment() {
		count++;
	}
}
