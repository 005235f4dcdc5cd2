package io.cyrizo.parser;

import io.cyrizo.entity.CyriZo;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the CyriZo's text view: the log's lines as they are.
 */
public class TextViewParser implements ILogParser {

	private final CyriZo cyriZo;

	public TextViewParser(CyriZo cyriZo) {
		this.cyriZo = cyriZo;
	}

	@Override
	public void parse(List<String> rawLog) {
		cyriZo.setTextView(new ArrayList<>(rawLog));
	}
}
