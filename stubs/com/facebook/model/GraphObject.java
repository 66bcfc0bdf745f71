/*
 * Stand-in for Facebook's SDK 3 (not here): a graph object is a map of properties. A typed view is
 * a proxy of its interface whose getX and setX read and write the property x (camelCase becomes
 * snake_case, as getImageUrls gives image_urls).
 */
package com.facebook.model;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

public interface GraphObject {
	Object getProperty(String propertyName);

	void setProperty(String propertyName, Object propertyValue);

	Map<String, Object> asMap();

	final class Factory {
		public static GraphObject create() {
			return create(GraphObject.class);
		}

		public static <T extends GraphObject> T create(Class<T> graphObjectClass) {
			final Map<String, Object> map = new LinkedHashMap<String, Object>();
			InvocationHandler handler = new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					String name = method.getName();
					if (name.equals("getProperty"))
						return map.get(args[0]);
					if (name.equals("setProperty")) {
						map.put((String) args[0], args[1]);
						return null;
					}
					if (name.equals("asMap"))
						return map;
					if (name.equals("toString"))
						return map.toString();
					if (name.equals("hashCode"))
						return System.identityHashCode(proxy);
					if (name.equals("equals"))
						return proxy == args[0];
					if (name.startsWith("get") && args == null)
						return map.get(propertyName(name));
					if (name.startsWith("set") && args != null && args.length == 1) {
						map.put(propertyName(name), args[0]);
						return null;
					}
					throw new UnsupportedOperationException(name);
				}
			};
			return graphObjectClass.cast(Proxy.newProxyInstance(graphObjectClass.getClassLoader(),
					new Class<?>[] { graphObjectClass }, handler));
		}

		private static String propertyName(String methodName) {
			return methodName.substring(3).replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
		}
	}
}
