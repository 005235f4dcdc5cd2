package io.cyrizo.entity;

import java.util.List;

/**
 * The analysis of one log: its table view and, when asked for, its text view.
 */
public class CyriZo {

	private TableViewLogAnalytics tableViewLogAnalytics = new TableViewLogAnalytics();
	private List<String> textView;

	public TableViewLogAnalytics getTableViewLogAnalytics() {
		return tableViewLogAnalytics;
	}

	public List<String> getTextView() {
		return textView;
	}

	public void setTextView(List<String> textView) {
		this.textView = textView;
	}
}
