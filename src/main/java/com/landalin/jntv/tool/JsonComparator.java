/*
 * Orders JSONObjects by the string value of one field, ascending or descending.
 */
package com.landalin.jntv.tool;

import java.util.Comparator;

import org.json.JSONObject;

// JSON数组排序规则
public class JsonComparator implements Comparator<JSONObject> {

	String orderField = "";
	boolean isAsc = true;

	/**
	 * Package-private, so only classes in this package can create one.
	 */
	JsonComparator(String orderField, boolean isAsc) {
		this.orderField = orderField;
		this.isAsc = isAsc;
	}

	public int compare(JSONObject o1, JSONObject o2) {
		int ret = -1;
		String o1_string = o1.optString(orderField) ; 
		String o2_string = o2.optString(orderField) ; 
		// Compares text, not numbers: "10" sorts before "9" in ascending order, and a missing
		// field reads as "" and sorts first.
		if (o1_string.compareTo(o2_string) < 0){
			ret = isAsc ? -1 : 1;
		} else if (o1_string.compareTo(o2_string) > 0) {
			ret = isAsc ? 1 : -1;
		} else {
			ret = 0 ; 
		}

		return ret;
	}
}
