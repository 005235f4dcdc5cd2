/*
 * Runs CyriZoOrchestrator over small log4j-style logs. The first test calls analyze, then
 * postAnalysis for the table analytics, then writeErrorAnalyticsToHtml, which renders top errors,
 * duplicate messages and time gaps to a file. Other tests check the parser factory and the
 * grouping and gap rules directly.
 */
package io.cyrizo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.cyrizo.analyzer.TimeGapAnalyzer;
import io.cyrizo.entity.CyriZo;
import io.cyrizo.entity.CyriZoView;
import io.cyrizo.entity.ErrorAnalytics;
import io.cyrizo.entity.TableViewLogAnalytics;
import io.cyrizo.parser.Log4jLogParser;
import io.cyrizo.parser.LogParserFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CyriZoOrchestratorTest {

	/**
	 * Six lines open statements, one of them with a dot before the milliseconds and one with no
	 * thread or logger. The exception and tab-indented lines attach to the statement before them.
	 */
	private static final List<String> LOG = List.of(
			"2025-01-27 10:00:00,123 INFO  [main] com.app.Start - Starting",
			"2025-01-27 10:00:00,500 ERROR [main] com.app.Db - Query failed",
			"java.sql.SQLException: timeout",
			"\tat com.app.Db.run(Db.java:10)",
			"2025-01-27 10:00:01,000 ERROR [main] com.app.Db - Query failed",
			"java.sql.SQLException: timeout",
			"\tat com.app.Db.run(Db.java:10)",
			"2025-01-27 10:00:01.200 ERROR com.app.Cache - Cache miss storm",
			"2025-01-27 10:00:31,200 WARN  Retrying",
			"2025-01-27 10:00:31,300 ERROR [io] com.app.Io - Write failed",
			"java.io.IOException: disk full",
			"\tat com.app.Io.write(Io.java:5)");

	@Test
	void writesTheReportOfErrorsDuplicatesAndGaps(@TempDir Path dir) throws Exception {
		CyriZo cyriZo = CyriZoOrchestrator.analyze(LOG, CyriZoView.TEXT_VIEW);
		CyriZoOrchestrator.postAnalysis(cyriZo);
		TableViewLogAnalytics analytics = cyriZo.getTableViewLogAnalytics();
		Path report = dir.resolve("errors.htm");
		CyriZoOrchestrator.writeErrorAnalyticsToHtml(analytics.getTopErrorAnalytics(), analytics.getDuplicateMessages(), analytics.getTimeGapLog(), report.toString());

		// The text view keeps the raw lines, and all six statements share one minute key.
		assertEquals(LOG, cyriZo.getTextView());
		assertEquals(Map.of("2025-01-27T10:00", 6), analytics.getStatementCountByTime());
		String html = Files.readString(report);
		// Both SQLException statements share one stack trace and so count 2, with its lines joined
		// by <br>. A statement with no stack trace is keyed by its message.
		assertTrue(html.contains("<tr><td>java.sql.SQLException</td><td>2</td><td>java.sql.SQLException: timeout<br>\tat com.app.Db.run(Db.java:10)<br></td></tr>"), html);
		assertTrue(html.contains("<tr><td>java.io.IOException</td><td>1</td><td>java.io.IOException: disk full<br>"), html);
		assertTrue(html.contains("<tr><td>Cache miss storm</td><td>1</td><td>No stacktrace available</td></tr>"), html);
		assertTrue(html.contains("<tr><td>Query failed</td><td>2</td></tr></table>"), html);
		// The only gap row is the 30 seconds between the cache line and the WARN line; every other
		// step is under a second.
		assertTrue(html.contains("<tr><td>30</td><td>2025-01-27 10:00:01.200 ERROR com.app.Cache - Cache miss storm<br/>2025-01-27 10:00:31,200 WARN  Retrying</td></tr></table>"), html);
	}

	@Test
	void factoryChoosesByLayout() {
		assertTrue(LogParserFactory.find(LOG, new CyriZo()) instanceof Log4jLogParser);
		assertThrows(IllegalArgumentException.class, () -> LogParserFactory.find(List.of("Jan 27 10:00:00 host sshd: started"), new CyriZo()));
		// analyze does not pass on the factory's refusal; an unknown layout just yields no
		// statements.
		assertTrue(CyriZoOrchestrator.analyze(List.of("no layout"), CyriZoView.TABLE_VIEW).getTableViewLogAnalytics().getStatements().isEmpty());
	}

	@Test
	void errorsGroupByTypeAndGapsByThreshold() {
		CyriZo cyriZo = CyriZoOrchestrator.analyze(List.of(
				"2025-01-27 10:00:00,000 ERROR Read failed", "java.io.IOException: disk full",
				"2025-01-27 10:00:30,000 ERROR Write failed", "java.io.IOException: disk full",
				"2025-01-27 10:01:01,000 ERROR Write failed", "java.io.IOException: disk full"), CyriZoView.TABLE_VIEW);
		// One exception type with two messages gives two entries: Read failed counted once, then
		// Write failed counted twice.
		List<ErrorAnalytics> io = cyriZo.getTableViewLogAnalytics().getTopErrorAnalytics().get("java.io.IOException");
		assertEquals(2, io.size());
		assertEquals(1, io.get(0).getCount());
		assertEquals(2, io.get(1).getCount());

		// The steps are 30 and 31 seconds, and a threshold of 31 keeps only the second, so a gap
		// equal to the threshold counts.
		TimeGapAnalyzer.findGaps(cyriZo, 31);
		assertEquals(1, cyriZo.getTableViewLogAnalytics().getTimeGapLog().size());
		assertEquals(31, cyriZo.getTableViewLogAnalytics().getTimeGapLog().get(0).getGapTimeInSeconds());
	}
}
