/*
 * Supplies the key value that links a child object to its parent.
 */
package com.jaltatec.object;

/**
 * 返回设置子对象和父对象连接的字段值
 * 
 */

public interface ChildLinkParentKey {
	public Object getMasterKey();
}
