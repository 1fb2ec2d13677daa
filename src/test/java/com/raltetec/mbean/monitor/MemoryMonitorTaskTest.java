/*
 * Builds a regex from the JVM's own collectors and memory pools and checks that MemoryMonitorTask
 * writes each of them in that order, followed by the heap and non-heap totals.
 */
package com.raltetec.mbean.monitor;

import static org.junit.Assert.assertTrue;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.util.regex.Pattern;

import org.junit.Test;

public class MemoryMonitorTaskTest {

	private static final String USAGE = ": Used=-?\\d+K Committed=-?\\d+K\\]";

	@Test
	public void memoryLineHasEachCollectorAndPoolThenTheTotals() {
		StringBuilder expected = new StringBuilder("Memory:");
		for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
			// Pattern.quote keeps any regex characters in a bean name literal; [.,] accepts a
			// point or a comma as the decimal separator before exactly four digits.
			expected.append("\\[").append(Pattern.quote(gc.getName())).append(": Count=-?\\d+ GCTime=-?\\d+[.,]\\d{4}sec\\]");
		}
		for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
			expected.append("\\[").append(Pattern.quote(pool.getName())).append(USAGE);
		}
		expected.append("\\[HeapMemoryUsage").append(USAGE).append("\\[NonHeapMemoryUsage").append(USAGE);

		String line = TaskLine.of(log -> new MemoryMonitorTask(log));

		assertTrue(line, line.matches(expected.toString()));
	}

}
