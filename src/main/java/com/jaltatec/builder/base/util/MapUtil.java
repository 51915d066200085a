/*
 * Typed get and put helpers over a raw Map. Every put goes through putObject, and every typed get
 * goes through getObject, which can fall back to an ESPRowSet. The typed get then replaces any
 * result of the wrong type with the caller's default.
 */
package com.jaltatec.builder.base.util;

import com.jaltatec.builder.base.data.ESPRowSet;

import java.util.Date;
import java.util.Map;

/**
 * 对象字典相关
 * */
public final class MapUtil {
	public static void putNumber(final Map map, final String keyName, final Number value) {
		putObject(map, keyName, value);
	}
	public static Number getNumber(final Map map, final String keyName, final Number defValue) {
		return getNumber(map, keyName, defValue, null);
	}
	/**
	 * Returns defValue when the map and the row set yield nothing or a non-Number. For example, an
	 * Integer 5 stored under the key comes back as 5, while a String "5" yields defValue.
	 */
	public static Number getNumber(final Map map, final String keyName, final Number defValue, final ESPRowSet depRowSet) {
		Object value = getObject(map, keyName, defValue, depRowSet);
		if (value instanceof Number && value != null) {
			value = (Number) value;
		} else {
			value = defValue;
		}
		return (Number)value;
	}
	
	public static void putString(final Map map, final String keyName, final String value) {
		putObject(map, keyName, value);
	}
	public static String getString(final Map map, final String keyName, final String defValue) {
		return getString(map, keyName, defValue, null);
	}	
	public static String getString(final Map map, final String keyName, final String defValue, final ESPRowSet depRowSet) {
		Object value = getObject(map, keyName, defValue, depRowSet);
		if (value instanceof String && value != null) {
			value = (String) value;
		} else {
			value = defValue;
		}
		return (String)value;
	}
	
	public static void putBoolean(final Map map, final String keyName, final Boolean value) {
		putObject(map, keyName, value);
	}
	public static Boolean getBoolean(final Map map, final String keyName, final Boolean defValue) {
		return getBoolean(map, keyName, defValue, null);
	}
	public static Boolean getBoolean(final Map map, final String keyName, final Boolean defValue, final ESPRowSet depRowSet) {
		Object value = getObject(map, keyName, defValue, depRowSet);
		if (value instanceof Boolean && value != null) {
			value = (Boolean) value;
		} else {
			value = defValue;
		}
		return (Boolean)value;
	}	
	
	public static void putDate(final Map map, final String keyName, final Date value) {
		putObject(map, keyName, value);
	}
	public static Date getDate(final Map map, final String keyName, final Date defValue) {
		return getDate(map, keyName, defValue, null);
	}
	public static Date getDate(final Map map, final String keyName, final Date defValue, final ESPRowSet depRowSet) {
		Object value = getObject(map, keyName, defValue, depRowSet);
		if (value instanceof Date && value != null) {
			value = (Date) value;
		} else {
			value = defValue;
		}
		return (Date)value;
	}	
	
	/**
	 * A null value removes the key rather than storing null, so a later get sees nothing and
	 * returns its default. A null map makes the call do nothing.
	 */
	public static void putObject(final Map map, final String keyName, final Object value) {
		if (map != null) {
			if (value == null) {
				map.remove(keyName);
			} else {
				map.put(keyName, value);
			}
		}
	}
	public static Object getObject(final Map map, final String keyName, final Object defValue) {
		return getObject(map, keyName, defValue, null);
	}
	/**
	 * Lookup order is the map's non-null value, then depRowSet, then defValue. A null map skips
	 * both lookups and returns defValue even when depRowSet is given.
	 */
	public static Object getObject(final Map map, final String keyName, Object defValue, final ESPRowSet depRowSet) {
		if (map != null) {
			Object value = map.get(keyName);
			if (value instanceof Object && value != null) {
				defValue =  value;
			} else if (depRowSet != null) {
				// defValue is passed on as the row set's own default for a missing key.
				defValue =  depRowSet.getObject(keyName, defValue);
			}
		}
		return defValue;
	}	
}
