/*
 * Contract for a monitoring job whose start method runs the job's checks.
 */
package com.raltetec.mbean.monitor;

public interface MonitorTask {
	
	void start(); 

}
