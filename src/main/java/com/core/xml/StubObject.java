/*
 * Keeps named values in a HashMap and reads them back with a caller default; a key stored as null
 * reads back as the default, the same as a missing key.
 */
package com.core.xml;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 按名称保存值的存根对象
 */
public class StubObject implements Serializable {
	static final long serialVersionUID = 1L;
	protected Map<String, Object> stubMap = new HashMap<String, Object>();

	public StubObject() {
	}

	public String getString(String key, String def) {
		Object value = stubMap.get(key);
		// A non-string value comes back through toString, e.g. an Integer 5 reads as "5".
		return value == null ? def : value.toString();
	}

	public void setString(String key, String value) {
		stubMap.put(key, value);
	}

	public Object getObject(String key, Object def) {
		Object value = stubMap.get(key);
		return value == null ? def : value;
	}

	public void setObject(String key, Object value) {
		stubMap.put(key, value);
	}
}
