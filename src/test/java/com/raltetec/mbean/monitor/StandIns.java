/*
 * Keeps the ObjectNames it registered in the platform MBeanServer, which the whole JVM shares, and
 * unregisters them in after(), so each test starts without the previous test's MBeans.
 */
package com.raltetec.mbean.monitor;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.management.ObjectName;

import org.junit.rules.ExternalResource;

import appserver.StandInMBean;

/**
 * Registers the app server's stand-in MBeans for one test, and removes them again after it.
 */
class StandIns extends ExternalResource {

	private final List<ObjectName> names = new ArrayList<ObjectName>();

	void register(String name, StandInMBean mbean) throws Exception {
		ObjectName objectName = new ObjectName(name);
		ManagementFactory.getPlatformMBeanServer().registerMBean(mbean, objectName);
		// A name is added only after registration succeeds, so after() never tries to remove one
		// that failed to register.
		names.add(objectName);
	}

	@Override
	protected void after() {
		for (ObjectName name : names) {
			try {
				ManagementFactory.getPlatformMBeanServer().unregisterMBean(name);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

}
