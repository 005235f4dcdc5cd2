package io.cyrizo.analyzer;

import io.cyrizo.entity.CyriZo;
import io.cyrizo.entity.LogStatement;
import io.cyrizo.entity.TableViewLogAnalytics;
import io.cyrizo.entity.TimeGapLogLine;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;

public class TimeGapAnalyzer {

	/** A TimeGapLogLine for each two consecutive statements at least that many seconds apart. */
	public static void findGaps(CyriZo cyriZo, long minGapInSeconds) {
		TableViewLogAnalytics analytics = cyriZo.getTableViewLogAnalytics();
		List<LogStatement> statements = analytics.getStatements();
		for (int i = 1; i < statements.size(); i++) {
			long gap = Duration.between(statements.get(i - 1).getTime(), statements.get(i).getTime()).getSeconds();
			if (gap >= minGapInSeconds) {
				analytics.getTimeGapLog().add(new TimeGapLogLine(gap, statements.get(i - 1), statements.get(i)));
			}
		}
	}

	/** Counts the statements per interval of that many minutes within the hour, keyed by the interval's start. */
	public static void computeStatementCountByTime(CyriZo cyriZo, int intervalInMinutes) {
		TableViewLogAnalytics analytics = cyriZo.getTableViewLogAnalytics();
		for (LogStatement statement : analytics.getStatements()) {
			LocalDateTime t = statement.getTime();
			LocalDateTime start = t.withSecond(0).withNano(0).withMinute(t.getMinute() / intervalInMinutes * intervalInMinutes);
			analytics.getStatementCountByTime().merge(start.toString(), 1, Integer::sum);
		}
	}
}
