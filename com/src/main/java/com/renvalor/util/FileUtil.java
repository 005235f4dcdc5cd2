/*
 * Reads a whole text file into lines; a read failure is logged and returns an empty list instead
 * of throwing.
 */
package com.renvalor.util;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileUtil {

	private static final Logger s_logger = LogManager.getLogger(FileUtil.class);

	/** The file's lines; none when it can't be read. */
	public static List<String> readFileContents(String path) {
		try {
			// readAllLines decodes as UTF-8, so bytes that are not valid UTF-8 also land in the
			// catch and yield an empty list.
			return Files.readAllLines(Paths.get(path));
		} catch (Exception e) {
			s_logger.error("Failed to read file " + path + " - " + ExceptionUtil.getDetails(e));
			return new ArrayList<>();
		}
	}
}
