package io.cyrizo.parser;

import io.cyrizo.entity.CyriZo;
import io.cyrizo.entity.ErrorAnalytics;
import io.cyrizo.entity.LogStatement;
import io.cyrizo.entity.TableViewLogAnalytics;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the usual log4j and logback layout, "2025-01-27 10:00:00,123 ERROR [thread] logger -
 * message", thread and logger optional. A line that starts with a timestamp begins a statement;
 * a line without one belongs to the statement before it.
 */
public class Log4jLogParser implements ILogParser {

	static final Pattern STATEMENT = Pattern.compile(
			"(\\d{4}-\\d{2}-\\d{2}) (\\d{2}:\\d{2}:\\d{2})[,.](\\d{3})\\s+(TRACE|DEBUG|INFO|WARN|ERROR|FATAL)\\s+(?:\\[[^\\]]*\\]\\s+)?(?:\\S+\\s+-\\s+)?(.*)");
	private static final Pattern EXCEPTION_CLASS = Pattern.compile("\\s*([\\w$]+(?:\\.[\\w$]+)+)(?::.*)?");

	private final CyriZo cyriZo;

	public Log4jLogParser(CyriZo cyriZo) {
		this.cyriZo = cyriZo;
	}

	@Override
	public void parse(List<String> rawLog) {
		TableViewLogAnalytics analytics = cyriZo.getTableViewLogAnalytics();
		LogStatement statement = null;
		for (String line : rawLog) {
			Matcher m = STATEMENT.matcher(line);
			if (m.matches()) {
				LocalDateTime time = LocalDateTime.parse(m.group(1) + "T" + m.group(2) + "." + m.group(3));
				statement = new LogStatement(time, m.group(4), m.group(5), line);
				analytics.getStatements().add(statement);
			} else if (statement != null) {
				statement.getLines().add(line);
			}
		}
		for (LogStatement s : analytics.getStatements()) {
			if ("ERROR".equals(s.getLevel())) {
				addError(analytics, s);
			}
		}
	}

	/**
	 * Groups the error by its type: the exception class of its stack trace, else its message.
	 */
	private static void addError(TableViewLogAnalytics analytics, LogStatement s) {
		List<String> stacktrace = s.getStacktrace().isEmpty() ? null : new ArrayList<>(s.getStacktrace());
		String type = s.getMessage();
		Matcher m = stacktrace == null ? null : EXCEPTION_CLASS.matcher(stacktrace.get(0));
		if (m != null && m.matches()) {
			type = m.group(1);
		}
		List<ErrorAnalytics> errors = analytics.getTopErrorAnalytics().computeIfAbsent(type, k -> new ArrayList<>());
		ErrorAnalytics error = null;
		for (ErrorAnalytics e : errors) {
			if (e.getMessage().equals(s.getMessage()) && Objects.equals(e.getStacktrace(), stacktrace)) {
				error = e;
			}
		}
		if (error == null) {
			error = new ErrorAnalytics(s.getMessage(), stacktrace);
			errors.add(error);
		}
		error.increment();
	}
}
