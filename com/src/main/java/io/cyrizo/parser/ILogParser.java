package io.cyrizo.parser;

import java.util.List;

public interface ILogParser {

	/** Parses the raw log lines into the CyriZo that the parser was made for. */
	void parse(List<String> rawLog);
}
