/*
 * Keeps a table's rows as an ordered Vector of row sets with a movable cursor, and can look rows
 * up by a composite prime key. Every insert goes through insertRowSet(int, ESPRowSet, boolean),
 * which places the row, stamps the master key, updates both key indexes, builds an insert event
 * and links the row back to this data set. Cursor moves go through goToRow, which builds a
 * cursor-change event. A second index maps each single key field's value to the composite keys
 * that contain it, and getDataSetByKey uses it to build view data sets that share the same row
 * objects. Filter and subsidiary data sets are kept in separate maps under string keys.
 */
package com.jaltatec.builder.base.data;

import com.jaltatec.object.ChildLinkParentKey;
import com.jaltatec.pub.util.StringFunction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据集<br>
 * 以行集列表保存数据，可按主键建立索引
 */
public class EFDataSet implements Serializable, ChildLinkParentKey
{
	static final long serialVersionUID = 1L;
	private String tableName = null;// 表名
	private String parentTableName = null;// 父表名
	protected EFRowSet parentRowSet = null;// 设置关联父表行集合
	protected String[] primeKey = null;// 主键字段名
	/**
	 * New instances start as a plain data set unless getInstance is given another type.
	 */
	protected int dataSetType = _DATA_SET_MAP_;
	/**
	 * Because this field is transient, a deserialized instance has a cursor of 0 rather than -1,
	 * since field initializers do not run on deserialization.
	 */
	protected transient int currentRowIndex = -1;// 当前行
	/**
	 * Stays null until the first insert or set, and most methods treat null the same as an empty
	 * list.
	 */
	private Vector<ESPRowSet> rowSetList = null; // rowSet数组，需要同步

	/**
	 * Maps a composite key string, such as "1-x", to its row; a later row with the same key
	 * replaces the earlier entry.
	 */
	protected Map<String, ESPRowSet> primeKeyRowSetMap = null;

	/**
	 * 用于放入过滤数据
	 */
	protected transient Map filterDataSetMap = null;

	/**
	 * Holds one inner map per key field name, mapping that field's value to the list of composite
	 * key strings that contain it.
	 */
	protected Map<String, Map> primeKeyKeyMap = null;
	/**
	 * Kept by insertChildRowSet and removeChildRowSet without duplicates, and lost on
	 * serialization.
	 */
	protected transient List childRowSet = null;// 子行集
	protected EFDataSet hierarchyDataSet = null;// 层次DataSet
	protected Map<String, EFRowSet> deletedRowsMap = null;
	// 按类型存放的附属数据集
	private Map<String, EFDataSet> dataSetMap = null;

	// 主从数据集的键值
	protected Object master;
	/**
	 * 普通类型数据集
	 */
	public static final int _DATA_SET_MAP_ = 0;

	/**
	 * 多层关联数据集，指能转换成树
	 */
	public static final int _DATA_SET_VIEW_ = 1;
	public static final int _DATA_SET_CONT_ = 2;// 数据集的内容

	public EFDataSet() {
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * 设置表名
	 * 
	 * @param tableName
	 *            String
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * 取关联表名
	 * 
	 * @return String
	 */
	public String getParentTableName() {
		return this.parentTableName;
	}

	/**
	 * @param name
	 *            设置父表名称
	 */
	public void setParentTableName(String name) {
		this.parentTableName = name;
	}

	/**
	 * @param rowSet
	 *            设置关联父表行
	 */
	public void setParentRowSet(EFRowSet rowSet) {
		this.parentRowSet = rowSet;
	}

	public EFRowSet getParentRowSet() {
		return this.parentRowSet;
	}

	public String[] getPrimeKey() {
		return primeKey;
	}

	public void setPrimeKey(String[] primeKey) {
		this.primeKey = primeKey;
	}

	public int getDataSetType() {
		return dataSetType;
	}

	/**
	 * Builds a data set with no prime key, so no index is built until setPrimeKey is called and
	 * rows are added or buildPrimeKeyIndex is run.
	 */
	public static EFDataSet getInstance(String tableName) {
		return EFDataSet.getInstance(tableName, _DATA_SET_MAP_);
	}

	public static EFDataSet getInstance(String tableName, int dataSetType) {
		EFDataSet dataSet = new EFDataSet();
		dataSet.dataSetType = dataSetType;
		dataSet.tableName = tableName;
		return dataSet;
	}

	public final boolean atFirst() {
		return currentRowIndex == 0;
	}

	/**
	 * An empty or never-filled data set counts as being at its last row.
	 */
	public final boolean atLast() {
		if (this.rowSetList == null || this.rowSetList.size() == 0) {
			return true;
		}
		return (currentRowIndex == this.rowSetList.size() - 1);
	}

	public final int first() {
		if (this.rowSetList == null || this.rowSetList.size() == 0) {
			return -1;
		}
		return goToRow(0);
	}

	/**
	 * From cursor 0 or -1 the target index is negative, so the cursor stays put and -1 is
	 * returned.
	 */
	public final int prior() {
		int rowIndex = currentRowIndex - 1;
		if (rowIndex >= 0) {
			return goToRow(rowIndex);
		}
		return -1;
	}

	/**
	 * A cursor of -1 moves to row 0, so repeated calls walk the rows from the start.
	 */
	public final int next() {
		int rowCount;
		if (this.rowSetList == null || this.rowSetList.size() == 0) {
			return -1;
		}
		rowCount = this.rowSetList.size();

		int rowIndex = currentRowIndex + 1;
		if (rowIndex < rowCount) {
			return goToRow(rowIndex);
		}
		return -1;
	}

	public final int last() {
		int rowIndex;
		if (this.rowSetList == null || this.rowSetList.size() == 0) {
			return -1;
		}
		rowIndex = this.rowSetList.size() - 1;
		return goToRow(rowIndex);

	}

	/**
	 * The row is found with indexOf, which matches by equals, and the move goes through
	 * goToRow(int), so it fires the same event.
	 */
	public int goToRow(ESPRowSet rowSet) {
		int rowIndex = -1;
		if (this.rowSetList == null || this.rowSetList.size() == 0) {
			return rowIndex;
		}
		rowIndex = this.rowSetList.indexOf(rowSet);
		if (rowIndex != -1) {
			return goToRow(rowIndex);
		}
		return rowIndex;
	}

	/**
	 * Returns the new index, or -1 for an out-of-range index. A cursor-change event is built only
	 * when the index actually changes, so going to the current row returns it silently.
	 */
	public int goToRow(int rowIndex) {
		if (this.rowSetList == null || this.rowSetList.size() == 0) {
			return -1;
		}
		if (rowIndex >= 0 && rowIndex < this.rowSetList.size()) {
			if (currentRowIndex != rowIndex) {
				int oldIndex = currentRowIndex;
				currentRowIndex = rowIndex;
				fireCursorChange(oldIndex, currentRowIndex);
			}
			return currentRowIndex;
		}
		return -1;
	}

	/**
	 * Moves the cursor by the same rules as goToRow(int) but builds no cursor-change event.
	 */
	public int goToRowNoWithCursorEvent(int rowIndex) {
		if (this.rowSetList == null || this.rowSetList.size() == 0) {
			return -1;
		}
		if (rowIndex >= 0 && rowIndex < this.rowSetList.size()) {
			if (this.currentRowIndex != rowIndex) {
				int oldIndex = this.currentRowIndex;
				this.currentRowIndex = rowIndex;
				// 不触发光标变化事件
			}
			return this.currentRowIndex;
		}
		return -1;
	}

	/**
	 * Returns null when there is no current row; rows must be EFRowSet for the cast to succeed.
	 */
	public EFRowSet getRowSet() {
		if (this.rowSetList == null || this.rowSetList.size() == 0 || currentRowIndex < 0
				|| currentRowIndex >= this.rowSetList.size()) {
			return null;
		}
		return (EFRowSet) this.rowSetList.get(currentRowIndex);
	}

	public EFRowSet getRowSet(int rowIndex) {
		if (this.rowSetList == null || this.rowSetList.size() == 0 || rowIndex < 0
				|| rowIndex >= this.rowSetList.size()) {
			return null;
		}
		return (EFRowSet) this.rowSetList.get(rowIndex);
	}

	/**
	 * Returns null rather than an empty list when there are no rows; otherwise it returns a new
	 * list holding the same row objects.
	 */
	public List getRowSetArray() {
		if (this.rowSetList == null || this.rowSetList.size() == 0) {
			return null;
		}
		List alist = new ArrayList();
		// 不能用赋值，否则就相当于该EFDataSet和外部的alist为同一个引用了，内容会被修改
		alist.addAll(this.rowSetList);
		return alist;

	}

	/**
	 * Copies the given rows into a new Vector. An empty or null list clears the rows, and the key
	 * indexes and master keys are left untouched.
	 */
	public void setRowSetArray(List rowSetArray) {
		if (rowSetArray == null || rowSetArray.size() == 0) {
			this.rowSetList = null;
			return;
		}
		this.rowSetList = new Vector<ESPRowSet>();
		this.rowSetList.addAll(rowSetArray);

	}

	/**
	 * Returns the live Vector, so changes made through it bypass the indexes and events.
	 */
	public List<ESPRowSet> getRowSetList() {
		return rowSetList;
	}

	public int getRowCount() {
		return this.rowSetList == null ? 0 : this.rowSetList.size();
	}

	/**
	 * Stores the given Vector itself, with no copy, and pushes the current master key to every
	 * row. The key indexes are not rebuilt here.
	 */
	public void setRowSetList(Vector<ESPRowSet> rowSetList) {
		this.rowSetList = rowSetList;
		setChildMasterKey();
	}

	public void setDataSetType(int dataSetType) {
		this.dataSetType = dataSetType;
	}

	/**
	 * 在当前行后插入rowSet
	 */
	public void insertRowSet(ESPRowSet ers) {
		if (this.rowSetList == null) {
			this.rowSetList = new Vector<ESPRowSet>();
		}
		ers.setMasterKey(master);
		// With no current row the index is one past the end, so insertRowSet(int, ...) appends;
		// otherwise the row goes into the slot right after the current row.
		insertRowSet(currentRowIndex == -1 ? this.rowSetList.size() + 1 : currentRowIndex + 1, ers);
	}

	/**
	 * 在当前行后插入rowSet
	 */
	public void insertRowSet(ESPRowSet ers, boolean unique) {
		if (this.rowSetList == null) {
			this.rowSetList = new Vector<ESPRowSet>();
		}
		ers.setMasterKey(master);
		insertRowSet(currentRowIndex == -1 ? this.rowSetList.size() + 1 : currentRowIndex + 1, ers, unique);
	}

	/**
	 * 在末尾追加rowSet
	 */
	public void addRowSet(ESPRowSet erowset) {
		// With no list yet the index is 0; otherwise it is size+1, which is past the end, so
		// insertRowSet(int, ...) appends.
		this.insertRowSet(this.rowSetList == null ? 0 : this.rowSetList.size() + 1, erowset);
	}

	/**
	 * 在末尾追加rowSet
	 */
	public void appendRowSet(ESPRowSet rowSet) {
		this.insertRowSet(this.rowSetList == null ? 0 : this.rowSetList.size() + 1, rowSet);
	}

	public void insertRowSet(int index, ESPRowSet rowSet) {
		insertRowSet(index, rowSet, false);
	}

	/**
	 * Core insert that all add and insert methods reach. It creates the list on first use and,
	 * when unique is set, skips a row whose composite key is already indexed.
	 */
	public void insertRowSet(int index, ESPRowSet rowSet, boolean unique) {
		if (this.rowSetList == null) {
			this.rowSetList = new Vector<ESPRowSet>();
		}

		// With no prime key, containsKey returns false, so even in unique mode every row is
		// inserted.
		if (!unique || !containsKey(getPrimeKeyValue(rowSet))) {
			// An index inside the list is the row's new position; any index at or past the size
			// appends.
			if (index < rowSetList.size()) {
				rowSetList.insertElementAt(rowSet, index);
			} else {
				rowSetList.add(rowSet);
			}
			// Indexing happens after placement, and the event is built before the row is linked to
			// this data set through insertDataSetManager and setDataSet.
			rowSet.setMasterKey(master);
			buildPrimeKeyIndex(rowSet);
			// The event carries the requested index, such as size+1 for an append, and
			// fireDataSetEvent may then replace it with the row's real position.
			fireTableRowsInserted(index, index, rowSet);
			rowSet.insertDataSetManager(this);
			rowSet.setDataSet(this);
		}
	}

	/**
	 * Returns false when there is no prime key, no key or no index built yet.
	 */
	public boolean containsKey(String key) {
		if (this.primeKey == null || key == null || this.primeKeyRowSetMap == null) {
			return false;
		}
		return this.primeKeyRowSetMap.containsKey(key);
	}

	public void fireTableRowsInserted(int from, int to, ESPRowSet ers) {
		DataSetEvent dse = new DataSetEvent(this, from, to, DataSetEvent.ALL_COLUMNS, 1);
		dse.setEventRowSet(ers);
		fireDataSetEvent(dse);
	}

	/**
	 * Drops the row's composite key from the index and unlinks the row from this data set. A
	 * missing row (-1) returns null without touching the list.
	 */
	public ESPRowSet removeRowSet(int index) {
		ESPRowSet rowSet;
		if (index == -1 || index >= rowSetList.size()) {
			return null;
		}
		rowSet = rowSetList.remove(index);
		if (rowSet != null) {
			String primeKeyValue = getPrimeKeyValue(rowSet);
			if (this.primeKeyRowSetMap != null) {
				this.primeKeyRowSetMap.remove(primeKeyValue);
			}
			fireTableRowsDeleted(index, index, rowSet);
			rowSet.removeDataSetManager(this);
		}
		// If the removed row was at or before the end and the cursor now points past it, the
		// cursor moves to the new last row. For example, removing row 4 of 5 with the cursor on 4
		// moves it to 3.
		if (currentRowIndex >= rowSetList.size()) {
			this.goToRow(rowSetList.size() - 1);
		}
		return rowSet;
	}

	public ESPRowSet removeRowSet(ESPRowSet rowSet) {
		if (this.rowSetList == null) {
			return null;
		}
		int index = rowSetList.indexOf(rowSet);
		return removeRowSet(index);
	}

	public void fireTableRowsDeleted(int from, int to, ESPRowSet ers) {
		DataSetEvent dse = new DataSetEvent(this, from, to, DataSetEvent.ALL_COLUMNS, -1);
		dse.setEventRowSet(ers);
		// The new cursor is set to the row before the removed one; removing row 0 leaves the
		// event's cursor unset.
		if (from > 0)
			dse.setNewCursor(from - 1);
		fireDataSetEvent(dse);
	}

	public void setPrimeKeyRowSetMap(Map<String, ESPRowSet> primeKeyRowSetMap) {
		this.primeKeyRowSetMap = primeKeyRowSetMap;
	}

	public Map<String, ESPRowSet> getPrimeKeyRowSetMap() {
		return primeKeyRowSetMap;
	}

	public int getCurrentRowIndex() {
		return currentRowIndex;
	}

	/**
	 * Rebuilds the composite-key map from scratch over all rows and re-adds each row to the
	 * per-field index. It does nothing when there are no rows or no prime key.
	 */
	public void buildPrimeKeyIndex() {
		if (this.rowSetList == null || this.primeKey == null) {
			return;
		}

		this.primeKeyRowSetMap = new ConcurrentHashMap<String, ESPRowSet>();
		for (int i = 0; i < this.rowSetList.size(); i++) {
			ESPRowSet rowSet = (ESPRowSet) this.rowSetList.get(i);
			String primeKeyValue = getPrimeKeyValue(rowSet);
			if (primeKeyValue != null) {
				this.primeKeyRowSetMap.put(primeKeyValue, rowSet);
			}
			buildPrimeKeyKeyIndex(rowSet);
		}
	}

	public void buildPrimeKeyIndex(ESPRowSet rowSet) {
		if (primeKey == null || rowSet == null)
			return;
		if (this.primeKeyRowSetMap == null) {
			this.primeKeyRowSetMap = new ConcurrentHashMap<String, ESPRowSet>();
		}
		String primeKeyValue = getPrimeKeyValue(rowSet);
		if (primeKeyValue != null) {
			this.primeKeyRowSetMap.put(primeKeyValue, rowSet);
		}
		buildPrimeKeyKeyIndex(rowSet);

	}

	/**
	 * Joins the key fields' string values with "-", so with prime key {"A","B"} and A="1", B="x"
	 * the result is "1-x". A missing field gives "", as in "1-", and the result is null only when
	 * no prime key is set.
	 */
	public String getPrimeKeyValue(ESPRowSet rowSet) {
		if (primeKey == null || primeKey.length == 0)
			return null;
		String result = "";
		for (int i = 0; i < primeKey.length; i++) {
			result = result + (i == 0 ? "" : "-") + rowSet.getString(primeKey[i], "");
		}
		return result;
	}

	/**
	 * Builds the lookup form of a key array the same way, treating null parts as "", so {"1",
	 * null} becomes "1-".
	 */
	protected String getPrimeKeyValue(String[] key) {
		String result = "";
		for (int i = 0; i < key.length; i++) {
			result = result + (i == 0 ? "" : "-") + (key[i] == null ? "" : key[i]);
		}
		return result;
	}

	public ESPRowSet getRowSet(String[] key) {
		if (this.primeKeyRowSetMap == null)
			return null;
		return this.primeKeyRowSetMap.get(getPrimeKeyValue(key));
	}

	/**
	 * Splits on ",", so "1,x" looks up "1-x", while a composite key that is already joined, such
	 * as "1-x", stays one element and matches as is.
	 */
	public ESPRowSet getRowSet(String key) {
		String[] keys = key.split(",");
		return getRowSet(keys);
	}

	/**
	 * Compares by reference, so the master key is pushed to the rows only when a different object
	 * is set.
	 */
	public void setMasterKey(Object master) {
		if (this.master != master) {
			this.master = master;
			setChildMasterKey();
		}
	}

	private void setChildMasterKey() {
		for (int i = 0; rowSetList != null && i < rowSetList.size(); i++) {
			ESPRowSet es = (ESPRowSet) rowSetList.get(i);
			es.setMasterKey(master);
		}
	}

	@Override
	public Object getMasterKey() {
		return master;
	}

	/**
	 * 激活数据集
	 * 
	 * 无当前行时移到首行，否则对当前行重新触发光标变化事件
	 */
	public void activeDataSet() {
		if (this.currentRowIndex == -1) {
			this.first();
		} else {
			this.fireCursorChange(this.currentRowIndex, this.currentRowIndex);
		}
	}

	/**
	 * The event row is the row at newCursor, or null when that index is out of range.
	 */
	protected void fireCursorChange(int oldCursor, int newCursor) {
		DataSetEvent dse = DataSetEvent.getInstance(this, 2);
		dse.setOldCursor(oldCursor);
		dse.setNewCursor(newCursor);
		dse.setEventRowSet(getRowSet(newCursor));
		fireDataSetEvent(dse);
	}

	/**
	 * Only when the event has no new cursor (-1) are its first and last rows reset to the event
	 * row's actual index in the list.
	 */
	public void fireDataSetEvent(DataSetEvent e) {
		// 没有新光标时，以事件行集所在位置作为起止行
		if (e.getNewCursor() == -1) {
			int index = this.rowSetList.indexOf(e.getEventRowSet());
			e.firstRow = index;
			e.lastRow = index;
		}
	}

	public void addDataSetListener(DataSetListener l) {
	}

	public void removeDataSetListener(DataSetListener l) {
	}

	public DataSetListener[] getTableModelListeners() {
		return null;
	}

	public <T extends EventListener> T[] getListeners(Class<T> listenerType) {
		return null;
	}

	/**
	 * The map is transient, so filter data sets are not serialized with this one.
	 */
	public void putFilterDataSet(String cont, EFDataSet dataSet) {
		if (filterDataSetMap == null) {
			filterDataSetMap = new ConcurrentHashMap();
		}
		filterDataSetMap.put(cont, dataSet);
	}

	public EFDataSet getFilterDataSet(String cont) {
		if (this.filterDataSetMap == null) {
			return null;
		}
		return (EFDataSet) filterDataSetMap.get(cont);
	}

	/**
	 * 得到选中的数据集
	 * 
	 * @return EFDataSet
	 */
	public EFDataSet getSelectedDataSet() {
		if (this.rowSetList == null || this.rowSetList.size() == 0) {
			return null;
		}
		EFDataSet dataSet = null;
		for (int i = 0; i < this.rowSetList.size(); i++) {
			EFRowSet rowSet = (EFRowSet) this.rowSetList.get(i);
			if (rowSet.isRowSelected()) {
				if (dataSet == null) {
					dataSet = EFDataSet.getInstance(this.getTableName(), EFDataSet._DATA_SET_MAP_);
				}
				dataSet.addRowSet(rowSet);
			}
		}
		return dataSet;
	}

	/**
	 * 交换两个EFRowSet的位置;交换i1,i2序号的数据
	 * 
	 * @param i1
	 *            行1序号,i1,i2必须都不为-1;
	 * @param i2
	 *            行2序号
	 */
	public void swapEFRowSet(int i1, int i2) {
		// Swaps the rows in place in the live list without bounds checks, events or index updates,
		// and the cursor index is left unchanged.
		EFRowSet rs1 = this.getRowSet(i1);
		EFRowSet rs2 = this.getRowSet(i2);
		this.getRowSetList().set(i1, rs2);
		this.getRowSetList().set(i2, rs1);
	}

	public Map<String, Map> getPrimeKeyKeyMap() {
		return primeKeyKeyMap;
	}

	public void setPrimeKeyKeyMap(Map<String, Map> primeKeyKeyMap) {
		this.primeKeyKeyMap = primeKeyKeyMap;
	}

	/**
	 * For each key field, adds the row's composite key under that field's value. With prime key
	 * {A,B} and row A=1, B=x, "1-x" goes under map A at "1" and under map B at "x", and the
	 * contains check skips repeats.
	 */
	public void buildPrimeKeyKeyIndex(ESPRowSet rowSet) {
		String[] primeKey = getPrimeKey();
		for (int i = 0; primeKey != null && i < primeKey.length; i++) {
			Map<String, List> map = getPrimeKeyKeyMap(primeKey[i]);
			String key = rowSet.getString(primeKey[i], "");
			String val = getPrimeKeyValue(rowSet);
			if (map != null && val != null) {
				List<String> list = map.get(key);
				if (list == null) {
					list = new ArrayList<String>();
					map.put(key, list);
				}
				if (!list.contains(val)) {
					list.add(val);
				}
			}
		}
	}

	/**
	 * 通过关联主键，得到主键的值
	 * 
	 * @param keys
	 *            关联主键名称
	 * @return 各主键值中对应keys的值数组，去重
	 */
	public List<String[]> listPrimeValByKey(String[] keys) {
		// Returns null when there is no prime key, no keys are given, or any requested key is not
		// part of the prime key.
		List keyValList = null;
		if (this.primeKey == null || keys == null) {
			return keyValList;
		}
		/**
		 * 如果外界给出的keys含有不在primeKey中的值，则视为错误，退出
		 */
		for (int i = 0; keys != null && i < keys.length; i++) {
			if (!Arrays.asList(this.primeKey).contains(keys[i]))
				return keyValList;
		}

		if (this.primeKeyRowSetMap == null) {
			this.primeKeyRowSetMap = new ConcurrentHashMap<String, ESPRowSet>();
		}

		keyValList = new ArrayList<String[]>();
		List<String> tmpKeyValStr = new ArrayList<String>();
		Object[] keyVals = this.primeKeyRowSetMap.keySet().toArray();
		// 在遍历map时，先获取它的key数组，通过keyValStr获取主键值
		for (int i = 0; keyVals != null && i < keyVals.length; i++) {
			// Splits each stored composite key back into its parts. With prime key {A,B,C}, keys
			// {C,A} and stored key "1-x-9", data becomes ["9","1"] and tmpKey becomes "9-1".
			String[] vals = StringFunction.split((String) keyVals[i], "-");
			String[] data = new String[keys.length];
			String tmpKey = "";
			for (int j = 0; keys != null && j < keys.length; j++) {
				int index = Arrays.asList(primeKey).indexOf(keys[j]);
				// A part that is missing after the split leaves that slot of data as null.
				if (index < 0 || index >= vals.length) {
					continue;
				}
				data[j] = vals[index];
				if (j > 0) {
					tmpKey += "-";
				}
				tmpKey += vals[index];
			}
			// Value combinations already seen are skipped, so each combination appears once.
			if (!tmpKeyValStr.contains(tmpKey)) {
				tmpKeyValStr.add(tmpKey);
				keyValList.add(data);
			}
		}
		return keyValList;
	}

	/**
	 * Returns the composite keys for one field's value, or null when none are recorded; the
	 * per-field map is created on demand.
	 */
	public List<String> getPrimeKeyByKey(String primeKey, String primeKeyVal) {
		Map map = getPrimeKeyKeyMap(primeKey);
		return (List) map.get(primeKeyVal);
	}

	public List<String> getPrimeKeyByKey(String[] primeKeys, String[] primeKeyVals) {
		if (primeKeys == null || primeKeyVals == null || primeKeys.length != primeKeyVals.length) {
			return null;
		}
		List lists = new ArrayList();
		for (int i = 0; primeKeys != null && i < primeKeys.length; i++) {
			lists.add(getPrimeKeyByKey(primeKeys[i], primeKeyVals[i]));
		}

		return null;

	}

	/**
	 * Builds a view holding every row whose given key field has the given value. For example,
	 * field "A" with "1" yields the key "1-x", getRowSet("1-x") finds the row, and that same row
	 * object is inserted into the view.
	 */
	public EFDataSet getDataSetByKey(String primeKey, String primeKeyVal) {
		EFDataSet eds = EFDataSet.getInstance(getTableName(), EFDataSet._DATA_SET_VIEW_);
		eds.setPrimeKey(getPrimeKey());
		List<String> list = getPrimeKeyByKey(primeKey, primeKeyVal);
		for (int i = 0; list != null && i < list.size(); i++) {
			// Every insert also re-links the shared row to the view data set through setDataSet.
			eds.insertRowSet(this.getRowSet(list.get(i)));
		}

		return eds;
	}

	public EFDataSet getDataSetByKey(String[] primeKeys, String[] primeKeyVals) {
		EFDataSet eds = EFDataSet.getInstance(getTableName(), EFDataSet._DATA_SET_VIEW_);
		eds.setPrimeKey(getPrimeKey());
		List<String> list = getPrimeKeyByKey(primeKeys, primeKeyVals);
		for (int i = 0; list != null && i < list.size(); i++) {
			eds.insertRowSet(this.getRowSet(list.get(i)));
		}

		return eds;
	}

	/**
	 * Returns -1 when there is no prime key or the name is not one of its fields.
	 */
	public int getPrimeKeyIndex(String primeKey) {
		return getPrimeKey() == null ? -1 : Arrays.asList(getPrimeKey()).indexOf(primeKey);
	}

	/**
	 * Lazily creates both the outer map and the per-field map, so it never returns null.
	 */
	public Map getPrimeKeyKeyMap(String primeKey) {
		if (this.primeKeyKeyMap == null) {
			this.primeKeyKeyMap = new ConcurrentHashMap<String, Map>();
		}
		if (this.primeKeyKeyMap.get(primeKey) == null) {
			Map<String, List<String>> map = new ConcurrentHashMap<String, List<String>>();
			this.primeKeyKeyMap.put(primeKey, map);
		}
		return this.primeKeyKeyMap.get(primeKey);
	}

	/**
	 * Sets the given key to null in every row, and every row must be an EFRowSet.
	 */
	public void RemoveObject(String key) {
		int count = this.getRowCount();
		for (int i = 0; i < count; i++) {
			this.getRowSet(i).putObject(key, null);
		}
	}

	@Override
	public String toString() {
		String aa = super.toString();
		if (this.getRowCount() > 0) {
			aa += " rows:" + this.getRowCount();
		}
		return aa;
	}

	/**
	 * 把新的数据集的所有rowset增加进来
	 * 
	 * @param dataSet
	 */
	public void addAll(EFDataSet dataSet) {
		// Each row is added through addRowSet, which already indexes it, and the full index
		// rebuild afterwards runs only when rows were actually added and a prime key is set.
		boolean add;
		add = (dataSet != null && dataSet.getRowCount() > 0);

		for (int i = 0; dataSet != null && i < dataSet.getRowCount(); i++) {
			EFRowSet rowSet = (EFRowSet) dataSet.getRowSet(i);
			this.addRowSet(rowSet);
		}
		// 创建索引
		if (add && this.getPrimeKey() != null) {
			this.buildPrimeKeyIndex();
		}
	}

	/**
	 * Identical rows are added only once, and the list is created on first use.
	 */
	protected void insertChildRowSet(EFRowSet efRowSet) {
		if (this.childRowSet == null) {
			this.childRowSet = new ArrayList();
		}
		if (this.childRowSet.indexOf(efRowSet) == -1) {
			this.childRowSet.add(efRowSet);
		}
	}

	protected EFRowSet removeChildRowSet(EFRowSet efRowSet) {
		if (this.childRowSet == null) {
			return null;
		}
		if (this.childRowSet.remove(efRowSet)) {
			return efRowSet;
		} else {
			return null;
		}

	}

	/**
	 * 取得层次DataSet
	 * 
	 * @return
	 */
	public EFDataSet getHierarchyDataSet() {
		return hierarchyDataSet;
	}

	/**
	 * 设置层次DataSet
	 */
	public void setHierarchyDataSet(EFDataSet ds) {
		hierarchyDataSet = ds;
	}

	/**
	 * 取得已删除行集合
	 * 
	 * @return
	 */

	public Map<String, EFRowSet> getDeletedRowsMap() {
		return deletedRowsMap;
	}

	/**
	 * 设置已删除行集合
	 */
	public void setDeletedRowsMap(Map<String, EFRowSet> deletedRowsMap) {
		this.deletedRowsMap = deletedRowsMap;
	}

	public Map<String, EFDataSet> getDataSetMap() {
		return dataSetMap;
	}

	public void setDataSetMap(Map<String, EFDataSet> dsm) {
		dataSetMap = dsm;
	}

	public EFDataSet getDataSet(String dsType) {
		return dataSetMap == null ? null : dataSetMap.get(dsType);
	}

	/**
	 * Creates a plain HashMap on first use, unlike the concurrent maps used for the key indexes.
	 */
	public void setDataSet(String dsType, EFDataSet dataSet) {
		if (dataSetMap == null) {
			dataSetMap = new HashMap<String, EFDataSet>();
		}
		dataSetMap.put(dsType, dataSet);
	}

	/**
	 * The number becomes the map key, so 3 is stored under "F_G3" and read back by
	 * getLimitDataSet(3).
	 */
	public void setLimitDataSet(int F_Gn, EFDataSet dataSet) {
		String key = "F_G" + F_Gn;
		setDataSet(key, dataSet);
	}

	public EFDataSet getLimitDataSet(int F_Gn) {
		String key = "F_G" + F_Gn;
		return getDataSet(key);
	}
}
