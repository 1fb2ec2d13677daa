/*
 * The attribute map is filled once in the constructor, so every read returns the same value,
 * unlike a live app server pool whose counts change between samples.
 */
package appserver;

import java.util.HashMap;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;

/**
 * Stand-in for an app server's MBeans (Tomcat "Catalina" DataSource and ThreadPool, JBoss
 * "jboss.jca" ManagedConnectionPool and "jboss.web" ThreadPool), which no app server provides on
 * these machines. Register it under any name in ManagementFactory.getPlatformMBeanServer(). It
 * answers getAttribute with the values given to it, and fails on any other attribute as an
 * MBeanServer does. Compiled for the tests and the example only, never into the library.
 */
public class StandInMBean implements DynamicMBean {

	private final Map<String, Object> values = new HashMap<String, Object>();

	/**
	 * Takes attribute names and values in pairs: "maxThreads", 200, "currentThreadCount", 10.
	 */
	public StandInMBean(Object... namesAndValues) {
		for (int i = 0; i < namesAndValues.length; i += 2) {
			values.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
	}

	/**
	 * A connection pool with the six attributes that the code reads from one, in its order.
	 */
	public static StandInMBean pool(Object maxInUse, Object inUse, Object available, Object count, Object maxSize, Object minSize) {
		return new StandInMBean("MaxConnectionsInUseCount", maxInUse, "InUseConnectionCount", inUse,
				"AvailableConnectionCount", available, "ConnectionCount", count, "MaxSize", maxSize, "MinSize", minSize);
	}

	public Object getAttribute(String attribute) throws AttributeNotFoundException {
		if (!values.containsKey(attribute)) {
			throw new AttributeNotFoundException(attribute);
		}
		return values.get(attribute);
	}

	public AttributeList getAttributes(String[] attributes) {
		AttributeList list = new AttributeList();
		for (String attribute : attributes) {
			if (values.containsKey(attribute)) {
				list.add(new Attribute(attribute, values.get(attribute)));
			}
		}
		return list;
	}

	public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
		throw new AttributeNotFoundException(attribute.getName() + " is read-only");
	}

	public AttributeList setAttributes(AttributeList attributes) {
		return new AttributeList();
	}

	public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
		throw new ReflectionException(new NoSuchMethodException(actionName));
	}

	public MBeanInfo getMBeanInfo() {
		// Describes no attributes or operations, unlike the app server's own MBeans, which list
		// theirs.
		return new MBeanInfo(getClass().getName(), "app server stand-in", null, null, null, null);
	}

}
