/*
 * Counts each statement's message in a LinkedHashMap, so results keep first-seen order, then puts
 * the messages seen more than once into duplicateMessages; for example, messages a, b, a give a=2.
 */
package io.cyrizo.analyzer;

import io.cyrizo.entity.CyriZo;
import io.cyrizo.entity.LogStatement;

import java.util.LinkedHashMap;
import java.util.Map;

public class DuplicateMsgAnalyzer {

	/** Each message that occurs more than once, with its count. */
	public static void findDuplicateMsgs(CyriZo cyriZo) {
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (LogStatement statement : cyriZo.getTableViewLogAnalytics().getStatements()) {
			counts.merge(statement.getMessage(), 1, Integer::sum);
		}
		counts.forEach((message, count) -> {
			if (count > 1) {
				cyriZo.getTableViewLogAnalytics().getDuplicateMessages().put(message, count);
			}
		});
	}
}
