/*
 * Holds one gap found by TimeGapAnalyzer.findGaps and never changes once built; the gap is whole
 * seconds from Duration.getSeconds, so 2.9 seconds is stored as 2.
 */
package io.cyrizo.entity;

/**
 * Two consecutive statements and the seconds between them.
 */
public class TimeGapLogLine {

	private final long gapTimeInSeconds;
	private final LogStatement prevLine;
	private final LogStatement currentLine;

	public TimeGapLogLine(long gapTimeInSeconds, LogStatement prevLine, LogStatement currentLine) {
		this.gapTimeInSeconds = gapTimeInSeconds;
		this.prevLine = prevLine;
		this.currentLine = currentLine;
	}

	public long getGapTimeInSeconds() {
		return gapTimeInSeconds;
	}

	public LogStatement getPrevLine() {
		return prevLine;
	}

	public LogStatement getCurrentLine() {
		return currentLine;
	}
}
