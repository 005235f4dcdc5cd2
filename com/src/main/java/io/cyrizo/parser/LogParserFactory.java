package io.cyrizo.parser;

import io.cyrizo.entity.CyriZo;

import java.util.List;

public class LogParserFactory {

	/**
	 * The table-view parser for the log's layout, filling cyriZo; a log in which no line has a
	 * known layout is refused.
	 */
	public static ILogParser find(List<String> rawLog, CyriZo cyriZo) {
		for (String line : rawLog) {
			if (Log4jLogParser.STATEMENT.matcher(line).matches()) {
				return new Log4jLogParser(cyriZo);
			}
		}
		throw new IllegalArgumentException("No parser knows the layout of this log");
	}
}
