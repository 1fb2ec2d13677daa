/*
 * Logs one "DS:" line of connection pool statistics read through JMX, either for configured data
 * source names or for every data source the MBean servers expose. For each configured name, start
 * first queries a Catalina DataSource name and, if nothing matches, builds a JBoss
 * ManagedConnectionPool name. With no names configured, it queries all Catalina data sources, then
 * all JBoss pools. Each ObjectName found goes to objectInfo, which appends into one shared
 * builder, and the builder is logged once at the end.
 */
package com.raltetec.mbean.monitor;

import java.util.Set;

import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class ConnectionPoolMonitorTask extends DefaultMonitorTask {

	private static Logger default_log = Logger.getLogger(ConnectionPoolMonitorTask.class);
	/**
	 * Data source names to report; null or empty means every discovered data source is reported
	 * instead.
	 */
	private String[] DBDataSources;

	public ConnectionPoolMonitorTask(Logger mbeanLog, String[] dbs) {
		this.log = mbeanLog;
		this.DBDataSources = dbs;
	}

	@Override
	public void start() {
		StringBuilder builder = new StringBuilder("DS:");
		if (DBDataSources != null && DBDataSources.length > 0) {
			for (String dataSource : DBDataSources) {
				String objectName2DB = "Catalina:type=DataSource,name=" + dataSource;
				Set<ObjectName> objectNames = MBeanManageService.getObjectName(objectName2DB);
				if (objectNames != null && objectNames.size() > 0) {
					for (ObjectName on : objectNames) {
						try {
							objectInfo(builder, dataSource, on);
						} catch (Exception e) {
						}
					}
				} else {
					// With no Catalina match, a JBoss pool of the same name is assumed without
					// checking that it exists, so an absent MBean shows up as "null" values rather
					// than an exception.
					String ds = "jboss.jca:service=ManagedConnectionPool,name=" + dataSource;
					ObjectName objectName = null;
					try {
						objectName = ObjectName.getInstance(ds);
					} catch (Exception e) {
						default_log.error("", e);
					}
					if (objectName != null) {
						try {
							objectInfo(builder, dataSource, objectName);
						} catch (Exception e) {
							default_log.error("", e);
						}
					}
				}
			}
		} else {
			Set<ObjectName> objectNames = MBeanManageService.getObjectName("Catalina:type=DataSource,*");
			if (objectNames != null && objectNames.size() > 0) {
				for (ObjectName objectName : objectNames) {
					String name = objectName.getCanonicalName();
					// The short name is cut from the canonical name between "name=" and the next
					// comma; canonical names sort their keys, so
					// "Catalina:name=jdbc/x,type=DataSource" yields "jdbc/x".
					int s = name.indexOf("name=");
					int e = name.indexOf(",", s);
					name = name.substring(s + 5, e);
					try {
						objectInfo(builder, name, objectName);
					} catch (Exception e1) {
						default_log.error("", e1);
					}
				}
			} else {
				objectNames = MBeanManageService.getObjectName("jboss.jca:service=ManagedConnectionPool,*");
				if (objectNames != null && objectNames.size() > 0) {
					for (ObjectName objectName : objectNames) {
						String name = objectName.getCanonicalName();
						int s = name.indexOf("name=");
						int e = name.indexOf(",", s);
						name = name.substring(s + 5, e);
						try {
							objectInfo(builder, name, objectName);
						} catch (Exception e1) {
							default_log.error("", e1);
						}
					}
				}
			}
		}
		log.info(builder.toString());
	}

	/**
	 * Appends name[maxInUse,inUse,available,total,max,min]. Entries for several data sources
	 * follow one another with no delimiter, and an attribute that no server returns is appended as
	 * "null".
	 */
	private void objectInfo(StringBuilder builder, String dataSource, ObjectName objectName) throws Exception {
		builder.append(dataSource);
		builder.append("[");
		builder.append(MBeanManageService.getMBeanAttribute(objectName, "MaxConnectionsInUseCount"));
		builder.append(SEPARATOR);
		builder.append(MBeanManageService.getMBeanAttribute(objectName, "InUseConnectionCount"));
		builder.append(SEPARATOR);
		builder.append(MBeanManageService.getMBeanAttribute(objectName, "AvailableConnectionCount"));
		builder.append(SEPARATOR);
		builder.append(MBeanManageService.getMBeanAttribute(objectName, "ConnectionCount"));
		builder.append(SEPARATOR);
		builder.append(MBeanManageService.getMBeanAttribute(objectName, "MaxSize"));
		builder.append(SEPARATOR);
		builder.append(MBeanManageService.getMBeanAttribute(objectName, "MinSize"));
		builder.append("]");
	}

	private final static char SEPARATOR = ',';

}
