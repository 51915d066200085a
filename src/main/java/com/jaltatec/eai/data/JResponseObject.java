/*
 * Wraps callevo's response object under this class name, exposing the error code and the returned
 * object held in the parent's fields.
 */
package com.jaltatec.eai.data;

import java.util.Map;

/**
 * EAI返回对象：服务端以此类名回传，字段在 callevo 的 JResponseObject 中
 */
public class JResponseObject extends callevo.bridge.classes.JResponseObject {
	static final long serialVersionUID = 1L;

	public JResponseObject() {
		super();
	}

	public JResponseObject(Object RO) {
		super(RO);
	}

	public JResponseObject(Object RO, int EC) {
		super(RO, EC);
	}

	public JResponseObject(Object RO, int EC, String ES) {
		super(RO, EC, ES);
	}

	public int getErrorCode() {
		return ErrorCode;
	}

	public Object getResponseObject() {
		return ResponseObject;
	}

	/**
	 * 返回值为Map时使用
	 */
	public Map getResponseMap() {
		// The cast is unchecked: a non-Map result throws ClassCastException, and a null result
		// returns null.
		return (Map) ResponseObject;
	}
}
