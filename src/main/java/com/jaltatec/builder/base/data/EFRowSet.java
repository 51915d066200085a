/*
 * Adds a selected flag and typed child data sets to the keyed row. The child data sets live in a
 * holder EFDataSet created on first store, and its setDataSet and getDataSet do the keyed storage.
 */
package com.jaltatec.builder.base.data;

/**
 * 数据行<br>
 * 字段值之外还可按类型挂附属数据集
 */
public class EFRowSet extends ESPRowSet {
	static final long serialVersionUID = 1L;
	// 按类型存放的附属数据集，放在一个数据集的 dataSetMap 里
	private EFDataSet attached = null;
	// 行是否选中
	protected boolean rowSelected = false;

	public EFRowSet() {
	}

	public static EFRowSet getInstance() {
		return new EFRowSet();
	}

	public void setValue(String key, String value) {
		putString(key, value);
	}

	public Object getValue(String key, Object defValue) {
		return getObject(key, defValue);
	}

	public boolean isRowSelected() {
		return rowSelected;
	}

	public EFDataSet getDataSet(String dsType) {
		// Returns null while nothing has been attached, without creating the holder.
		return attached == null ? null : attached.getDataSet(dsType);
	}

	public void setDataSet(String dsType, EFDataSet dataSet) {
		if (attached == null) {
			attached = new EFDataSet();
		}
		attached.setDataSet(dsType, dataSet);
	}
}
