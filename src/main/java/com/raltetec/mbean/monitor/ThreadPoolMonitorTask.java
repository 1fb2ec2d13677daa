/*
 * Logs one "Thread-dump:" line summarising live threads and web container thread pools.
 * getThreadInfo groups live threads either by the first configured key their name contains or,
 * when no keys are set, by a base name from suffixName. It counts each group's Thread.State values
 * in a ThreadState, and printThreadStates keeps only groups of three or more. It then appends
 * maxThreads and currentThreadCount for thread pools whose name contains "ajp", found under
 * Catalina or, failing that, jboss.web.
 */
package com.raltetec.mbean.monitor;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class ThreadPoolMonitorTask implements MonitorTask {

	private Logger log;
	/**
	 * Substrings split from the comma-separated constructor parameter; null means threads are
	 * grouped by base name instead.
	 */
	private String[] threadNameKeys = null;

	public ThreadPoolMonitorTask(Logger mbeanLog, String param) {
		this.log = mbeanLog;
		if (param != null) {
			this.threadNameKeys = param.split(",");
		}
	}

	public void start() {
		log.info(getThreadInfo());
	}

	/**
	 * Per-group counters with one field per Thread.State, so count() equals the number of threads
	 * added.
	 */
	class ThreadState {
		private String name;

		public int NEW;
		public int BLOCKED;
		public int RUNNABLE;
		public int WAITING;
		public int TERMINATED;
		public int TIMED_WAITING;

		public ThreadState(String name) {
			this.name = name;
		}

		public int count() {
			return NEW + BLOCKED + RUNNABLE + WAITING + TERMINATED + TIMED_WAITING;
		}

		public void add(ThreadInfo ti) {
			Thread.State s = ti.getThreadState();
			if (Thread.State.BLOCKED == s) {
				BLOCKED++;
				return;
			}
			if (Thread.State.NEW == s) {
				NEW++;
				return;
			}
			if (Thread.State.RUNNABLE == s) {
				RUNNABLE++;
				return;
			}
			if (Thread.State.WAITING == s) {
				WAITING++;
				return;
			}
			if (Thread.State.TERMINATED == s) {
				TERMINATED++;
				return;
			}
			if (Thread.State.TIMED_WAITING == s) {
				TIMED_WAITING++;
				return;
			}
		}

		@Override
		public String toString() {
			// Printed as name[NEW,BLOCKED,RUNNABLE,WAITING,TERMINATED,TIMED_WAITING], e.g.
			// "http[0,0,2,5,0,1]".
			return new StringBuilder(String.valueOf(name)).append("[")
					.append(NEW).append(",")
					.append(BLOCKED).append(",")
					.append(RUNNABLE).append(",")
					.append(WAITING).append(",")
					.append(TERMINATED).append(",")
					.append(TIMED_WAITING).append("]")
					.toString();
		}

	}

	private String getThreadInfo() {
		StringBuilder buf = new StringBuilder();
		buf.append("Thread-dump:");
		ThreadMXBean tmbean = ManagementFactory.getThreadMXBean();

		long[] tids = tmbean.getAllThreadIds();
		ThreadInfo[] tinfos = tmbean.getThreadInfo(tids, Integer.MAX_VALUE);

		// LinkedHashMap makes groups print in the order their first thread was met.
		Map<String, ThreadState> keyMap = new LinkedHashMap<String, ThreadState>();

		for (ThreadInfo ti : tinfos) {
			// A thread that ended after getAllThreadIds has a null entry.
			if (ti == null) {
				continue;
			}
			String name = ti.getThreadName();
			if (this.threadNameKeys != null) {
				// Only the first matching key counts a thread, and threads matching no key are
				// left out of the output.
				for (String key : threadNameKeys) {
					if (name.indexOf(key) != -1) {
						ThreadState state = keyMap.get(key);
						if (state == null) {
							state = new ThreadState(key);
							keyMap.put(key, state);
						}
						state.add(ti);
						break;
					}
				}
			} else {
				name = suffixName(name);
				ThreadState state = keyMap.get(name);
				if (state == null) {
					state = new ThreadState(name);
					keyMap.put(name, state);
				}
				state.add(ti);
			}
		}

		buf.append(printThreadStates(keyMap));

		Set<ObjectName> objectNames = MBeanManageService.getObjectName("Catalina:type=ThreadPool,*");
		// Catalina pools are queried first; jboss.web is tried only when no server has any
		// Catalina thread pool.
		if (objectNames == null) {
			objectNames = MBeanManageService.getObjectName("jboss.web:type=ThreadPool,*");
		}
		if (objectNames != null) {
			for (ObjectName objectName : objectNames) {
				String name = objectName.getCanonicalName();
				if (name.indexOf("ajp") != -1) {
					String maxThreads = MBeanManageService.getMBeanAttribute(objectName, "maxThreads");
					String currentThreadCount = MBeanManageService.getMBeanAttribute(objectName, "currentThreadCount");
					buf.append("ajp-thread-pool[");
					buf.append(maxThreads);
					buf.append(",");
					buf.append(currentThreadCount);
					buf.append("]");
				}
			}
		}

		return buf.toString();
	}

	private final static char[] separator = new char[] { '-', ':' };

	/**
	 * Cuts at the first '-' if one is present, otherwise at the first ':', then blanks brackets
	 * and trims. For example, "[ThreadPool Manager] - Idle Thread" becomes "ThreadPool Manager"
	 * and "AcceptorThread#0:3873" becomes "AcceptorThread#0".
	 */
	private String suffixName(String name) {
		if (name == null || name.length() <= 0) {
			return name;
		}
		for (char c : separator) {
			int s = name.indexOf(c);
			if (s != -1) {
				name = name.substring(0, s);
				break;
			}
		}
		name = name.replace('[', ' ');
		name = name.replace(']', ' ');
		return name.trim();
	}

	private String printThreadStates(Map<String, ThreadState> keyMap) {
		StringBuilder sb = new StringBuilder();
		for (ThreadState state : keyMap.values()) {
			if (state.count() >= 3) {
				sb.append(state);
			}
		}
		return sb.toString();
	}

	public static void main(String[] args) {
		// Prints suffixName results for sample names; the null logger is never touched because
		// start is not called.
		ThreadPoolMonitorTask t = new ThreadPoolMonitorTask(null, null);

		System.out.println(t.suffixName("thread-99-234"));
		System.out.println(t.suffixName("[ThreadPool Manager] - Idle Thread"));
		System.out.println(t.suffixName("RMI [TCP Acce]pt-4]444"));
		System.out.println(t.suffixName("[thread]-99-9"));
		System.out.println(t.suffixName("Thread-4"));
		System.out.println(t.suffixName("AcceptorThread#0:3873"));
	}

}
