/*
 * Checks the "DS:" line of ConnectionPoolMonitorTask against StandInMBean pools that StandIns
 * registers for each test. A named pool is looked up under Catalina, then under JBoss, and a null
 * list of names reports every pool.
 */
package com.raltetec.mbean.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

import appserver.StandInMBean;

public class ConnectionPoolMonitorTaskTest {

	@Rule
	public final StandIns standIns = new StandIns();

	@Test
	public void namedPoolsAreReadFromCatalinaElseJbossElseGiveNulls() throws Exception {
		standIns.register("Catalina:type=DataSource,name=orders", StandInMBean.pool(1, 2, 3, 4, 5, 6));
		standIns.register("jboss.jca:service=ManagedConnectionPool,name=legacy", StandInMBean.pool(7, 8, 9, 10, 11, 12));

		String line = TaskLine.of(log -> new ConnectionPoolMonitorTask(log, new String[] { "orders", "legacy", "missing" }));

		// "missing" matches no MBean under either name, so each of its six fields prints as null.
		assertEquals("DS:orders[1,2,3,4,5,6]legacy[7,8,9,10,11,12]missing[null,null,null,null,null,null]", line);
	}

	@Test
	public void allPoolsAreCatalinaOnesElseJbossOnes() throws Exception {
		// An empty array names no pools, so only the prefix is written.
		assertEquals("DS:", TaskLine.of(log -> new ConnectionPoolMonitorTask(log, new String[0])));

		standIns.register("jboss.jca:service=ManagedConnectionPool,name=legacy", StandInMBean.pool(7, 8, 9, 10, 11, 12));
		// With no Catalina DataSource registered yet, the JBoss pool is listed; the next call
		// shows that it is dropped once Catalina pools exist.
		assertEquals("DS:legacy[7,8,9,10,11,12]", TaskLine.of(log -> new ConnectionPoolMonitorTask(log, null)));

		standIns.register("Catalina:type=DataSource,name=orders", StandInMBean.pool(1, 2, 3, 4, 5, 6));
		standIns.register("Catalina:type=DataSource,name=users", StandInMBean.pool(0, 0, 5, 5, 10, 5));
		String line = TaskLine.of(log -> new ConnectionPoolMonitorTask(log, null));
		// The server's query gives no order.
		assertTrue(line, line.equals("DS:orders[1,2,3,4,5,6]users[0,0,5,5,10,5]") || line.equals("DS:users[0,0,5,5,10,5]orders[1,2,3,4,5,6]"));
	}

}
