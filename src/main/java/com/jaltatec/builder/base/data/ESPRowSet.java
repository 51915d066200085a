/*
 * Stores one row as field-name to value pairs in a map created on the first put, reading through
 * MapUtil with a caller default. It also keeps a master key and links to the owning data set and
 * to the data sets that manage the row. Those links are transient, so after deserialization they
 * are null until set again.
 */
package com.jaltatec.builder.base.data;

import com.jaltatec.builder.base.util.MapUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 行集<br>
 * 按字段名保存一行的值
 */
public class ESPRowSet implements Serializable {
	static final long serialVersionUID = 1L;
	// 字段值
	protected Map<String, Object> dataMap = null;
	// 主从数据集的键值
	protected Object masterKey = null;
	// 所在的数据集
	protected transient EFDataSet dataSet = null;
	// 管理本行的数据集
	protected transient List<EFDataSet> dataSetManagerList = null;

	public String getString(String key, String defValue) {
		return MapUtil.getString(dataMap, key, defValue);
	}

	public void putString(String key, String value) {
		putObject(key, value);
	}

	public Object getObject(String key, Object defValue) {
		return MapUtil.getObject(dataMap, key, defValue);
	}

	/**
	 * null 也照样保存，读取时按没有值处理
	 */
	public void putObject(String key, Object value) {
		if (dataMap == null) {
			dataMap = new HashMap<String, Object>();
		}
		dataMap.put(key, value);
	}

	public Object getMasterKey() {
		return masterKey;
	}

	public void setMasterKey(Object masterKey) {
		this.masterKey = masterKey;
	}

	public void setDataSet(EFDataSet dataSet) {
		this.dataSet = dataSet;
	}

	public void insertDataSetManager(EFDataSet dataSet) {
		if (dataSetManagerList == null) {
			dataSetManagerList = new ArrayList<EFDataSet>();
		}
		// The contains check keeps each managing data set in the list at most once, so a single
		// removeDataSetManager call fully unregisters it.
		if (!dataSetManagerList.contains(dataSet)) {
			dataSetManagerList.add(dataSet);
		}
	}

	public void removeDataSetManager(EFDataSet dataSet) {
		// Before any insert the list is null and removal does nothing.
		if (dataSetManagerList != null) {
			dataSetManagerList.remove(dataSet);
		}
	}
}
