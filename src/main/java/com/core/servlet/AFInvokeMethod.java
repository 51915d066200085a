package com.core.servlet;

import com.jaltatec.eai.data.JParamObject;

/**
 * 服务端调用接口（Hessian服务），返回值为 JResponseObject
 */
public interface AFInvokeMethod {
	/**
	 * 调用服务端对象的方法
	 */
	public Object IOM(String objName, String methodName, JParamObject po, Object req, Object att, Object ctx) throws Exception;

	/**
	 * 调用服务端服务
	 */
	public Object SVR(String svrName, JParamObject po, Object req, Object att, Object ctx) throws Exception;
}
