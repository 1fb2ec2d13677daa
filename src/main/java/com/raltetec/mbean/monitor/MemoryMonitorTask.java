/*
 * Logs one "Memory:" line built from the platform MXBeans. It gives each collector's collection
 * count and time, then used and committed sizes for each memory pool, then heap and non-heap
 * totals. Sizes are shown in whole kilobytes and times in seconds.
 */
package com.raltetec.mbean.monitor;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.util.List;

import org.apache.log4j.Logger;

public class MemoryMonitorTask extends DefaultMonitorTask {
	
	public MemoryMonitorTask(Logger mbeanLog) {
		this.log = mbeanLog;
	}

	public void start() {
		log.info(getMemoryInfo());
	}

	private String getMemoryInfo() {
		StringBuilder sb = new StringBuilder("Memory:");
		MemoryMXBean mmbean = ManagementFactory.getMemoryMXBean();
		List<MemoryPoolMXBean> pools = ManagementFactory.getMemoryPoolMXBeans();
		List<GarbageCollectorMXBean> gcmbeans = ManagementFactory.getGarbageCollectorMXBeans();

		for (GarbageCollectorMXBean gc : gcmbeans) {
			sb.append("[" + gc.getName() + ": ");
			sb.append("Count=" + gc.getCollectionCount());
			sb.append(" GCTime=" + formatMillis(gc.getCollectionTime()));
			sb.append("]");
		}

		for (MemoryPoolMXBean p : pools) {
			sb.append("[" + p.getName() + ":");
			MemoryUsage u = p.getUsage();
			sb.append(" Used=" + formatBytes(u.getUsed()));
			sb.append(" Committed=" + formatBytes(u.getCommitted()));
			sb.append("]");
		}

		MemoryUsage hmu = mmbean.getHeapMemoryUsage();
		sb.append("[HeapMemoryUsage:");
		sb.append(" Used=" + formatBytes(hmu.getUsed()));
		sb.append(" Committed=" + formatBytes(hmu.getCommitted()));
		sb.append("]");

		MemoryUsage nhmu = mmbean.getNonHeapMemoryUsage();
		sb.append("[NonHeapMemoryUsage:");
		sb.append(" Used=" + formatBytes(nhmu.getUsed()));
		sb.append(" Committed=" + formatBytes(nhmu.getCommitted()));
		sb.append("]");
		return sb.toString();
	}

	private String formatMillis(long ms) {
		// Converts milliseconds to seconds with four decimals, e.g. 1234 becomes "1.2340sec"; the
		// decimal mark follows the default locale.
		return String.format("%.4fsec", ms / 1000.0);
	}

	private String formatBytes(long l) {
		// Integer division truncates, so 1536 bytes prints as "1K"; zero or negative values are
		// printed unchanged, e.g. 0 gives "0K".
		long kb = l;
		if (l > 0) {
			kb = l / 1024;
		}
		return kb + "K";
	}
}
