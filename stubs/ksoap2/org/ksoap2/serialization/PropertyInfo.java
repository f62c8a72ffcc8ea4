/*
 * Stand-in for ksoap2's PropertyInfo (ksoap2 is not served by any registry here): one named
 * property of a SoapObject, with its namespace and its value. Only the members the app calls.
 */
package org.ksoap2.serialization;

public class PropertyInfo {
	public static final Class OBJECT_CLASS = Object.class;

	private String name;
	private String namespace;
	private Object value;
	private Object type = OBJECT_CLASS;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * The type is kept but never read, so unlike ksoap2 it changes nothing that is written.
	 */
	public void setType(Object type) {
		this.type = type;
	}
}
