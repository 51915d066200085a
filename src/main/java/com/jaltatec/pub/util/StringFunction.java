/*
 * Splits strings on a literal delimiter rather than a regular expression.
 */
package com.jaltatec.pub.util;

import java.util.ArrayList;
import java.util.List;

public class StringFunction {
	/**
	 * 按字面分隔符拆分，保留空段："01-" 得 {"01", ""}，"-x" 得 {"", "x"}
	 */
	public static String[] split(String str, String delim) {
		List<String> parts = new ArrayList<String>();
		int from = 0;
		int pos;
		// Each match adds the text before it, e.g. "a--b" split on "-" gives "a", "", "b". The
		// delimiter must be non-empty, or the position never advances.
		while ((pos = str.indexOf(delim, from)) != -1) {
			parts.add(str.substring(from, pos));
			from = pos + delim.length();
		}
		parts.add(str.substring(from));
		return parts.toArray(new String[parts.size()]);
	}
}
