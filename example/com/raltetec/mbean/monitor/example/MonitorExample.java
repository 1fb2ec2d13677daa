/*
 * Registers StandInMBean connection and thread pools under Catalina and JBoss names in the
 * platform MBeanServer and starts three idle threads that share a name prefix. It then runs each
 * monitor task once with one log4j Logger, and finally lets the threads go. The pools and threads
 * are set up before the tasks run, because each task reads them when started.
 */
package com.raltetec.mbean.monitor.example;

import java.lang.management.ManagementFactory;
import java.util.concurrent.CountDownLatch;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

import com.raltetec.mbean.monitor.ConnectionPoolMonitorTask;
import com.raltetec.mbean.monitor.MemoryMonitorTask;
import com.raltetec.mbean.monitor.ThreadPoolMonitorTask;

import appserver.StandInMBean;

/**
 * The library's one short example. It plays the app server's part with the stand-in MBeans of
 * stubs/ and a pool of worker threads, then samples each task once, as a caller would.
 */
public class MonitorExample {

	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();
		Logger log = Logger.getLogger("monitor");

		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		server.registerMBean(StandInMBean.pool(8, 3, 7, 10, 20, 2), new ObjectName("Catalina:type=DataSource,name=orders"));
		server.registerMBean(StandInMBean.pool(4, 1, 4, 5, 10, 1), new ObjectName("Catalina:type=DataSource,name=users"));
		// Registered only under the JBoss name, so when a task asks for "legacy" it finds no
		// Catalina pool and has to take this one.
		server.registerMBean(StandInMBean.pool(6, 2, 3, 5, 15, 5), new ObjectName("jboss.jca:service=ManagedConnectionPool,name=legacy"));
		server.registerMBean(new StandInMBean("maxThreads", 200, "currentThreadCount", 12), new ObjectName("Catalina:type=ThreadPool,name=\"ajp-nio-8009\""));
		server.registerMBean(new StandInMBean("maxThreads", 150, "currentThreadCount", 40), new ObjectName("Catalina:type=ThreadPool,name=\"http-nio-8080\""));

		// A plain JVM has no group of three threads of one name, as an app server's workers are.
		final CountDownLatch done = new CountDownLatch(1);
		// The names ajp-nio-8009-exec-1 to -3 form a group of three; the tests show that a group
		// of two is left out of the thread line.
		for (int i = 1; i <= 3; i++) {
			Thread worker = new Thread(new Runnable() {
				public void run() {
					try {
						done.await();
					} catch (InterruptedException e) {
					}
				}
			}, "ajp-nio-8009-exec-" + i);
			// Daemon threads do not keep the JVM alive, so main can end even while a worker still
			// waits.
			worker.setDaemon(true);
			worker.start();
		}

		new MemoryMonitorTask(log).start();
		new ThreadPoolMonitorTask(log, null).start();
		new ThreadPoolMonitorTask(log, "exec,Thread").start();
		new ConnectionPoolMonitorTask(log, new String[] { "orders", "legacy", "missing" }).start();
		new ConnectionPoolMonitorTask(log, null).start();
		done.countDown();
	}

}
