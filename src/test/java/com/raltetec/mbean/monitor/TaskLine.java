/*
 * Captures what one task logs during start().
 */
package com.raltetec.mbean.monitor;

import java.io.StringWriter;
import java.util.function.Function;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;

/**
 * Hands a task a Logger of its own, as a caller does, starts it once and returns what it wrote.
 */
final class TaskLine {

	static String of(Function<Logger, MonitorTask> task) {
		StringWriter out = new StringWriter();
		Logger log = Logger.getLogger("test.monitor");
		// Every call uses the same logger name, so earlier appenders are removed and additivity is
		// turned off, which leaves the writer as the only destination; the layout %m adds no
		// newline.
		log.removeAllAppenders();
		log.setAdditivity(false);
		log.addAppender(new WriterAppender(new PatternLayout("%m"), out));
		task.apply(log).start();
		return out.toString();
	}

}
