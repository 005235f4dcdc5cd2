/*
 * Coordinates log analysis: analyze runs the table-view parser chosen by LogParserFactory and, for
 * TEXT_VIEW, a TextViewParser, both filling the same CyriZo. postAnalysis then runs the gap,
 * statement-count and duplicate analyzers over that CyriZo, so it must come after analyze.
 * writeErrorAnalyticsToHtml turns the resulting error, duplicate and gap data into one HTML
 * report. Each stage logs its own failures instead of throwing, so later stages may receive a
 * partly filled CyriZo.
 */
package io.cyrizo;

import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.FileUtil;

import io.cyrizo.analyzer.DuplicateMsgAnalyzer;
import io.cyrizo.analyzer.TimeGapAnalyzer;
import io.cyrizo.entity.ErrorAnalytics;
import io.cyrizo.entity.CyriZo;
import io.cyrizo.entity.CyriZoView;
import io.cyrizo.entity.TimeGapLogLine;
import io.cyrizo.parser.ILogParser;
import io.cyrizo.parser.LogParserFactory;
import io.cyrizo.parser.TextViewParser;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CyriZoOrchestrator {

	private static final Logger s_logger = LogManager.getLogger(CyriZoOrchestrator.class);


	/**
	 * Always builds the table view first; the text view is added only for TEXT_VIEW. The CyriZo
	 * is returned even when parsing failed.
	 */
	public static CyriZo analyze(List<String> rawLog, CyriZoView cyriZoView) {
		CyriZo cyriZo = new CyriZo();

		try {
			generateTableView(rawLog, cyriZo);
			if (cyriZoView == CyriZoView.TEXT_VIEW) {
				generateTextView(rawLog, cyriZo);
			}
		} catch (Exception e) {
			s_logger.error("Failed to analyze log file: "+ ExceptionUtil.getDetails(e));
		}
		return cyriZo;
	}

	/**
	 * The three analyzers share one try, so a failure in one skips the ones after it. The
	 * arguments 1L and 10 are passed through unchanged.
	 */
	public static void postAnalysis(CyriZo cyriZo) {
		try {
			TimeGapAnalyzer.findGaps(cyriZo, 1L);
			TimeGapAnalyzer.computeStatementCountByTime(cyriZo, 10);
			DuplicateMsgAnalyzer.findDuplicateMsgs(cyriZo);
		} catch (Exception e) {
			s_logger.error("Failed to do postAnalysis(): "+ExceptionUtil.getDetails(e));
		}
	}

	/**
	 * The parser is chosen from the log content and the CyriZo it will fill; its result lands in
	 * that CyriZo, not in a return value. The elapsed time is logged in finally, so it is logged
	 * even when parsing fails.
	 */
	public static void generateTableView(List<String> rawLog, CyriZo cyriZo) {
		long startTime = System.currentTimeMillis();
		try {
			ILogParser tableViewParser = LogParserFactory.find(rawLog, cyriZo);
			s_logger.info(tableViewParser + " is used for app log parsing!");
			tableViewParser.parse(rawLog);
		}catch (Exception e) {
			s_logger.error("Failed in generateTableView(): "+ExceptionUtil.getDetails(e));
		} finally {
			s_logger.info("generateTableView took (ms): "+(System.currentTimeMillis() - startTime));
		}
	}

	/**
	 * Same pattern as generateTableView, but always with a TextViewParser.
	 */
	private static void generateTextView(List<String> rawLog, CyriZo cyriZo) {
		long startTime = System.currentTimeMillis();
		try {
			ILogParser textViewParser = new TextViewParser(cyriZo);
			textViewParser.parse(rawLog);
		}catch (Exception e) {
			s_logger.error("Failed in generateTextView(): "+ExceptionUtil.getDetails(e));
		} finally {
			s_logger.info("generateTextView took (ms): "+(System.currentTimeMillis() - startTime));
		}
	}

	/**
	 * Runs the table-view pipeline on the log file named by the first argument and writes the HTML
	 * report from the table-view analytics to the path named by the second.
	 */
	public static void main(String[] args) {
		List<String> rawLog 		= FileUtil.readFileContents(args[0]);
		CyriZo cyriZo			= CyriZoOrchestrator.analyze(rawLog, CyriZoView.TABLE_VIEW);
		CyriZoOrchestrator.postAnalysis(cyriZo);
		Map<String, List<ErrorAnalytics>> errorAnalytics = cyriZo.getTableViewLogAnalytics().getTopErrorAnalytics();

		writeErrorAnalyticsToHtml(errorAnalytics, cyriZo.getTableViewLogAnalytics().getDuplicateMessages(), cyriZo.getTableViewLogAnalytics().getTimeGapLog(), args[1]);
	}


	/**
	 * Only IOException is caught and printed; other exceptions, such as one from a null argument,
	 * reach the caller. The time-gap list is sorted in place, so the caller's list order changes.
	 */
	public static void writeErrorAnalyticsToHtml(Map<String, List<ErrorAnalytics>> errorAnalytics, Map<String, Integer> duplicateMessages, List<TimeGapLogLine> timeGapLogLines, String filePath) {
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(filePath))) {
			// Step 1: Flatten errorAnalytics Map and Find Top 20 errors by occurrence count
			List<Map.Entry<String, ErrorAnalytics>> flattenedList = new ArrayList<>();
			for (Map.Entry<String, List<ErrorAnalytics>> entry : errorAnalytics.entrySet()) {
				for (ErrorAnalytics error : entry.getValue()) {
					// Each entry pairs the error-type key with one ErrorAnalytics so errors of all
					// types can be ranked together.
					flattenedList.add(new AbstractMap.SimpleEntry<>(entry.getKey(), error));
				}
			}

			// Highest count first; the top 20 is a subList view, and Math.min keeps it in range,
			// so with 5 errors all 5 are kept.
			flattenedList.sort((e1, e2) -> Integer.compare(e2.getValue().getCount(), e1.getValue().getCount()));
			List<Map.Entry<String, ErrorAnalytics>> topErrors = flattenedList.subList(0, Math.min(20, flattenedList.size()));

			// Step 2: Sort the Duplicate Messages by count
			List<Map.Entry<String, Integer>> sortedDuplicateMessages = new ArrayList<>(duplicateMessages.entrySet());
			// Highest count first; with fewer than 20 messages every message is shown.
			sortedDuplicateMessages.sort((e1, e2) -> Integer.compare(e2.getValue(), e1.getValue()));
			List<Map.Entry<String, Integer>> topDuplicateMessages = sortedDuplicateMessages.subList(0, Math.min(20, sortedDuplicateMessages.size()));

			// Step 3: Sort Time Gap Log Lines by duration
			timeGapLogLines.sort(Comparator.comparingLong(TimeGapLogLine::getGapTimeInSeconds).reversed());

			// Step 4: Write HTML output
			writer.write("<!DOCTYPE html>");
			writer.write("<html>");
			writer.write("<head>");
			writer.write("<title>Error Analytics</title>");
			writer.write("<style>");
			writer.write("table { width: 100%; border-collapse: collapse; }");
			writer.write("th, td { border: 1px solid black; padding: 8px; text-align: left; }");
			writer.write("th { background-color: #f2f2f2; }");
			writer.write("</style>");
			writer.write("</head>");
			writer.write("<body>");

			// Errors Section
			writer.write("<h1>Error Analytics</h1>");
			writer.write("<h2>Top 20 Errors</h2>");
			writer.write("<table>");
			writer.write("<tr><th>Error Type</th><th>Occurrence Count</th><th>Stacktrace</th></tr>");

			for (Map.Entry<String, ErrorAnalytics> entry : topErrors) {
				String errorType = entry.getKey();
				ErrorAnalytics error = entry.getValue();

				writer.write("<tr>");
				writer.write("<td>" + escapeHtml(errorType) + "</td>");
				writer.write("<td>" + error.getCount() + "</td>");
				writer.write("<td>");

				// A null stacktrace gets a placeholder instead of an empty cell; each stacktrace
				// line is escaped and ends with a line break.
				if (error.getStacktrace() != null) {
					for (String line : error.getStacktrace()) {
						writer.write(escapeHtml(line) + "<br>");
					}
				} else {
					writer.write("No stacktrace available");
				}

				writer.write("</td>");
				writer.write("</tr>");
			}

			writer.write("</table>");

			// Duplicate Messages Section
			writer.write("<h2>Top 20 Duplicate Messages</h2>");
			writer.write("<table>");
			writer.write("<tr><th>Message</th><th>Count</th></tr>");

			for (Map.Entry<String, Integer> entry : topDuplicateMessages) {
				writer.write("<tr>");
				writer.write("<td>" + escapeHtml(entry.getKey()) + "</td>");
				writer.write("<td>" + entry.getValue() + "</td>");
				writer.write("</tr>");
			}

			writer.write("</table>");

			// Time Gap Log Lines Section
			writer.write("<h2>Time Gap Log Lines</h2>");
			writer.write("<table>");
			writer.write("<tr><th>Gap in Seconds</th><th>Log Lines</th></tr>");

			for (TimeGapLogLine timeGapLogLine : timeGapLogLines) {
				writer.write("<tr>");
				writer.write("<td>" + timeGapLogLine.getGapTimeInSeconds() + "</td>");

				// Both lines of a gap share one cell, separated by a break; a missing line shows
				// N/A.
				writer.write("<td>" + (timeGapLogLine.getPrevLine() != null ? escapeHtml(timeGapLogLine.getPrevLine().toString()) : "N/A") + "<br/>");
				writer.write((timeGapLogLine.getCurrentLine() != null ? escapeHtml(timeGapLogLine.getCurrentLine().toString()) : "N/A") + "</td>");

				writer.write("</tr>");
			}

			writer.write("</table>");

			writer.write("</body>");
			writer.write("</html>");

		} catch (IOException e) {
			System.err.println("Failed to write error analytics to HTML file: " + e.getMessage());
		}
	}

	// Escapes log text so it is shown as text instead of being interpreted as HTML markup
	private static String escapeHtml(String text) {
		// Null passes through, and string concatenation then writes 'null' into the cell.
		if (text == null) {
			return null;
		}
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped again; 'a<b&c' becomes 'a&lt;b&amp;c'.
		return text.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "&#39;");
	}
}
