/*
 * Base task with a do-nothing start and a logger field that subclasses assign.
 */
package com.raltetec.mbean.monitor;

import org.apache.log4j.Logger;

public class DefaultMonitorTask implements MonitorTask {
	
	protected Logger log;
	
	public void start() {}

}
