/*
 * Carries configuration identifiers (database name, CTN_ID, MDL_ID, DBNO) on a row set and keeps a
 * nested config data set under a fixed key. Its static helpers parse a row's extension field into
 * key/value pairs and read single values from that field.
 */
package com.jaltatec.builder.config;

import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFRowSet;

import java.util.HashMap;
import java.util.Map;

public class ConfigData extends EFRowSet {
	/**
	 * Key under which the config data set is stored and read through setDataSet and getDataSet.
	 */
	protected static final String _CONFIG_DATASET_ = "_CONFIG_DATASET_";
	public static EFRowSet getInstance() {
		return getInstance_2();
	}
	public static ConfigData getInstance_2() {
		ConfigData configData = new ConfigData();
		return configData;
	}
	private String dataBaseName;
	public String getDataBaseName() {
		return dataBaseName;
	}
	public String getCTN_ID() {
		return CTN_ID;
	}
	public String getMDL_ID() {
		return MDL_ID;
	}
	public String getDBNO() {
		return DBNO;
	}
	public void setDBNO(String dBNO) {
		DBNO = dBNO;
	}
	private String CTN_ID;
	private String MDL_ID;
	private String DBNO;
	public void setDataBaseName(String dataBaseName) {
		this.dataBaseName = dataBaseName;
	}
	public void setCTN_ID(String cTN_ID) {
		CTN_ID = cTN_ID;
	}
	public void setMDL_ID(String mDL_ID) {
		MDL_ID = mDL_ID;
	}
	public EFDataSet getConfigDataSet(){
		return (EFDataSet)getDataSet(_CONFIG_DATASET_);
	}
	public void setConfigDataSet(final EFDataSet dataSet) {
		this.setDataSet(_CONFIG_DATASET_, dataSet);
	}
	// 获得扩展属性值
		public static String getExtPropertyValue(final EFRowSet rowSet,
				final String key, String defValue) {
			String value;

			// A null row set or a blank key returns defValue unchanged.
			if (rowSet == null || key == null || key.trim().length() == 0) {
				value = null;
			} else {
				Map<String, String> extMap = getExtPropertyMap(rowSet);
				if (extMap == null) {
					value = null;
				} else {
					value = extMap.get(key);
					// Blank or absent entries also keep defValue. With the field "a=1;b=", key "b"
					// returns defValue and key "a" returns "1".
					if (value != null && value.trim().length() != 0) {
						defValue = value;
					}
				}
			}

			return defValue;
		}

		// 根据扩展字段进行获取基本属性命名和值
		public static Map<String, String> getExtPropertyMap(
				final EFRowSet rowSet) {
			Map<String, String> extMap;

			if (rowSet == null) {
				extMap = null;
			} else {
				extMap = new HashMap<String, String>();
				// {获得扩展信息}
				String extField = rowSet
						.getString(SYS_MDL_KEYSET._KEYSET_EXT_COLID_, "");
				// Entries are split on ';' and then at their first '='. For example, "a =
				// 1;b=x=y;c" gives "a" mapped to " 1" and "b" mapped to "x=y", and drops "c"
				// because it has no '='. Keys are trimmed and values are not, and a later
				// duplicate key overwrites an earlier one.
				String[] extValues = extField.split(SYS_MDL_KEYSET._KEYSET_EXT_SPLIT_);
				for (int i = 0; (extValues != null && i < extValues.length); i++) {
					int ii = extValues[i].indexOf(SYS_MDL_KEYSET._KEYSET_EXT_CONNECTOR_);
					if (ii >= 0) {
						String key = extValues[i].substring(0, extValues[i]
								.indexOf(SYS_MDL_KEYSET._KEYSET_EXT_CONNECTOR_));
						String val = extValues[i].substring(extValues[i]
								.indexOf(SYS_MDL_KEYSET._KEYSET_EXT_CONNECTOR_) + 1);
						extMap.put(key.trim(), val);
					}
				}
			}
			return extMap;
		}
}
