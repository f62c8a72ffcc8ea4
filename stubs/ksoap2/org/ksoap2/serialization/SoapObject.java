/*
 * Stand-in for ksoap2's SoapObject (ksoap2 is not served by any registry here): a request or
 * response object, its properties kept in order and read by index or by name. A property's value
 * is a nested SoapObject or, in a response, the element's text.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	private final String namespace;
	private final String name;
	private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(PropertyInfo propertyInfo) {
		properties.add(propertyInfo);
		return this;
	}

	public SoapObject addProperty(PropertyInfo propertyInfo, Object value) {
		propertyInfo.setValue(value);
		return addProperty(propertyInfo);
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public PropertyInfo getPropertyInfo(int index) {
		return properties.get(index);
	}

	public Object getProperty(int index) {
		return properties.get(index).getValue();
	}

	public Object getProperty(String name) {
		for (PropertyInfo property : properties) {
			if (name.equals(property.getName())) {
				return property.getValue();
			}
		}
		throw new RuntimeException("illegal property: " + name);
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(name).append("{");
		for (PropertyInfo property : properties) {
			text.append(property.getName()).append("=").append(property.getValue()).append("; ");
		}
		return text.append("}").toString();
	}
}
