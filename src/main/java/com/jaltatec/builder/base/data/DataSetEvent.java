/*
 * Describes a change in a data set: its source, the affected row range and column, and a type
 * code. The row set involved and the old and new cursor positions are optional and are filled by
 * setters after construction.
 */
package com.jaltatec.builder.base.data;

import java.util.EventObject;

/**
 * 数据集事件：行的插入(1)、删除(-1)和光标移动(2)
 */
public class DataSetEvent extends EventObject {
	static final long serialVersionUID = 1L;
	public static final int ALL_COLUMNS = -1;

	protected int type;
	protected int column;
	public int firstRow;
	public int lastRow;
	protected ESPRowSet eventRowSet = null;
	protected int oldCursor = -1;
	// -1 表示没有新光标
	protected int newCursor = -1;

	public DataSetEvent(EFDataSet source, int firstRow, int lastRow, int column, int type) {
		super(source);
		this.firstRow = firstRow;
		this.lastRow = lastRow;
		this.column = column;
		this.type = type;
	}

	/**
	 * 涉及全部行和列的事件
	 */
	public static DataSetEvent getInstance(EFDataSet source, int type) {
		// lastRow set to Integer.MAX_VALUE together with ALL_COLUMNS marks an event over every row
		// and column rather than a counted range.
		return new DataSetEvent(source, 0, Integer.MAX_VALUE, ALL_COLUMNS, type);
	}

	public void setEventRowSet(ESPRowSet rowSet) {
		this.eventRowSet = rowSet;
	}

	public ESPRowSet getEventRowSet() {
		return eventRowSet;
	}

	public void setOldCursor(int oldCursor) {
		this.oldCursor = oldCursor;
	}

	public void setNewCursor(int newCursor) {
		this.newCursor = newCursor;
	}

	public int getNewCursor() {
		return newCursor;
	}
}
