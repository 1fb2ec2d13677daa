/*
 * Checks the "Thread-dump:" line of ThreadPoolMonitorTask with real threads held in chosen states
 * and with StandInMBean thread pools. hold() starts a named thread and waits until it reaches that
 * state. releaseThreads() lets the waiting threads go after each test, and BLOCKED threads go free
 * when the test leaves its synchronized block.
 */
package com.raltetec.mbean.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

import appserver.StandInMBean;

public class ThreadPoolMonitorTaskTest {

	@Rule
	public final StandIns standIns = new StandIns();

	private final CountDownLatch release = new CountDownLatch(1);
	private final Object lock = new Object();
	private final List<Thread> threads = new ArrayList<Thread>();

	/**
	 * Starts a thread of that name and waits until it is held in that state: WAITING and
	 * TIMED_WAITING on the latch, BLOCKED on the lock that the test holds.
	 */
	private void hold(String name, final Thread.State state) throws InterruptedException {
		Thread thread = new Thread(() -> {
			try {
				if (state == Thread.State.WAITING) {
					release.await();
				} else if (state == Thread.State.TIMED_WAITING) {
					release.await(1, TimeUnit.MINUTES);
				} else {
					synchronized (lock) {
					}
				}
			} catch (InterruptedException e) {
			}
		}, name);
		thread.setDaemon(true);
		thread.start();
		threads.add(thread);
		// The loop spins rather than sleeping a fixed time, because a thread's start is not timed;
		// the test timeouts bound it if a state is never reached.
		while (thread.getState() != state) {
			Thread.sleep(1);
		}
	}

	@After
	public void releaseThreads() throws InterruptedException {
		release.countDown();
		for (Thread thread : threads) {
			thread.join();
		}
	}

	@Test(timeout = 10000)
	public void groupsByNamePrefixCountEachStateAndSkipSmallGroups() throws Exception {
		String line;
		// The lock is held from before mixed-3 starts until the task has run; otherwise mixed-3
		// would pass through and never be BLOCKED.
		synchronized (lock) {
			hold("mixed-1", Thread.State.WAITING);
			hold("mixed-2", Thread.State.TIMED_WAITING);
			hold("mixed-3", Thread.State.BLOCKED);
			hold("pair-1", Thread.State.WAITING);
			hold("pair-2", Thread.State.WAITING);
			line = TaskLine.of(log -> new ThreadPoolMonitorTask(log, null));
		}
		assertTrue(line, line.startsWith("Thread-dump:"));
		// The three mixed threads, one each BLOCKED, WAITING and TIMED_WAITING, give 1 at
		// positions 1, 3 and 5; pair has only two threads and is left out.
		assertTrue(line, line.contains("mixed[0,1,0,1,0,1]"));
		assertFalse(line, line.contains("pair["));
	}

	@Test(timeout = 10000)
	public void groupsByKeysCountAThreadOnceUnderItsFirstKey() throws Exception {
		hold("alpha-1", Thread.State.WAITING);
		hold("alpha-2", Thread.State.TIMED_WAITING);
		hold("beta-alpha-3", Thread.State.WAITING);
		hold("beta-1", Thread.State.WAITING);
		hold("beta-2", Thread.State.WAITING);

		// beta-alpha-3 contains alpha, the first key, so alpha counts 2 WAITING and 1
		// TIMED_WAITING. beta keeps only two threads and is left out, and with no ThreadPool MBean
		// registered no pool part follows.
		assertEquals("Thread-dump:alpha[0,0,0,2,0,1]", TaskLine.of(log -> new ThreadPoolMonitorTask(log, "alpha,beta")));
	}

	@Test(timeout = 10000)
	public void skipsThreadsThatEndBetweenTheIdsAndTheirInfo() throws Exception {
		// Starts and joins short threads until release is counted down, so some threads that the
		// task lists end before their details are read.
		Thread churn = new Thread(() -> {
			while (release.getCount() > 0) {
				Thread brief = new Thread(() -> {
				});
				brief.start();
				try {
					brief.join();
				} catch (InterruptedException e) {
				}
			}
		});
		churn.setDaemon(true);
		churn.start();
		threads.add(churn);
		for (int i = 0; i < 100; i++) {
			String line = TaskLine.of(log -> new ThreadPoolMonitorTask(log, null));
			assertTrue(line, line.startsWith("Thread-dump:"));
		}
	}

	@Test
	public void reportsAjpPoolsOfCatalinaElseOfJbossWeb() throws Exception {
		standIns.register("jboss.web:type=ThreadPool,name=ajp-127.0.0.1-8009", new StandInMBean("maxThreads", 100, "currentThreadCount", 4));
		// No thread name contains no-such-thread, so only the pool part remains; with only the
		// jboss.web pool registered, its maxThreads and currentThreadCount are reported.
		assertEquals("Thread-dump:ajp-thread-pool[100,4]", TaskLine.of(log -> new ThreadPoolMonitorTask(log, "no-such-thread")));

		standIns.register("Catalina:type=ThreadPool,name=\"ajp-nio-8009\"", new StandInMBean("maxThreads", 200, "currentThreadCount", 10));
		standIns.register("Catalina:type=ThreadPool,name=\"http-nio-8080\"", new StandInMBean("maxThreads", 150, "currentThreadCount", 5));
		// Once a Catalina ajp pool exists it is reported instead of the JBoss one, and the http
		// pool is not reported.
		assertEquals("Thread-dump:ajp-thread-pool[200,10]", TaskLine.of(log -> new ThreadPoolMonitorTask(log, "no-such-thread")));
	}

	@Test
	public void mainPrintsTheCutNames() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			ThreadPoolMonitorTask.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String n = System.lineSeparator();
		assertEquals("thread" + n + "ThreadPool Manager" + n + "RMI  TCP Acce pt" + n + "thread" + n + "Thread" + n
				+ "AcceptorThread#0" + n, printed.toString());
	}

}
