package io.cyrizo.entity;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * One log statement: the line that starts with its timestamp and the lines (a stack trace) that
 * follow it.
 */
public class LogStatement {

	private final LocalDateTime time;
	private final String level;
	private final String message;
	private final List<String> lines = new ArrayList<>();

	public LogStatement(LocalDateTime time, String level, String message, String line) {
		this.time = time;
		this.level = level;
		this.message = message;
		this.lines.add(line);
	}

	public LocalDateTime getTime() {
		return time;
	}

	public String getLevel() {
		return level;
	}

	public String getMessage() {
		return message;
	}

	public List<String> getLines() {
		return lines;
	}

	/** The lines after the first. */
	public List<String> getStacktrace() {
		return lines.subList(1, lines.size());
	}

	@Override
	public String toString() {
		return String.join("\n", lines);
	}
}
