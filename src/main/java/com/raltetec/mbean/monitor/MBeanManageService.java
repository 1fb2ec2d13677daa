/*
 * Static helpers that search every MBeanServer registered with MBeanServerFactory and return the
 * first server's answer. getObjectName finds names matching a pattern, and the getMBeanAttribute
 * overloads read one attribute as a string. Each returns null when no server gives a result.
 */
package com.raltetec.mbean.monitor;

import java.util.List;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class MBeanManageService {

	private static Logger default_log = Logger.getLogger(MBeanManageService.class);

	/**
	 * Returns the first non-empty result set in server list order, or null when no server matches;
	 * a null filter queries all names.
	 */
	public static Set<ObjectName> getObjectName(final String filter) {

		ObjectName filterName = null;
		if (filter != null) {
			try {
				filterName = new ObjectName(filter);
			} catch (MalformedObjectNameException e) {
				default_log.error("", e);
			} catch (NullPointerException e) {
				default_log.error("", e);
			}
		}

		// A null agent id asks for every registered MBeanServer.
		List<MBeanServer> list = MBeanServerFactory.findMBeanServer(null);
		if (list != null && list.size() > 0) {
			for (MBeanServer server : list) {
				if (server == null) {
					continue;
				}
				Set<ObjectName> set = server.queryNames(filterName, null);
				if (set != null && set.size() > 0) {
					return set;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Parses the name anew for each server. A server without the MBean throws
	 * InstanceNotFoundException, which moves on quietly to the next server, while other failures
	 * are logged and also move on.
	 */
	public static String getMBeanAttribute(String object, String attribute) {
		List<MBeanServer> list = MBeanServerFactory.findMBeanServer(null);
		if (list != null && list.size() > 0) {
			for (MBeanServer mbeanServer : list) {
				try {
					ObjectName objectName = ObjectName.getInstance(object);
					Object value = mbeanServer.getAttribute(objectName, attribute);
					return value == null ? "" : value.toString();
				} catch (InstanceNotFoundException e) {
				} catch (Exception e) {
					default_log.error("", e);
				}
			}
			return null;
		} else {
			return null;
		}
	}
	
	/**
	 * Same search as the String overload but takes a parsed name. A null attribute value becomes
	 * "", so an empty string differs from null, which means no server answered.
	 */
	public static String getMBeanAttribute(ObjectName objectName, String attribute) {
		List<MBeanServer> list = MBeanServerFactory.findMBeanServer(null);
		if (list != null && list.size() > 0) {
			for (MBeanServer mbeanServer : list) {
				try {
					Object value = mbeanServer.getAttribute(objectName, attribute);
					return value == null ? "" : value.toString();
				} catch (InstanceNotFoundException e) {
				} catch (Exception e) {
					default_log.error("", e);
				}
			}
			return null;
		} else {
			return null;
		}
	}
	
	public static String getMBeanAttribute(String domain, String object, String attribute) {
		List<MBeanServer> list = MBeanServerFactory.findMBeanServer(null);
		if (list != null && list.size() > 0) {
			for (MBeanServer mbeanServer : list) {
				try {
					ObjectName objectName = ObjectName.getInstance(object);
					Object value = mbeanServer.getAttribute(objectName, attribute);
					return value == null ? "" : value.toString();
				} catch (InstanceNotFoundException e) {
				} catch (Exception e) {
					default_log.error("", e);
				}
			}
			return null;
		} else {
			return null;
		}
	}

}
