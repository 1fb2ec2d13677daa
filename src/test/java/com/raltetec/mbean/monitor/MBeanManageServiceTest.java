/*
 * Checks MBeanManageService lookups against one StandInMBean. A pattern query gives the set of
 * matching names, or null when nothing matches. An attribute read gives the value as a string, ""
 * for a null value, and null when the MBean or the attribute is absent.
 */
package com.raltetec.mbean.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;

import javax.management.ObjectName;

import org.junit.Rule;
import org.junit.Test;

import appserver.StandInMBean;

public class MBeanManageServiceTest {

	@Rule
	public final StandIns standIns = new StandIns();

	@Test
	public void lookUpsGiveNamesAndAttributesOrNull() throws Exception {
		standIns.register("Test:type=Pool,name=a", new StandInMBean("MaxSize", 20, "MinSize", null));

		// ObjectName equality ignores key order, so "name=a,type=Pool" matches the name registered
		// as "type=Pool,name=a".
		assertEquals(Collections.singleton(new ObjectName("Test:name=a,type=Pool")), MBeanManageService.getObjectName("Test:type=Pool,*"));
		assertNull(MBeanManageService.getObjectName("Test:type=None,*"));
		assertEquals("20", MBeanManageService.getMBeanAttribute("Test:type=Pool,name=a", "MaxSize"));
		assertEquals("", MBeanManageService.getMBeanAttribute(new ObjectName("Test:type=Pool,name=a"), "MinSize"));
		assertNull(MBeanManageService.getMBeanAttribute("Test:type=Pool,name=b", "MaxSize"));
		assertNull(MBeanManageService.getMBeanAttribute("Test:type=Pool,name=a", "NoSuchAttribute"));
	}

}
