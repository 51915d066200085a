/*
 * Holds context values as named fields of a row, inheriting all row storage.
 */
package com.jaltatec.builder.base.util;

import com.jaltatec.builder.base.data.EFRowSet;

/**
 * 上下文：以行集保存上下文值
 */
public class ESPContext extends EFRowSet {
	static final long serialVersionUID = 1L;
}
