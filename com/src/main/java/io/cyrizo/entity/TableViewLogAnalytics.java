package io.cyrizo.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The parsed statements of a log and what the parser and analyzers found in them.
 */
public class TableViewLogAnalytics {

	private final List<LogStatement> statements = new ArrayList<>();
	/** Distinct errors keyed by error type. */
	private final Map<String, List<ErrorAnalytics>> topErrorAnalytics = new LinkedHashMap<>();
	private final Map<String, Integer> duplicateMessages = new LinkedHashMap<>();
	private final List<TimeGapLogLine> timeGapLog = new ArrayList<>();
	/** Statement counts keyed by the start of their interval. */
	private final Map<String, Integer> statementCountByTime = new TreeMap<>();

	public List<LogStatement> getStatements() {
		return statements;
	}

	public Map<String, List<ErrorAnalytics>> getTopErrorAnalytics() {
		return topErrorAnalytics;
	}

	public Map<String, Integer> getDuplicateMessages() {
		return duplicateMessages;
	}

	public List<TimeGapLogLine> getTimeGapLog() {
		return timeGapLog;
	}

	public Map<String, Integer> getStatementCountByTime() {
		return statementCountByTime;
	}
}
