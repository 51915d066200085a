/*
 * Constants naming the column and delimiters of the extension-settings field.
 */
package com.jaltatec.builder.config;

public class SYS_MDL_KEYSET {
	//扩展设置
	final public static String _KEYSET_EXT_COLID_ = "F_KEYCONT";				//扩展信息,标识
	final public static String _KEYSET_EXT_CONNECTOR_ = "=";					//分隔符
	final public static String _KEYSET_EXT_SPLIT_ = ";";
}
